/*
 * Runs a login screen that checks server reachability, validates the account and password fields,
 * encrypts the password and sends it with the device MAC address through the shared API client. On
 * first run it asks the user to grant lasting access to a storage folder tree. That grant, held in
 * the permissions field, decides whether a course XML file is downloaded from an Azure file share
 * into that folder after a successful login. The download task's completion then starts Launcher
 * and closes this screen. A static demo flag skips the server checks and writes fixed preference
 * values, and key handlers let a D-pad press the login button through a hidden edit field.
 */
package com.valtetro.ets.wikidue.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cloud.ServiceConfig;
import cloud.WiKidueAPI;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.file.CloudFile;
import com.microsoft.azure.storage.file.CloudFileClient;
import com.microsoft.azure.storage.file.CloudFileDirectory;
import com.microsoft.azure.storage.file.CloudFileShare;
import com.valtetro.ets.wikidue.Launcher;
import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.data.CourseAuth;
import com.valtetro.ets.wikidue.data.UserLog;
import com.valtetro.ets.wikidue.system.WikidueSystemLog;
import com.valtetro.ets.wikidue.ui.WikidueTextView;
import com.valtetro.ets.wikidue.utility.AESUtils;
import com.valtetro.ets.wikidue.utility.LogUtils;
import com.valtetro.ets.wikidue.utility.ServiceConstants;
import com.valtetro.ets.wikidue.utility.SharedPreferencesUtils;
import com.valtetro.ets.wikidue.utility.Utility;
import com.valtetro.ets.wikidue.utility.ZProgressHUD;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class LoginActivity extends Activity {
    private final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Written only by the asynchronous callbacks of checkServiceOnline. A read made straight after
     * starting a check sees the result of the last check that finished, or false if none has
     * finished.
     */
    private boolean isOnline = false;
    /**
     * Static, so the flag is shared by every instance. When true, the click handler skips the
     * online check, and onResume skips the network checks.
     */
    public static boolean isDemoMode = false;
    /**
     * Its key listener is removed in onResume, so it can hold focus but cannot take typed text.
     */
    private EditText mHiddenAccountEt;
    private EditText mAccountEt;
    private EditText mPasswordEt;
    /**
     * Focus on this non-editable field is what marks the login button as selected in onKeyUp, so
     * D-pad navigation can reach the button.
     */
    private EditText mHiddenLoginEt;

    private FrameLayout loginButton;
    private WiKidueAPI mManager;
    private View decorView;
    WikidueTextView errorMessage;
    ZProgressHUD mProgressHUD;
    private Subscription mLoginSubscription;
    /**
     * Replaced on each server reply in login(). It must be non-null there, because its size is
     * read and it is looped over.
     */
    private List<CourseAuth> courseAuth;
    /**
     * Lasting URI grants held by the app. Element 0 is the folder tree the download task writes
     * into, and a non-empty list is what allows the task to run.
     */
    private List<UriPermission> permissions;
    /**
     * Set only after the first login attempt returns "success". It is read later by onPostExecute
     * for the event log, the stored user name and the Launcher extras.
     */
    private String loginUserId = "";
    /**
     * Created only once a folder grant exists, in onCreate or onActivityResult. The download task
     * that uses it runs only under that same condition.
     */
    private WikidueSystemLog wikidueSystemLog;
    /**
     * Filled from the server reply in login(). The demo branch passes whatever it holds to
     * Launcher, which is the empty initial value unless an earlier login set it.
     */
    private String loginUserToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        decorView = getWindow().getDecorView();
        // Hides the status and navigation bars and lays content out behind them, using the sticky
        // immersive mode.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Whenever the system clears the fullscreen bit, the same flag set is applied
                // again so the screen returns to fullscreen.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            }
        });

        setContentView(R.layout.activity_login);
        mProgressHUD = ZProgressHUD.getInstance(this);
        mProgressHUD.setMessage(getString(R.string.login_progress));

        mHiddenAccountEt = findViewById(R.id.hidden_account_editview);
        mAccountEt = findViewById(R.id.activity_login_account_edittext);
        mPasswordEt = findViewById(R.id.activity_login_password_edittext);
        mHiddenLoginEt = findViewById(R.id.edit_hidden_login);
        loginButton = findViewById(R.id.activity_login_login_button_framelayout);
        errorMessage = findViewById(R.id.activity_login_login_hint_wikiduetextivew);

        errorMessage.setText("");

        // Converts the screen size from pixels to dp by dividing by density. For example, 1920 px
        // at density 2.0 gives 960 dp.
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = getResources().getDisplayMetrics().density;
        float width = displayMetrics.widthPixels / density;
        float height = displayMetrics.heightPixels / density;
        Log.d(TAG, "display DisplayMetrics (dp): width:" + width + ", height:" + height);

        mManager = WiKidueAPI.getInstance();

        // With no lasting folder grant yet, the user is asked for one before anything else. The
        // grant is needed for the course download and for the root-path check at login.
        permissions = getContentResolver().getPersistedUriPermissions();
        if (permissions == null || permissions.size() <= 0) {
            ImageView imageView = new ImageView(this);
            // The explanatory image is set only on screens at least 950 dp wide. Narrower screens
            // get an empty ImageView in the dialog.
            if (width >= 950) {
                imageView.setImageResource(R.drawable.sdcard_permission);
            }
            // The dialog cannot be cancelled, so the only way out is the button that opens the
            // system folder picker.
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.warning_black)
                    .setView(imageView)
                    .setTitle(R.string.title_set_sdcard_uripermission)
                    .setMessage(R.string.msg_set_sdcard_uripermission)
                    .setCancelable(false)
                    .setPositiveButton(R.string.permit_permission, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This action string is the platform's document-tree picker. Request
                            // code 200 is the value onActivityResult matches.
                            Intent permissionIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                            startActivityForResult(permissionIntent, 200);
                        }
                    })
                    .show();
        } else {
            // The system log is created here only when a grant already exists. Otherwise
            // onActivityResult creates it once access is granted.
            wikidueSystemLog = WikidueSystemLog.getInstance(getApplicationContext());
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (permissions != null && permissions.size() > 0) {
                    LogUtils.d(TAG, "LoginActivity onClick permissions= " + permissions.get(0).getUri().toString());
                }
                errorMessage.setText("");
                if (!isDemoMode) {
                    // Starts a new asynchronous check, but the isOnline test below reads the
                    // result of an earlier check, such as the one started in onResume.
                    checkServiceOnline();
                    if (!isOnline) {
                        Toast.makeText(LoginActivity.this, R.string.server_offline_error_msg, Toast.LENGTH_SHORT).show();
                        errorMessage.setText(getString(R.string.server_offline_error_msg));

                        new AlertDialog.Builder(LoginActivity.this)
                                .setIcon(R.mipmap.icon)
                                .setTitle(R.string.connect_internet)
                                .setMessage(R.string.can_not_internet_set_wifi)
                                .setPositiveButton(R.string.set_wifi, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent wifiIntent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                                        startActivity(wifiIntent);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                        // Stops the login entirely when the server is considered offline.
                        return;
                    }
                }

                if (!mAccountEt.getText().toString().isEmpty() && !mPasswordEt.getText().toString().isEmpty()) {
                    // The account may be at most 70 characters and the password at most 24. Both
                    // must already be non-empty to reach this check.
                    if (!(mAccountEt.getText().length() <= 70 && mPasswordEt.getText().length() <= 24)) {
                        errorMessage.setText(getString(R.string.login_id_password_length_error_msg));
                        return;
                    }

                    // The stored root path is saved by onActivityResult when the grant is taken. A
                    // mismatch with the current path blocks login and offers a data reset.
                    String sdcardRootPath = SharedPreferencesUtils.getString(getApplicationContext(), ServiceConstants.SDCARD_ROOT);
                    if (!sdcardRootPath.equals(ServiceConstants.getSDCardCourseRootPath(LoginActivity.this.getApplication()))) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setIcon(R.drawable.warning_black)
                                .setTitle(R.string.error)
                                .setMessage(R.string.msg_cannot_read_write_sdcard)
                                .setPositiveButton(R.string.close, null)
                                .setNeutralButton(R.string.reset_data, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((ActivityManager) getApplicationContext().getSystemService(Activity.ACTIVITY_SERVICE)).clearApplicationUserData();
                                    }
                                })
                                .show();
                        return;
                    }

                    try {
                        String acc = mAccountEt.getText().toString();
                        System.out.println("account " + acc);
                        String pass = mPasswordEt.getText().toString();
                        // Only the encrypted password is sent, and the same encrypted value is
                        // passed on to any second attempt.
                        String encryptedPass = AESUtils.encrypt(pass);
                        String mac = Utility.getMacAddr();
                        System.out.println("mac "+mac);
                        // Demo mode writes fixed user, token and course preferences and opens
                        // Launcher without contacting the server. Execution then continues to the
                        // code below.
                        if (isDemoMode) {
                            SharedPreferencesUtils.setString(getApplicationContext(), ServiceConstants.LOGIN_USER_NAME, acc);
                            SharedPreferencesUtils.setString(getApplicationContext(), ServiceConstants.LOGIN_USER_TOKEN, "asfsoken=Test=*dafsasdx");
                            SharedPreferencesUtils.setString(getApplicationContext(), ServiceConstants.LOGIN_COURSES_AUTH, "wbBabame001;wbParrot001;wbVenue001");
                            SharedPreferencesUtils.setString(getApplicationContext(), ServiceConstants.LOGIN_COURSES_END_TIME, "2019/06/22;2019/11/22;forever");

                            Intent intent = new Intent(LoginActivity.this, Launcher.class);
                            intent.putExtra("loginUserName", acc);
                            intent.putExtra(ServiceConstants.LOGIN_AUTH_OK, true);
                            intent.putExtra("loginUserToken", loginUserToken);
                            startActivity(intent);
                            finish();
                        }
                        // The progress overlay is dismissed by login() on a non-zero status, by
                        // onError, or by the download task's onPostExecute.
                        mProgressHUD.show();
                        // If the first attempt emits anything other than "success", a second
                        // identical attempt replaces the stream, and a failure there reaches
                        // onError. On success the user id is kept, and if a folder grant exists
                        // the course file download starts.
                        mLoginSubscription = login(acc, encryptedPass, mac)
                                .flatMap(o -> {
                                    if (o != "success") {
                                        LogUtils.d(TAG, "=====> not success return tryLoginAgain ");
                                        return tryLoginAgain(acc, encryptedPass, mac);
                                    }
                                    loginUserId = acc;
                                    if (permissions != null && permissions.size() > 0) {
                                        DownloadCourseDataAsyncTask downloadCourseDataAsyncTask = new DownloadCourseDataAsyncTask();
                                        downloadCourseDataAsyncTask.execute(ServiceConstants.COURSE_XML);
                                    }
                                    return Observable.just(o);
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<String>() {
                                    // Left empty because navigation to Launcher happens in the
                                    // download task's onPostExecute, not here.
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        mProgressHUD.dismiss();
                                        Toast.makeText(LoginActivity.this, getString(R.string.login_failure), Toast.LENGTH_LONG).show();
                                        Log.d(TAG, "subscribe onError: " + e.getMessage());
                                    }

                                    @Override
                                    public void onNext(String o) {
                                    }
                                });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    // Shown when either field is empty, for example an account entered with a
                    // blank password.
                    errorMessage.setText(getString(R.string.login_id_password_error_msg) + "(" + getString(R.string.field_blank) + ")");
                }

            }
        });
    }

    /**
     * Downloads the single file named by the first execute argument from the share into a folder
     * inside the granted tree. Its completion on the UI thread finishes the login flow.
     */
    class DownloadCourseDataAsyncTask extends AsyncTask<String, Void, Void> {
        private String shareName;
        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute: Starting download....");
        }

        @Override
        protected Void doInBackground(String... strings) {
            // The share name and the local folder name come from the same constant.
            shareName = ServiceConstants.WIKIDUEBOX_FOLDER_NAME;
            fileName = strings[0];
            try {
                // Uses the first lasting grant as the target tree. A null result shows a toast
                // from the UI thread and skips the download.
                DocumentFile pickedDir = DocumentFile.fromTreeUri(getApplicationContext(), permissions.get(0).getUri());
                if (pickedDir == null) {
                    runOnUiThread(() -> Toast.makeText(LoginActivity.this, "SDCard is not permission", Toast.LENGTH_SHORT).show());
                    return null;
                }

                // Finds the local folder, creating it on first use. The course file inside it is
                // found or created the same way.
                DocumentFile wikidueboxDir = pickedDir.findFile(ServiceConstants.WIKIDUEBOX_FOLDER_NAME);
                if (wikidueboxDir == null) {
                    wikidueboxDir = pickedDir.createDirectory(ServiceConstants.WIKIDUEBOX_FOLDER_NAME);
                }
                Log.d(TAG, "doInBackground: wikidueboxDir" + wikidueboxDir.getUri());
                DocumentFile documentFile = wikidueboxDir.findFile(fileName);
                if (documentFile == null) {
                    documentFile = wikidueboxDir.createFile("application/xml", fileName);
                }

                if (wikidueboxDir.exists()) {
                    Log.d(TAG, "download file to sdcard uri: " + documentFile.getUri());
                    Uri uri = documentFile.getUri();
                    // Mode "wt" opens for writing and truncates, so a shorter new file leaves no
                    // old bytes behind.
                    OutputStream fileOutputStream = getContentResolver().openOutputStream(uri, "wt");

                    // The storage account is parsed from the connection string held by the service
                    // configuration singleton.
                    CloudStorageAccount storageAccount = CloudStorageAccount.parse(ServiceConfig.getInstance().getAzureConnectString());
                    CloudFileClient client = storageAccount.createCloudFileClient();
                    CloudFileShare share = client.getShareReference(shareName);

                    // If the share does not exist, nothing is downloaded, but the stream opened
                    // above is still flushed and closed, leaving the local file truncated.
                    if (share.exists()) {
                        CloudFileDirectory rootDir = share.getRootDirectoryReference();
                        CloudFile courseFile = rootDir.getFileReference(fileName);
                        courseFile.download(fileOutputStream);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } else {
                    Log.d(TAG, "doInBackground: SD Card is not exist.");
                }

            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (StorageException e1) {
                e1.printStackTrace();
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            } catch (InvalidKeyException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Ends the overlay shown at the start of login, whether or not the download worked.
            mProgressHUD.dismiss();

            wikidueSystemLog.writeEventLog(loginUserId, getString(R.string.system_login), "");
            // The extra info joins three parts with commas, for example "label, name, code": the
            // login label text, the app version name and the version code.
            String extendInfo = getString(R.string.system_login) + ", "
                    + Utility.getVersionName(getApplicationContext()) + ", "
                    + Utility.getVersionCode(getApplicationContext());
            wikidueSystemLog.syncUserLogToServer(1, extendInfo);

            // Stores the user name again, so onResume refills the account field with it next time.
            SharedPreferencesUtils.setString(LoginActivity.this.getApplicationContext(), ServiceConstants.LOGIN_USER_NAME, loginUserId);

            LogUtils.d(TAG, "download course profile and login success");
            Intent intent = new Intent(LoginActivity.this, Launcher.class);
            // Launcher receives the token, the user name and the auth-ok flag set to true.
            intent.putExtra("loginUserToken", loginUserToken);
            intent.putExtra("loginUserName", loginUserId);
            intent.putExtra(ServiceConstants.LOGIN_AUTH_OK, true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Removing the key listener keeps this field focusable for D-pad navigation while blocking
        // text input.
        mHiddenAccountEt.setKeyListener(null);
        // Refills both fields from preferences. After a successful login the stored password is
        // set to empty, so the password field comes back empty.
        mAccountEt.setText(SharedPreferencesUtils.getString(getApplicationContext(), ServiceConstants.LOGIN_USER_NAME));
        mPasswordEt.setText(SharedPreferencesUtils.getString(getApplicationContext(), ServiceConstants.LOGIN_PASSWORD));

        mHiddenLoginEt.setKeyListener(null);

        if (!isDemoMode){
            // Starts a server check now. Three seconds later, on the main thread through a Handler
            // created here, it checks network connectivity and offers the Wi-Fi picker when none
            // is available.
            checkServiceOnline();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAvailableInternet()) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setIcon(R.mipmap.icon)
                                .setTitle(R.string.connect_internet)
                                .setMessage(R.string.can_not_internet_set_wifi)
                                .setPositiveButton(R.string.set_wifi, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent wifiIntent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                                        startActivity(wifiIntent);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                }
            }, 3000);
        }
    }

    /**
     * Turns one server reply into "success" for status 0 or "wrong password" otherwise. Along the
     * way it stores the token and course list, shows the status message on the UI thread and
     * writes preferences.
     */
    private Observable<String> login(String acc, String pass, String mac) {
        Log.d(TAG, "login");

        return  mManager.login(acc, pass, mac)
                .flatMap(login -> {
                    LogUtils.d(TAG, "login.getStatus= "+login.getStatus());
                    LogUtils.d(TAG, "login.getToken received= "+(login.getToken() != null));
                    loginUserToken = login.getToken();
                    courseAuth = login.getCourseAuth();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Status 0 clears the message. Statuses 1 and 3 show the
                                // id/password error, 2 shows the account/device message, and any
                                // other code is shown as a number. Every non-zero status also
                                // dismisses the overlay.
                                if (login.getStatus() == 0) {
                                    errorMessage.setText("");
                                } else if (login.getStatus() == 1
                                        || login.getStatus() == 3) {
                                    errorMessage.setText(getString(R.string.login_id_password_error_msg));
                                    mProgressHUD.dismiss();
                                } else if (login.getStatus() == 2) {
                                    errorMessage.setText(R.string.msg_account_device_invalid);
                                    mProgressHUD.dismiss();
                                } else {
                                    errorMessage.setText("伺服器回應錯誤代碼： "+login.getStatus());
                                    mProgressHUD.dismiss();
                                }
                            }
                        });

                    // Only a successful reply saves the user name and token, and it empties the
                    // stored password.
                    if (login.getStatus() == 0) {
                        SharedPreferencesUtils.setString(getApplicationContext(), ServiceConstants.LOGIN_USER_NAME, acc);
                        SharedPreferencesUtils.setString(getApplicationContext(), ServiceConstants.LOGIN_PASSWORD, "");
                        SharedPreferencesUtils.setString(getApplicationContext(), ServiceConstants.LOGIN_USER_TOKEN, login.getToken());
                    }

                    // Runs for every status. For names A and B with end times t1 and t2, this
                    // gives "A;B" and "t1;t2". An empty list stores empty strings.
                    LogUtils.d(TAG, "courseAuth size= "+courseAuth.size());
                    String courses = "";
                    String authTimes = "";
                    for (int i=0; i< courseAuth.size(); i++) {
                        if (i==0){
                            courses = courseAuth.get(i).getName();
                            authTimes= courseAuth.get(i).getEndTime();
                        } else {
                            courses = courses + ";" + courseAuth.get(i).getName();
                            authTimes = authTimes + ";" + courseAuth.get(i).getEndTime();
                        }
                    }
                    SharedPreferencesUtils.setString(getApplicationContext(), ServiceConstants.LOGIN_COURSES_AUTH, courses);
                    SharedPreferencesUtils.setString(getApplicationContext(), ServiceConstants.LOGIN_COURSES_END_TIME, authTimes);
                    for (CourseAuth auth: courseAuth) {
                        Log.d(TAG, "course name: "+auth.getName());
                        Log.d(TAG, "course time: "+auth.getEndTime());
                    }

                    boolean isSuccess = false;
                    if (login.getStatus() == 0) {
                        isSuccess = true;
                    }
                    Log.d(TAG, "login - isSuccess : " + isSuccess);

                    return isSuccess ? Observable.just("success") : Observable.just("wrong password");
                });
    }


    /**
     * A second attempt with the same arguments. It checks only the status and changes no fields or
     * preferences, and a non-zero status becomes an error so the subscriber's onError reports the
     * failure.
     */
    private Observable<String> tryLoginAgain(String acc, String pass, String mac) {
        Log.d(TAG, "login");
        return  mManager.login(acc, pass, mac)
                .flatMap(login -> {
                    System.out.println("login "+login.getStatus());
                    boolean isSuccess = false;
                    if (login.getStatus() == 0) {
                        isSuccess = true;
                    }
                    Log.d(TAG, "login - isSuccess : " + isSuccess);
                    return isSuccess ? Observable.just("success") : Observable.error(new Throwable("login fail..."));
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG,"onKeyDown: keyCode="+keyCode +" / "+event.getAction()
                + "\nmAccountEt.isFocused==" + mAccountEt.isFocused()
                + ", mPasswordEt.isFocused==" + mPasswordEt.isFocused()
                + ", mHiddenLoginEt.isFocused==" + mHiddenLoginEt.isFocused()
                + ", loginButton.isSelected()==" + loginButton.isSelected());

        // Back is always consumed and asks for confirmation. Only the confirm button finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.msg_confirm_close)
                    .setIcon(R.mipmap.icon)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
            return true;
        } else if (loginButton.isSelected()) {
           // While the login button is selected, a D-pad center press triggers the same click
           // handler as a touch.
           if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
               loginButton.performClick();
           }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Button selection follows focus: focus on the account or password field clears it, and focus
     * on the hidden login field sets it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mAccountEt.isFocused()) {
            loginButton.setSelected(false);
        }

        if (mPasswordEt.isFocused()) {
            loginButton.setSelected(false);
        }

        if (mHiddenLoginEt.isFocused()) {
            loginButton.setSelected(true);
            // Pressing center while the hidden login field has focus clicks the login button on
            // key release.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                loginButton.performClick();
            }
        }

        LogUtils.d(TAG,"onKeyUp: keyCode="+keyCode +" / "+event.getAction()
                + "\nmAccountEt.isFocused==" + mAccountEt.isFocused()
                + ", mPasswordEt.isFocused==" + mPasswordEt.isFocused()
                + ", mHiddenLoginEt.isFocused==" + mHiddenLoginEt.isFocused()
                + ", loginButton.isSelected()==" + loginButton.isSelected());
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Handles only the folder-picker result with request code 200 and RESULT_OK. A cancelled
        // picker changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            if (resultData != null) {
                Uri treeUri = resultData.getData();
                Log.d(TAG, "SAVE_REQUEST_CODE resultData = " + resultData);
                // Persist access permissions.
                ContentResolver contentResolver = LoginActivity.this.getContentResolver();
                // Taking the grant as lasting keeps read and write access after restarts, so
                // onCreate finds it in the lasting grant list next time.
                contentResolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                permissions = getContentResolver().getPersistedUriPermissions();
                if (permissions != null && permissions.size() > 0) {
                    // Saves the root path that the click handler later compares against, and
                    // creates the system log now that a grant exists.
                    SharedPreferencesUtils.setString(getApplicationContext(), ServiceConstants.SDCARD_ROOT, ServiceConstants.getSDCardCourseRootPath(LoginActivity.this.getApplication()));
                    wikidueSystemLog = WikidueSystemLog.getInstance(getApplicationContext());
                } else {
                    //show ... set uri permission
                    Intent permissionIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    // If no grant was recorded, the picker is opened again with the same request
                    // code.
                    startActivityForResult(permissionIntent, 200);
                }
            }
        }
    }

    /**
     * Returns true only when an active network exists, is connected, and reports itself available.
     * A null network gives false.
     */
    private boolean isAvailableInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean available = false;

        if (networkInfo != null && networkInfo.isConnected()) {
            Log.d(TAG, "isAvailableInternet: NetworkInfo state= " + networkInfo.getState().toString() + ", " + networkInfo.getTypeName()
            + ", isConnected= " + String.valueOf(networkInfo.isConnected()));

            if (networkInfo.isAvailable()) {
                // internet is available
                available = true;
            }
        }

        return available;
    }

    private void checkServiceOnline() {
        // Sends a test log entry and treats the server as online only if the HTTP code is 200. Any
        // other code or a transport failure sets it offline.
        Call<UserLog> userlogCall = mManager.userlog("", 100,"Server connection test.");
        userlogCall.enqueue(new Callback<UserLog>() {
            @Override
            public void onResponse(Call<UserLog> call, Response<UserLog> response) {
                Log.d(TAG, "check Server online: response code= "+response.code());
                isOnline = response.code() == 200;
            }

            @Override
            public void onFailure(Call<UserLog> call, Throwable t) {
                isOnline = false;
                LogUtils.d(TAG, t.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops pending login results from reaching the subscriber after the
        // activity is gone.
        if (mLoginSubscription != null) {
            mLoginSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
