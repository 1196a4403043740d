/*
 * Runs the launcher screen shown after login, with seven selectable tiles that open course
 * browsing, authorization, logout, system info, device settings, the intro video and a cloud
 * update. Selection moves across the tiles with the D-pad in onKeyDown and is confirmed through
 * onClick, with latestSelectedBox remembering the last tile across resumes. onResume rebuilds the
 * course authorization pairs from shared preferences and parses the local course XML.
 * getCourseList fills courseProfilesAry, the version strings and introFilesAry as a side effect.
 * The update tile runs DownloadCourseXmlAndUpdateAsyncTask, which refreshes that XML and then
 * starts either CheckCourseFileUpdateAsyncTask for course content or ApkUpgradeFromCloudAsyncTask
 * for a newer APK.
 */
package com.valtetro.ets.wikidue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cloud.ServiceConfig;
import cloud.WiKidueAPI;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.file.CloudFile;
import com.microsoft.azure.storage.file.CloudFileClient;
import com.microsoft.azure.storage.file.CloudFileDirectory;
import com.microsoft.azure.storage.file.CloudFileShare;
import com.microsoft.azure.storage.file.FileProperties;
import com.microsoft.azure.storage.file.ListFileItem;
import com.valtetro.ets.wikidue.authorization.AuthorizationActivity;
import com.valtetro.ets.wikidue.course.CourseCategoryActivity;
import com.valtetro.ets.wikidue.course.CourseVideoPlayerActivity;
import com.valtetro.ets.wikidue.data.CourseFile;
import com.valtetro.ets.wikidue.data.CourseProfile;
import com.valtetro.ets.wikidue.data.IntroFile;
import com.valtetro.ets.wikidue.data.WiKidueFile;
import com.valtetro.ets.wikidue.login.LoginActivity;
import com.valtetro.ets.wikidue.parser.CourseXMLParsingHandler;
import com.valtetro.ets.wikidue.parser.PlayerListXMLParsingHandler;
import com.valtetro.ets.wikidue.parser.SimpleXMLParser;
import com.valtetro.ets.wikidue.system.SystemInfoActivity;
import com.valtetro.ets.wikidue.system.WikidueSystemLog;
import com.valtetro.ets.wikidue.utility.AESUtils;
import com.valtetro.ets.wikidue.utility.LogUtils;
import com.valtetro.ets.wikidue.utility.ServiceConstants;
import com.valtetro.ets.wikidue.utility.SharedPreferencesUtils;
import com.valtetro.ets.wikidue.utility.Utility;
import com.valtetro.ets.wikidue.utility.ZProgressHUD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;


public class Launcher extends FragmentActivity implements View.OnClickListener {
    private final String TAG = "Launcher";
    /**
     * The seven clickable tiles. onClick always leaves exactly one of them selected, and onKeyDown
     * moves the selection between them; latestSelectedBox is the tile to reselect when none is
     * selected.
     */
    private FrameLayout teacherBox, authorizationBox, upgradeBox, introductionBox,
            loginBox, systemBox, settingBox, latestSelectedBox;
    /**
     * One entry per authorized course: index 0 is the course authorization token and index 1 is
     * the end time at the same position, rebuilt on every onResume.
     */
    private ArrayList<String[]> coursesAuthInfo;
    private WiKidueAPI mManager;
    /**
     * Static, so it outlives this activity instance. It is read from the intent in onCreate and
     * cleared on logout, and onResume finishes the activity while it is false.
     */
    public static boolean isLoginOK;
    public static String loginUserName, loginUserToken;
    /**
     * Absolute path of the update APK. It is only assigned in showSimulatedProgressDialog and read
     * by its delayed runnable.
     */
    private static String updateFilePath;
    private String strCourseAuth, strCoursesEndTime;
    private WikidueSystemLog wikidueSystemLog;
    private ZProgressHUD mProgressHUD;
    /**
     * Course list from the last successful parse of the course XML. It is the input for the
     * purchased-course filter in CheckCourseFileUpdateAsyncTask.
     */
    private CourseProfile[] courseProfilesAry;
    /**
     * Both come from the parsed course XML. wikidueboxApkVersion stays "1" until a parse succeeds,
     * and it is compared as an integer against the installed versionCode.
     */
    private String courseXmlVersion, wikidueboxApkVersion = "1";
    /**
     * Snapshot of the persisted tree URI grants taken in onCreate. Both background tasks treat the
     * first grant as the root of the storage that holds the course folder.
     */
    List<UriPermission> uriPermissionList;
    /**
     * Intro video entries from the course XML, each with a language, a file name and an MD5. It is
     * set only by getCourseList.
     */
    private IntroFile[] introFilesAry;
    private View decorView;
    /**
     * Shared by CheckCourseFileUpdateAsyncTask and ApkUpgradeFromCloudAsyncTask. Each one replaces
     * it in onPreExecute, and its onProgressUpdate and onPostExecute work on whichever dialog was
     * assigned last.
     */
    private ProgressDialog progressDialog;

    /**
     * Sets up full-screen immersive mode, binds the tile views to this click listener, requests
     * storage permission, and caches the login flag and the persisted URI grants.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        decorView = getWindow().getDecorView();
        // Immersive sticky mode hides the status and navigation bars. A swipe only shows them for
        // a short time without clearing the flags.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Whenever the system reports that the fullscreen bit was cleared, for example
                // after a dialog or another app showed the bars, the same flag set is applied
                // again so the launcher goes back to immersive mode.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LOW_PROFILE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        teacherBox = findViewById(R.id.teacher_box);
        teacherBox.setOnClickListener(this);
        authorizationBox = findViewById(R.id.authorization_box);
        authorizationBox.setOnClickListener(this);
        loginBox = findViewById(R.id.login_box);
        loginBox.setOnClickListener(this);
        systemBox = findViewById(R.id.system_box);
        systemBox.setOnClickListener(this);
        upgradeBox = findViewById(R.id.upgrade_box);
        upgradeBox.setOnClickListener(this);
        introductionBox = findViewById(R.id.introduction_box);
        introductionBox.setOnClickListener(this);
        settingBox = findViewById(R.id.setting_box);
        settingBox.setOnClickListener(this);
        // Request code 1 has no branch in onRequestPermissionsResult. This request only asks for
        // the grant up front so that later storage reads can succeed.
        Utility.requestWriteExternalStoragePermissions(this, 1);

        wikidueSystemLog = WikidueSystemLog.getInstance(getApplicationContext());
        // The login screen passes this extra, and it defaults to false when it is missing, which
        // makes onResume finish the activity.
        isLoginOK = getIntent().getBooleanExtra(ServiceConstants.LOGIN_AUTH_OK, false);
        // Persisted grants come from an earlier tree-URI selection, and doInBackground in both
        // cloud tasks uses element 0.
        uriPermissionList = getContentResolver().getPersistedUriPermissions();
    }

    /**
     * Reloads session data from shared preferences each time the screen returns to the foreground,
     * restores the tile highlight and parses the local course XML if the file exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Recreated here so that repeated resumes do not append duplicate pairs.
        coursesAuthInfo = new ArrayList<>();
        // The activity is finished without returning, so the rest of this method still runs once.
        if (!isLoginOK) {
            finish();
        }
        loginUserToken = SharedPreferencesUtils.getString(this, ServiceConstants.LOGIN_USER_TOKEN);
        loginUserName = SharedPreferencesUtils.getString(this, ServiceConstants.LOGIN_USER_NAME);
        strCourseAuth = SharedPreferencesUtils.getString(this, ServiceConstants.LOGIN_COURSES_AUTH);
        strCoursesEndTime = SharedPreferencesUtils.getString(this, ServiceConstants.LOGIN_COURSES_END_TIME);
        String[] courseAuth, courseAuthEndTime;
        // Both strings are ";"-separated and aligned by position. For example, auth "A;B" with end
        // times "x;y" gives the pairs [A,x] and [B,y]. An empty auth string still splits into one
        // empty element.
        courseAuth = strCourseAuth.split(";");
        courseAuthEndTime = strCoursesEndTime.split(";");
        for (int i = 0; i < courseAuth.length; i++) {
            String[] couAuth = new String[2];
            couAuth[0] = courseAuth[i];
            couAuth[1] = courseAuthEndTime[i];
            coursesAuthInfo.add(couAuth);
            LogUtils.d(TAG, "coursesInfo: " + coursesAuthInfo.get(i)[0] + " / " + coursesAuthInfo.get(i)[1]);
        }
        // The first resume highlights the teacher tile. Later resumes rehighlight whichever tile
        // the user last moved to or clicked.
        if (latestSelectedBox == null) {
            teacherBox.setSelected(true);
            latestSelectedBox = teacherBox;
        } else {
            latestSelectedBox.setSelected(true);
        }

        // If the XML is missing, courseProfilesAry and the version fields keep their previous
        // values. An IOException while opening or closing is only printed.
        try {
            LogUtils.d(TAG, "parse course xml, path is " + ServiceConstants.getSDCardCourseRootPath(getApplicationContext()) + ServiceConstants.COURSE_XML);
            File coursePlaylistFile = new File(ServiceConstants.getSDCardCourseRootPath(getApplicationContext()) + ServiceConstants.COURSE_XML);
            if (coursePlaylistFile.exists()) {
                InputStream courseInputStream = new FileInputStream(coursePlaylistFile);
                // getCourseList also sets courseXmlVersion, wikidueboxApkVersion and introFilesAry
                // when the parse succeeds.
                courseProfilesAry = getCourseList(courseInputStream);
                courseInputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the reply to the storage request made by the intro tile with code 2. The video is
     * played only when the first requested permission was granted, and an empty result array means
     * the user cancelled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult requestCode: " + String.valueOf(requestCode));
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    playIntroductionVideo();
                }
                return;
        }
    }

    /**
     * Handles back and D-pad keys for the tile grid. BACK always opens the logout confirmation
     * first. After that, if no tile is selected, an arrow key only brings back the last highlight.
     * If a tile is selected, arrows move the highlight along a fixed neighbor map, CENTER clicks
     * the tile, and BACK clears the highlight.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This dialog is shown for every BACK press, including the ones that later deselect a tile
        // and return false below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.logout_confirmation)
                    .setIcon(R.mipmap.icon).setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Confirming performs the same logout as the login tile: it clears the
                            // static flag, opens LoginActivity, records and syncs a logout event
                            // with code 0, and finishes this screen.
                            isLoginOK = false;
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                            wikidueSystemLog.writeEventLog(loginUserName, getString(R.string.system_logout), "");
                            String note = getString(R.string.system_logout);
                            wikidueSystemLog.syncUserLogToServer(0, note);
                            finish();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }
        // When nothing is highlighted, the first arrow press only restores the last highlight and
        // does not move it. This matches the restore logic in onResume.
        if (!isBoxSelected()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (latestSelectedBox == null) {
                    teacherBox.setSelected(true);
                    latestSelectedBox = teacherBox;
                } else {
                    latestSelectedBox.setSelected(true);
                }
            }
        } else {
            // Teacher tile: LEFT goes to login and RIGHT goes to authorization. UP and DOWN are
            // matched so that nothing moves.
            if (teacherBox.isSelected()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    teacherBox.setSelected(false);
                    loginBox.setSelected(true);
                    latestSelectedBox = loginBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    teacherBox.setSelected(false);
                    authorizationBox.setSelected(true);
                    latestSelectedBox = authorizationBox;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // When a tile is highlighted, BACK clears the highlight and returns false
                    // without passing the key to the superclass. The next BACK then falls through
                    // to super.onKeyDown.
                    teacherBox.setSelected(false);
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // performClick sends the key into onClick, so keyboard and touch share one
                    // action path.
                    teacherBox.performClick();
                }
            } else if (authorizationBox.isSelected()) {
                // Authorization tile: UP and DOWN go to upgrade, LEFT goes to teacher and RIGHT
                // goes to setting.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    authorizationBox.setSelected(false);
                    upgradeBox.setSelected(true);
                    latestSelectedBox = upgradeBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    authorizationBox.setSelected(false);
                    teacherBox.setSelected(true);
                    latestSelectedBox = teacherBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    authorizationBox.setSelected(false);
                    settingBox.setSelected(true);
                    latestSelectedBox = settingBox;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    authorizationBox.setSelected(false);
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    authorizationBox.performClick();
                }
            } else if (upgradeBox.isSelected()) {
                // Upgrade tile: UP and DOWN go back to authorization, LEFT goes to teacher and
                // RIGHT goes to introduction.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    upgradeBox.setSelected(false);
                    authorizationBox.setSelected(true);
                    latestSelectedBox = authorizationBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    upgradeBox.setSelected(false);
                    teacherBox.setSelected(true);
                    latestSelectedBox = teacherBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    upgradeBox.setSelected(false);
                    introductionBox.setSelected(true);
                    latestSelectedBox = introductionBox;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    upgradeBox.setSelected(false);
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    upgradeBox.performClick();
                }
            } else if (introductionBox.isSelected()) {
                // Introduction tile: UP and DOWN go to setting, LEFT goes to upgrade and RIGHT
                // goes to login.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    introductionBox.setSelected(false);
                    settingBox.setSelected(true);
                    latestSelectedBox = settingBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    introductionBox.setSelected(false);
                    upgradeBox.setSelected(true);
                    latestSelectedBox = upgradeBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    introductionBox.setSelected(false);
                    loginBox.setSelected(true);
                    latestSelectedBox = loginBox;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    introductionBox.setSelected(false);
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    introductionBox.performClick();
                }
            } else if (loginBox.isSelected()) {
                // Login tile is the only one with separate UP and DOWN moves: DOWN goes to system,
                // UP and LEFT go to setting, and RIGHT goes to teacher.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    loginBox.setSelected(false);
                    systemBox.setSelected(true);
                    latestSelectedBox = systemBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    loginBox.setSelected(false);
                    settingBox.setSelected(true);
                    latestSelectedBox = settingBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    loginBox.setSelected(false);
                    settingBox.setSelected(true);
                    latestSelectedBox = settingBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    loginBox.setSelected(false);
                    teacherBox.setSelected(true);
                    latestSelectedBox = teacherBox;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    loginBox.setSelected(false);
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    loginBox.performClick();
                }
            } else if (systemBox.isSelected()) {
                // System tile: DOWN goes to setting, UP goes to login, LEFT goes to introduction
                // and RIGHT goes to teacher.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    systemBox.setSelected(false);
                    settingBox.setSelected(true);
                    latestSelectedBox = settingBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    systemBox.setSelected(false);
                    loginBox.setSelected(true);
                    latestSelectedBox = loginBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    systemBox.setSelected(false);
                    introductionBox.setSelected(true);
                    latestSelectedBox = introductionBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    systemBox.setSelected(false);
                    teacherBox.setSelected(true);
                    latestSelectedBox = teacherBox;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    systemBox.setSelected(false);
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    systemBox.performClick();
                }
            } else if (settingBox.isSelected()) {
                // Setting tile: DOWN goes to introduction, UP goes to system, LEFT goes to
                // authorization and RIGHT goes to login.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    settingBox.setSelected(false);
                    introductionBox.setSelected(true);
                    latestSelectedBox = introductionBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    settingBox.setSelected(false);
                    systemBox.setSelected(true);
                    latestSelectedBox = systemBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    settingBox.setSelected(false);
                    authorizationBox.setSelected(true);
                    latestSelectedBox = authorizationBox;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    settingBox.setSelected(false);
                    loginBox.setSelected(true);
                    latestSelectedBox = loginBox;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    settingBox.setSelected(false);
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    settingBox.performClick();
                }
            }
        }

        // Arrows and CENTER that were handled above still reach the superclass. So does BACK when
        // no tile was highlighted.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each branch selects only the clicked tile, deselects the other six, stores it as
     * latestSelectedBox and then runs that tile's action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.teacher_box) {
            teacherBox.setSelected(true);
            authorizationBox.setSelected(false);
            settingBox.setSelected(false);
            upgradeBox.setSelected(false);
            introductionBox.setSelected(false);
            loginBox.setSelected(false);
            systemBox.setSelected(false);

            // This is recorded before the new activity starts, so onResume highlights the same
            // tile when the user comes back.
            latestSelectedBox = teacherBox;
            Intent intent = new Intent(this, CourseCategoryActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.authorization_box) {
            teacherBox.setSelected(false);
            authorizationBox.setSelected(true);
            settingBox.setSelected(false);
            upgradeBox.setSelected(false);
            introductionBox.setSelected(false);
            loginBox.setSelected(false);
            systemBox.setSelected(false);
            latestSelectedBox = authorizationBox;
            Intent intent = new Intent(this, AuthorizationActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.login_box) {
            teacherBox.setSelected(false);
            authorizationBox.setSelected(false);
            settingBox.setSelected(false);
            upgradeBox.setSelected(false);
            introductionBox.setSelected(false);
            loginBox.setSelected(true);
            systemBox.setSelected(false);

            // Logout sequence. The static flag is cleared first so that any resumed instance of
            // this screen finishes itself.
            latestSelectedBox = loginBox;
            isLoginOK = false;
            startActivity(new Intent(this, LoginActivity.class));
            wikidueSystemLog.writeEventLog(loginUserName, getString(R.string.system_logout), "");
            String note = getString(R.string.system_logout);
            wikidueSystemLog.syncUserLogToServer(0, note);
            finish();
        } else if (v.getId() == R.id.upgrade_box) {
            teacherBox.setSelected(false);
            authorizationBox.setSelected(false);
            settingBox.setSelected(false);
            upgradeBox.setSelected(true);
            introductionBox.setSelected(false);
            loginBox.setSelected(false);
            systemBox.setSelected(false);

            latestSelectedBox = upgradeBox;
            // Starts the connectivity check, which leads into the course XML download and the
            // update chain.
            updateSystemAndCourse();
        } else if (v.getId() == R.id.introduction_box) {
            teacherBox.setSelected(false);
            authorizationBox.setSelected(false);
            settingBox.setSelected(false);
            upgradeBox.setSelected(false);
            introductionBox.setSelected(true);
            loginBox.setSelected(false);
            systemBox.setSelected(false);

            latestSelectedBox = introductionBox;
            // check DANGEROUS permissions
            boolean isIntroductionPlayable = Utility.requestWriteExternalStoragePermissions(this, 2);
            // The helper returns true when the permission is already granted, so the video plays
            // at once. Otherwise playback waits for request code 2 in onRequestPermissionsResult.
            if (isIntroductionPlayable) {
                playIntroductionVideo();
            }
        } else if (v.getId() == R.id.system_box) {
            teacherBox.setSelected(false);
            authorizationBox.setSelected(false);
            settingBox.setSelected(false);
            upgradeBox.setSelected(false);
            introductionBox.setSelected(false);
            loginBox.setSelected(false);
            systemBox.setSelected(true);
            latestSelectedBox = systemBox;
            startActivity(new Intent(this, SystemInfoActivity.class));
        } else if (v.getId() == R.id.setting_box) {
            teacherBox.setSelected(false);
            authorizationBox.setSelected(false);
            settingBox.setSelected(true);
            upgradeBox.setSelected(false);
            introductionBox.setSelected(false);
            loginBox.setSelected(false);
            systemBox.setSelected(false);
            latestSelectedBox = settingBox;
            // Opens the system settings screen with request code 0.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Picks the intro video for the current system language and plays it through the course player
     * as an encrypted file. If the file is not on disk, it shows a notice dialog instead.
     */
    private void playIntroductionVideo() {
        // Default name used when introFilesAry is null or has no entry that matches the language.
        String introVideoName = ServiceConstants.getWikidueIntroVideoName();
        if (introFilesAry != null) {
            // Every matching entry overwrites introVideoName, so the last entry in XML order wins
            // when several share a language. Names that contain path separators are skipped.
            for (IntroFile introFile : introFilesAry) {
                if (ServiceConstants.getSystemSetLanguage().equals(introFile.getLanguage())
                        && isPlainFileName(introFile.getFilename())) {
                    Log.d(TAG, "play video: " + introFile.getFilename() + " / " + introFile.getMd5() + " / " + introFile.getLanguage());
                    introVideoName = introFile.getFilename();
                }
            }
        }
        // The directory and the file name are joined directly, so the name must stay a single path
        // segment, which isPlainFileName ensures.
        String filePath = ServiceConstants.getWikidueIntroVideoDir(getApplicationContext()) + introVideoName;
        File playListVideo = new File(filePath);
        if (playListVideo.exists()) {
            Intent intent = new Intent(this, CourseVideoPlayerActivity.class);
            intent.putExtra(ServiceConstants.FILE_PATH, filePath);
            // Tells the player that the file on disk is encrypted and must be decrypted before
            // playback.
            intent.putExtra("encryptedFile", true);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(this).setIcon(R.mipmap.icon).setTitle(R.string.course_category_activity_title)
                    .setMessage("未找到檔案，請執行內容更新，謝謝").setPositiveButton(R.string.confirm, null).show();
        }
    }

    /**
     * Accepts only a bare file name: it rejects null, any "/" or "\\", and the "." and ".."
     * entries. For example, "intro.mp4" passes, while "../x" and "a/b" fail. This keeps names
     * taken from XML from reaching outside their target folder when they are joined into paths or
     * directory lookups.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.contains("/") && !name.contains("\\")
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * True if any of the seven tiles is highlighted. onKeyDown uses it to choose between restoring
     * and moving the highlight.
     */
    private boolean isBoxSelected() {
        boolean rtn = false;
        if (teacherBox.isSelected() || authorizationBox.isSelected() || upgradeBox.isSelected() ||
                introductionBox.isSelected() || loginBox.isSelected() || systemBox.isSelected() || settingBox.isSelected()) {
            rtn = true;
        }
        return rtn;
    }

    // install APK
    private void installApk(File file) {
        // Hands the APK to the system package installer in a new task.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and later a file URI cannot be given to another app, so a FileProvider
            // content URI is used with read permission granted. addFlags is used after setFlags so
            // that the grant flag is not replaced.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // This authority string must match the provider declared for the app, or getUriForFile
            // throws.
            Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), "com.valtetro.ets.wikidue.sky.fileProvider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // Before API 24 a plain file URI is accepted, and the APK lives in the external cache
            // so that the installer can read it.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    /**
     * Parses a decrypted playlist stream into its file entries. It returns null on null input, on
     * a parser exception, or when the first result slot is not a WiKidueFile array. The caller
     * keeps ownership of the stream and closes it.
     */
    private WiKidueFile[] getPlayList(InputStream in) {
        if (in == null) {
            return null;
        }
        SimpleXMLParser simpleXMLParser;
        Object[] courseObjs = null;
        WiKidueFile[] playListAry;
        try {
            simpleXMLParser = new SimpleXMLParser(new PlayerListXMLParsingHandler());
            courseObjs = simpleXMLParser.getData(in);
            // The parser returns an Object array, and slot 0 holds the playlist entries for this
            // handler.
            if (courseObjs != null && courseObjs[0] instanceof WiKidueFile[]) {
                playListAry = (WiKidueFile[]) courseObjs[0];
                return playListAry;
            }
        } catch (SAXException e) {
            Log.d(TAG, "" + e);
            System.out.println("SAXException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "" + e);
            System.out.println("IOException");
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            Log.d(TAG, "" + e);
            System.out.println("ParserConfigurationException");
            e.printStackTrace();
        }

        // Failures are only logged, so callers must treat null as "no entries".
        return null;
    }

    /**
     * Parses the course XML. The result slots are 0 for courses, 1 for the XML version, 2 for the
     * APK version and 3 for the intro file entries. The last three are stored in fields only when
     * slot 0 has the expected type, so a failed parse leaves the earlier values in place. The
     * returned array is stored by the caller.
     */
    private CourseProfile[] getCourseList(InputStream in) {
        if (in == null) {
            return null;
        }
        SimpleXMLParser simpleXMLParser;
        Object[] courseObjs = null;
        CourseProfile[] courseProfilesAry;
        try {
            simpleXMLParser = new SimpleXMLParser(new CourseXMLParsingHandler());
            courseObjs = simpleXMLParser.getData(in);
            if (courseObjs != null && courseObjs[0] instanceof CourseProfile[]) {
                // This local shadows the field of the same name, so the field only changes when
                // the caller assigns the return value.
                courseProfilesAry = (CourseProfile[]) courseObjs[0];
                courseXmlVersion = courseObjs[1].toString();
                // This string is later passed to Integer.parseInt and used in the APK file name,
                // so the XML supplies it as plain digits.
                wikidueboxApkVersion = courseObjs[2].toString();
                introFilesAry = (IntroFile[]) courseObjs[3];
                Log.d(TAG, "courseXmlVersion == " + courseXmlVersion);
                Log.d(TAG, "wikidueboxApkVersion == " + wikidueboxApkVersion);
                return courseProfilesAry;
            }
        } catch (SAXException e) {
            Log.d(TAG, "" + e);
            System.out.println("SAXException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "" + e);
            System.out.println("IOException");
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            Log.d(TAG, "" + e);
            System.out.println("ParserConfigurationException");
            e.printStackTrace();
        }

        return null;
    }


    /*
    *  下載 course.xml 檔案並解析, 檢查apk, 啟動 CheckCourseFileUpdateAsyncTask
    *
    * */
    private void updateSystemAndCourse() {
        // Shows a checking toast and starts the course XML download when a network is connected.
        // Otherwise it offers a shortcut to the Wi-Fi settings.
        if (isAvailableInternet()) {
            Toast.makeText(this, getString(R.string.checking) + "...", Toast.LENGTH_SHORT).show();
            new DownloadCourseXmlAndUpdateAsyncTask().execute();
        } else {
            new AlertDialog.Builder(this).setIcon(R.mipmap.icon).setTitle(R.string.connect_internet)
                    .setMessage(R.string.can_not_internet_set_wifi)
                    .setPositiveButton(R.string.set_wifi,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
        }
    }

    // 模擬進度
    private void showSimulatedProgressDialog() {
        // Shows a horizontal progress dialog that is driven by a timer instead of real download
        // progress, and installs the update APK once the timer reaches 100.
        Log.d(TAG, "showSimulatedProgressDialog");
        // The APK path is stored in the static field so that the runnable below can read it on
        // each tick.
        updateFilePath = ServiceConstants.getSDCardCourseRootPath(getApplicationContext()) + ServiceConstants.SYSTEM_UPDATE_APK_PATH;
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(R.string.progress_dialog_title);
        progressDialog.setMax(100);
        progressDialog.setMax(0);
        progressDialog.show();

        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            int jumpTime = 0;
            // Each tick sets the dialog progress to jumpTime, raises jumpTime by 20 and posts
            // itself again one second later. When the dialog reports progress 100, the tick stops,
            // dismisses the dialog and installs the APK if the file exists.
            public void run() {
                if (progressDialog.getProgress() == 100) {
                    handler.removeCallbacks(this);
                    progressDialog.dismiss();

                    if (new File(updateFilePath).exists()) {
                        installApk(new File(updateFilePath));
                    } else {
                        Toast.makeText(Launcher.this, "Can not find update file.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    progressDialog.setProgress(jumpTime);
                    jumpTime += 20;
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick runs half a second after the dialog appears, and all ticks run on the
        // thread that created the handler.
        handler.postDelayed(r, 500);
    }

    /**
     * Downloads the latest course XML from the cloud share into the storage tree, parses it again
     * to refresh the course list and versions, and then asks the user to run either a content
     * update or an APK update.
     */
    class DownloadCourseXmlAndUpdateAsyncTask extends AsyncTask<Void, Void, Void> {
        private CloudStorageAccount account;
        private CloudFileClient fileClient;
        private CloudFileShare share;
        private CloudFileDirectory cloudRootDir;

        /**
         * The cloud share name and the folder name in the storage tree are the same constant, so
         * both sides use one layout.
         */
        String wikidueboxDirName = ServiceConstants.WIKIDUEBOX_FOLDER_NAME;   // cloud storage
        String fileName = ServiceConstants.COURSE_XML;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "DownloadCourseXmlAsyncTask: Starting download....course.xml");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The first persisted tree grant is the storage root, and the course folder must
            // already exist under it, because only the XML file is created if it is missing.
            DocumentFile rootSdcardDir = DocumentFile.fromTreeUri(getApplicationContext(), uriPermissionList.get(0).getUri());
            Log.d(TAG, "doInBackground: sdCardDir: " + rootSdcardDir.getUri());
            DocumentFile wikidueboxDir = rootSdcardDir.findFile(wikidueboxDirName);
            Log.d(TAG, "doInBackground: wikidueboxDir: " + wikidueboxDir.getUri());

            // The XML is created with an XML MIME type when it is not found, so the download
            // always has a target.
            DocumentFile file = wikidueboxDir.findFile(fileName);
            if (file == null) {
                file = wikidueboxDir.createFile("application/xml", fileName);
            }

            // Mode "wt" truncates the existing document before writing. Without it, a shorter
            // download would leave old bytes at the end of the file.
            try (OutputStream os = getContentResolver().openOutputStream(file.getUri(), "wt")) {

                Log.d(TAG, "download file to sdcard uri: " + file.getUri());
                // The connection string comes from ServiceConfig. Parse, URI and storage failures
                // are caught below, which leaves the local XML as it was or truncated.
                account = CloudStorageAccount.parse(ServiceConfig.getInstance().getAzureConnectString());
                fileClient = account.createCloudFileClient();   //Create a reference to the file client.
                share = fileClient.getShareReference(wikidueboxDirName);
                if (share.exists()) {
                    //create a reference to root
                    cloudRootDir = share.getRootDirectoryReference();
                    CloudFile cloudCourseXmlFile = cloudRootDir.getFileReference(fileName);
                    // Streams the cloud file straight into the document output stream. If the
                    // share does not exist, the file has already been truncated and stays empty.
                    cloudCourseXmlFile.download(os);
                } else {
                    LogUtils.d(TAG, fileName + " in storage server is not exist.");
                }
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }


            try {
                // The file is read back through a plain filesystem path, not the document URI.
                // This assumes that the tree root and getSDCardCourseRootPath name the same
                // folder.
                InputStream courseInputStream = new FileInputStream(ServiceConstants.getSDCardCourseRootPath(getApplicationContext()) + ServiceConstants.COURSE_XML);
                courseProfilesAry = getCourseList(courseInputStream);
                courseInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Launcher.this, R.string.can_not_get_course_data, Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, "DownloadCourseXmlAsyncTask: course.xml completed to check apk version and update files");
            // If the parse returned null, the field is null and the update stops here. If the file
            // could not be opened, the field still holds the value from the earlier parse.
            if (courseProfilesAry == null) {
                Toast.makeText(Launcher.this, R.string.can_not_get_course_data, Toast.LENGTH_LONG).show();
                return;
            }

            try {
                int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

                // When the installed versionCode is at least the version in the XML, the app is
                // current and the user is offered a content update. When it is lower, the user is
                // offered an APK upgrade first. For example, installed 5 with XML "6" takes the
                // upgrade branch.
                if (currentVersionCode >= Integer.parseInt(wikidueboxApkVersion)) {
                    new AlertDialog.Builder(Launcher.this).setIcon(R.mipmap.icon).setTitle(R.string.upgrade_block)
                            .setMessage(R.string.upgrage_process_longtime_confirm_msg)
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // A new task instance is created per run, because an
                                            // AsyncTask can only be executed once.
                                            CheckCourseFileUpdateAsyncTask checkCourseFileUpdateAsyncTask = new CheckCourseFileUpdateAsyncTask();
                                            checkCourseFileUpdateAsyncTask.execute();
                                        }
                                    }).setNegativeButton(R.string.cancel, null).show();
                } else {
                    new AlertDialog.Builder(Launcher.this).setIcon(R.mipmap.icon).setTitle(R.string.system_app_update)
                            .setMessage(R.string.system_app_update_massage).setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // The file name is built as SYSTEM_UPDATE_APK_NAME + version +
                                    // ".apk". With version "12" that gives the constant followed
                                    // by "12.apk", and it is looked up in the share's "system"
                                    // folder.
                                    String apkFileName = ServiceConstants.SYSTEM_UPDATE_APK_NAME + wikidueboxApkVersion + ".apk";
                                    new ApkUpgradeFromCloudAsyncTask().execute(apkFileName);
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                }


            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


        }
    }

    /*
     * check course xml and files update to sdcard
     * */
    class CheckCourseFileUpdateAsyncTask extends AsyncTask<Void, String, String> {
        /**
         * Per-run cloud references. cloudRootDir stays null unless the share exists, and
         * doInBackground uses that to detect a failed connection.
         */
        private CloudStorageAccount account;
        private CloudFileClient fileClient;
        private CloudFileShare share;
        private CloudFileDirectory cloudRootDir;
        String wikidueboxDirName = ServiceConstants.WIKIDUEBOX_FOLDER_NAME;   // 保持和 cloud storage 相同
        /**
         * Reused to build each progress message before publishProgress.
         */
        StringBuilder sbMsg;
        /**
         * completeFilesCounts counts every playlist entry that was checked, whether or not it
         * matched. downloadedFilesCounts counts only entries that had a download stream opened.
         */
        int completeFilesCounts, downloadedFilesCounts;
        long startTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            completeFilesCounts = 0;
            downloadedFilesCounts = 0;
            startTime = System.currentTimeMillis();
            // Replaces the shared outer dialog. The indeterminate style with null number and
            // percent formats shows only the message text from onProgressUpdate.
            progressDialog = new ProgressDialog(Launcher.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIcon(R.mipmap.icon);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setProgressPercentFormat(null);
            progressDialog.setTitle(R.string.upgrade_block);
            progressDialog.setMessage("\n" + getString(R.string.checking));
            // AlertDialog buttons dismiss the dialog when clicked, so this cancel button first
            // hides the progress dialog and then asks for confirmation.
            progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new AlertDialog.Builder(Launcher.this).setIcon(R.drawable.warning_black)
                            .setMessage(R.string.msg_confirm_cancel_update)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // cancel(true) interrupts the worker. The loops check
                                    // isCancelled at each file, and onCancelled runs instead of
                                    // onPostExecute, so no summary is shown.
                                    cancel(true);
                                    Toast.makeText(Launcher.this, getString(R.string.cancel)
                                            + getString(R.string.upgrade_block), Toast.LENGTH_SHORT).show();
                                    wikidueSystemLog.syncUserLogToServer(20, "Content Update, Update cancel");
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Answering no shows the same progress dialog again, because the
                            // button click had dismissed it.
                            progressDialog.show();
                        }
                    }).show();
                }
            });
            progressDialog.show();
            // Code 20 is used for every content-update event in this task: start, cancel and
            // completion.
            wikidueSystemLog.syncUserLogToServer(20, "Content Update, Check Apk version and files MD5");
        }


        /**
         * Runs three phases against the cloud share. It first refreshes every icon, then downloads
         * the language-specific intro video only when its MD5 differs, and then, for each
         * purchased course and sub-course, refreshes the playlist and downloads only the entries
         * whose local MD5 does not match. It returns the checked-entry count as a string, an error
         * string when the share was unreachable, or a fixed string when it is cancelled.
         */
        @Override
        protected String doInBackground(Void... voids) {
            DocumentFile rootSdcardDir = DocumentFile.fromTreeUri(getApplicationContext(), uriPermissionList.get(0).getUri());
            Log.d(TAG, "doInBackground: sdCardDir: " + rootSdcardDir.getUri());
            DocumentFile wikidueboxDir = rootSdcardDir.findFile(wikidueboxDirName);
            Log.d(TAG, "doInBackground: wikidueboxDir: " + wikidueboxDir.getUri());

            // The icon and intro folders are created in the storage tree when they are missing, so
            // later findFile and createFile calls have a parent.
            DocumentFile sdIconDir = wikidueboxDir.findFile(ServiceConstants.ICON_FOLDER);
            if (sdIconDir == null) {
                sdIconDir = wikidueboxDir.createDirectory(ServiceConstants.ICON_FOLDER);
            }

            DocumentFile sdIntroDir = wikidueboxDir.findFile(ServiceConstants.INTRO_VIDEO_FOLDER);
            if (sdIntroDir == null) {
                sdIntroDir = wikidueboxDir.createDirectory(ServiceConstants.INTRO_VIDEO_FOLDER);
            }
            try {
                // Any exception in the icon or intro phase jumps to the catches below. The course
                // phase then still runs as long as cloudRootDir was set.
                account = CloudStorageAccount.parse(ServiceConfig.getInstance().getAzureConnectString());
                fileClient = account.createCloudFileClient();   //Create a reference to the file client.
                share = fileClient.getShareReference(wikidueboxDirName);
                if (share.exists()) {
                    //create a reference to root
                    cloudRootDir = share.getRootDirectoryReference();
                    CloudFileDirectory cloudIconDir = cloudRootDir.getDirectoryReference(ServiceConstants.ICON_FOLDER);
                    Iterable<ListFileItem> iconFileItems = cloudIconDir.listFilesAndDirectories();
                    Iterator<ListFileItem> iter = iconFileItems.iterator();
                    while (iter.hasNext()) {

                        // A listed item path has the form "/share/icon/name", which splits into
                        // ["", share, icon, name], so index 3 is the file name.
                        String[] iconPath = iter.next().getUri().getPath().split("/");
                        int length = iconPath.length;
                        String iconFile;
                        // A path with three or fewer segments has no file name, so a fixed icon
                        // name is used as a fallback.
                        if (length > 3) {
                            iconFile = iconPath[3];
                        } else {
                            iconFile = "car.png";
                        }

                        if (!isCancelled()) {
                            Log.d(TAG, "ListFileItem icon : " + iconFile);
                            sbMsg = new StringBuilder();
                            sbMsg.append("\n").append(getString(R.string.updating)).append(": ").append(iconFile).append(" ...");
                            publishProgress(sbMsg.toString());

                            // Icons are always downloaded again and overwritten with "wt", without
                            // an MD5 check.
                            DocumentFile dfIconFile = sdIconDir.findFile(iconFile);
                            if (dfIconFile == null) {
                                dfIconFile = sdIconDir.createFile("", iconFile);
                            }
                            // 獲取檔案 ouput stream
                            try (OutputStream osIcon = getContentResolver().openOutputStream(dfIconFile.getUri(), "wt")) {
                                CloudFile cloudIconFile = cloudIconDir.getFileReference(iconFile);
                                if (cloudIconFile.exists()) {
                                    cloudIconFile.download(osIcon);
                                    osIcon.flush();
                                }
                            }
                        } else {

                            return "取消" + iconFile;
                        }

                    }//end while

                    String introVideoMD5 = "";
                    String introVideoFileName = ServiceConstants.getWikidueIntroVideoName();
                    // Uses the same selection rule as playIntroductionVideo, so the last language
                    // match wins and the checked file is the one that will be played.
                    for (IntroFile introFile : introFilesAry) {
                        if (ServiceConstants.getSystemSetLanguage().equals(introFile.getLanguage())
                                && isPlainFileName(introFile.getFilename())) {
                            introVideoMD5 = introFile.getMd5();
                            introVideoFileName = introFile.getFilename();
                            Log.d(TAG, "check intro video: " + introFile.getFilename() + "/" + introFile.getMd5() + "/" + introFile.getLanguage());
                        }
                    }
                    // The check reads through the filesystem path, while the download goes through
                    // the document tree, so both must point to the same folder.
                    File videoFile = new File(ServiceConstants.getWikidueIntroVideoDir(getApplicationContext()) + introVideoFileName);
                    boolean isDownload = false;
                    // 如果檔案存在且 MD5 比對正確, 就表示 NOT 要 download
                    MessageDigest outputMD5 = MessageDigest.getInstance("MD5");
                    // A missing file always triggers a download, and an existing file is
                    // downloaded again only if its MD5 differs from the XML value.
                    if (!videoFile.exists()) {
                        isDownload = true;
                    } else {
                        InputStream fileInputStream = new FileInputStream(videoFile);
                        byte[] fileBuffer = new byte[1024 * 1024];
                        int length = -1;
                        // Hashes in 1 MiB chunks, so large videos are never fully loaded into
                        // memory.
                        while ((length = fileInputStream.read(fileBuffer)) != -1) {
                            outputMD5.update(fileBuffer, 0, length);
                        }
                        fileInputStream.close();
                        byte[] bytesMD5 = outputMD5.digest();
                        BigInteger bigInt = new BigInteger(1, bytesMD5);
                        // BigInteger drops leading zeros, so the hex string is left-padded to 32
                        // characters. For example, a digest starting with byte 0x0a gives "a…"
                        // with 31 digits, which becomes "0a…" so that it matches the XML form.
                        String finalMD5 = String.format("%32s", bigInt.toString(16)).replace(' ', '0');
                        Log.d(TAG, "outputMD5: " + finalMD5 + ", videoMD5: " + introVideoMD5);
                        // The comparison is case-sensitive against lowercase hex from
                        // toString(16), so the XML must use lowercase MD5s.
                        if (!finalMD5.equals(introVideoMD5)) {
                            isDownload = true;
                        }
                    }
                    if (isDownload) {
                        if (!isCancelled()) {
                            Log.d(TAG, "intro Video File is not match MD5 or not exist: " + introVideoFileName + " to download ....");
                            sbMsg = new StringBuilder();
                            sbMsg.append("\n").append(getString(R.string.updating)).append(": ").append(introVideoFileName).append(" ...");
                            publishProgress(sbMsg.toString());
                            CloudFileDirectory cloudIntroDir = cloudRootDir.getDirectoryReference(ServiceConstants.INTRO_VIDEO_FOLDER);

                            // Reuses the existing document when there is one, and the "wt" mode
                            // below truncates it before the new bytes are written.
                            DocumentFile dfIntroFile = sdIntroDir.findFile(introVideoFileName);
                            if (dfIntroFile == null) {
                                dfIntroFile = sdIntroDir.createFile("", introVideoFileName);
                            }
                            // 獲取檔案 ouput stream
                            try (OutputStream osIntroVideo = getContentResolver().openOutputStream(dfIntroFile.getUri(), "wt")) {
                                CloudFile cloudIntroVideoFile = cloudIntroDir.getFileReference(introVideoFileName);
                                if (cloudIntroVideoFile.exists()) {
                                    cloudIntroVideoFile.download(osIntroVideo);
                                    osIntroVideo.flush();
                                }
                            }

                        } else {
                            return "取消";
                        }
                    }else{
                        Log.d(TAG, "intro video MD5 is match and latest.");
                    }

                }
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // A null root means the share was missing or the connection failed before the root
            // reference was taken, so there is nothing to sync.
            if (cloudRootDir == null) {
                return getString(R.string.can_not_get_course_data);
            }
            // A course counts as purchased when its permission value equals one of the
            // ";"-separated tokens saved at login. For example, tokens "A;C" keep courses with
            // permission A and C.
            ArrayList<CourseProfile> purchaseCoursesList = new ArrayList<>();
            String strLoginAuth = SharedPreferencesUtils.getString(Launcher.this, ServiceConstants.LOGIN_COURSES_AUTH);
            String[] loginAuth = strLoginAuth.split(";");
            for (CourseProfile course : courseProfilesAry) {
                String authVal = course.getCourse_permission();
                for (int j = 0; j < loginAuth.length; j++) {
                    if (authVal.equals(loginAuth[j])) {
                        purchaseCoursesList.add(course);
                    }
                }
            }


            // Local layout is course root folder named by the permission value, then a sub-course
            // folder named by file_path, and inside that the playlist and the content files. The
            // cloud share uses the same nesting.
            for (int i = 0; i < purchaseCoursesList.size(); i++) {
                // 根目錄為權限號碼
                String rootFolderName = purchaseCoursesList.get(i).getCourse_permission();
                String courseName = purchaseCoursesList.get(i).getCourse_name();
                LogUtils.d(TAG, "課程資料: " + rootFolderName);
                // Permission values and file paths become folder names, so any value that is not a
                // bare name is skipped instead of being created as a nested or parent path.
                if (!isPlainFileName(rootFolderName)) {
                    continue;
                }

                DocumentFile currentCourseDir = wikidueboxDir.findFile(rootFolderName);
                if (currentCourseDir == null) {
                    currentCourseDir = wikidueboxDir.createDirectory(rootFolderName);
                }

                List<CourseFile> subCoursesInCourse = purchaseCoursesList.get(i).getCourseFiles();
                // Each sub-course is handled on its own, and an exception in one playlist only
                // ends the processing of that sub-course.
                for (int j = 0; j < subCoursesInCourse.size(); j++) {
                    // 子根目錄為課程號碼
                    String fileName = subCoursesInCourse.get(j).getFile_path();
                    if (!isPlainFileName(fileName)) {
                        continue;
                    }

                    DocumentFile dfSubCourse = currentCourseDir.findFile(fileName);
                    if (dfSubCourse == null) {
                        dfSubCourse = currentCourseDir.createDirectory(fileName);
                    }

                    if (dfSubCourse != null) {

                        // The playlist is always downloaded again, so the MD5 list below reflects
                        // the current cloud state before any content is checked.
                        DocumentFile playlist = dfSubCourse.findFile("playlist");
                        if (playlist == null) {
                            playlist = dfSubCourse.createFile("application/xml", "playlist");
                        }
                        try (OutputStream os = getContentResolver().openOutputStream(playlist.getUri(), "wt")) {

                            Log.d(TAG, "download... playlist = " + playlist.getUri().toString());
                            CloudFileDirectory cloudSubCourseFileDir = cloudRootDir.getDirectoryReference(rootFolderName)
                                    .getDirectoryReference(fileName);
                            CloudFile cloudFilePlaylist = cloudSubCourseFileDir.getFileReference("playlist");
                            if (cloudFilePlaylist.exists()) {
                                cloudFilePlaylist.download(os);
                                os.flush();
                            } else {
                                Log.d(TAG, "cloudFilePlaylist: cant not find: " + cloudFilePlaylist.getName());
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        } catch (StorageException e) {
                            e.printStackTrace();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                    LogUtils.d(TAG, rootFolderName + "子課程: " + purchaseCoursesList.get(i).getCourseFiles().get(j).getFile_desc());
                    // The playlist is read back from the filesystem path with PLAYLIST_XML as its
                    // name, while the document above is named "playlist", so the constant has to
                    // resolve to that same name.
                    String playlistPath = ServiceConstants.getSDCardCourseRootPath(getApplicationContext()) +
                            rootFolderName + File.separator + purchaseCoursesList.get(i).getCourseFiles().get(j).getFile_path() +
                            File.separator + ServiceConstants.PLAYLIST_XML;
                    File playlistFile = new File(playlistPath);

                    // 如果檔案存在且 MD5 比對正確, 就表示 NOT 要 download
                    if (playlistFile.exists()) {
                        LogUtils.d(TAG, "check playlist FilePath =" + playlistPath);
                        try {

                            // Playlists are stored encrypted. They are decrypted into a stream,
                            // parsed, and the stream is closed before the entries are used.
                            InputStream in = AESUtils.decryptFileToInputStream(playlistFile);
                            WiKidueFile[] courseFilePlayList = getPlayList(in);
                            in.close();
                            if (courseFilePlayList != null) {
                                if (courseFilePlayList.length > 0) {
                                    // Entries with unsafe names are skipped before they are
                                    // counted, so completeFilesCounts only includes names that can
                                    // actually be stored.
                                    for (WiKidueFile downloadFile : courseFilePlayList) {
                                        if (!isPlainFileName(downloadFile.getFile_name())) {
                                            continue;
                                        }

                                        // Cancellation is checked once per entry, before hashing,
                                        // so a cancel takes effect at the next entry and not
                                        // during a running download.
                                        if (!isCancelled()) {
                                            completeFilesCounts++;
                                            sbMsg = new StringBuilder();
                                            sbMsg.append(getString(R.string.course_content)).append(courseName).append(",\n");
                                            sbMsg.append(purchaseCoursesList.get(i).getCourseFiles().get(j).getFile_desc());
                                            sbMsg.append(" : ").append(downloadFile.getFile_name()).append(", ");
                                            sbMsg.append(getString(R.string.checking)).append(" ...");
                                            sbMsg.append("\n(" + getString(R.string.file) + completeFilesCounts + " )");
                                            publishProgress(sbMsg.toString());
                                        } else {
                                            return "取消";
                                        }


                                        // A fresh digest is used per entry, because digest()
                                        // resets state and reusing one across files would mix
                                        // hashes.
                                        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                                        String downloadFilePath = ServiceConstants.getSDCardCourseRootPath(getApplicationContext())
                                                + rootFolderName + File.separator + purchaseCoursesList.get(i).getCourseFiles().get(j).getFile_path()
                                                + File.separator + downloadFile.getFile_name();
                                        File downLoadFileCheck = new File(downloadFilePath);
                                        boolean isFileExist = false;
                                        if (downLoadFileCheck.exists()) {
                                            FileInputStream fis = new FileInputStream(downLoadFileCheck);
                                            byte[] buffer = new byte[1024 * 1024];
                                            int count = -1;
                                            while ((count = fis.read(buffer)) != -1) {
                                                md5Digest.update(buffer, 0, count);
                                            }
                                            fis.close();

                                            byte[] bytesMD5 = md5Digest.digest();
                                            BigInteger bigInt = new BigInteger(1, bytesMD5);
                                            String finalMD5 = String.format("%32s", bigInt.toString(16)).replace(' ', '0');
                                            // Padding and comparison follow the intro video check.
                                            // A match skips the download and publishes a completed
                                            // message.
                                            if (finalMD5.equals(downloadFile.getFile_md5())) {
                                                isFileExist = true;
                                                Log.d(TAG, downloadFile.getFile_name() + " is match, MD5 = " + finalMD5);
                                                sbMsg = new StringBuilder();
                                                sbMsg.append(getString(R.string.course_content)).append(courseName).append(",\n");
                                                sbMsg.append(purchaseCoursesList.get(i).getCourseFiles().get(j).getFile_desc());
                                                sbMsg.append(" : ").append(downloadFile.getFile_name()).append(", ");
                                                sbMsg.append(getString(R.string.completion)).append(" ...");
                                                sbMsg.append("\n(" + getString(R.string.file) + completeFilesCounts + " )");
                                                publishProgress(sbMsg.toString());
                                            } else {
                                                Log.d(TAG, downloadFile.getFile_name() + " , MD5 NOT MATCH = " + finalMD5 + " / " + downloadFile.getFile_md5()
                                                        + ", add file to download list task");
                                            }
                                        } else {
                                            Log.d(TAG, "Not find " + downloadFile.getFile_name() + ", add file to download list task");
                                        }

                                        if (!isFileExist) {
                                            Log.d(TAG, "AsyncTask download downloadFile = " + downloadFile.getFile_name());
                                            // Looks up the sub-course folder again by file_path.
                                            // If it cannot be found, the entry is left without a
                                            // download.
                                            DocumentFile dfCourseFilePath = currentCourseDir.findFile(purchaseCoursesList.get(i).getCourseFiles().get(j).getFile_path());

                                            if (dfCourseFilePath != null) {

                                                DocumentFile contentFile = dfCourseFilePath.findFile(downloadFile.getFile_name());
                                                if (contentFile == null) {
                                                    contentFile = dfCourseFilePath.createFile("", downloadFile.getFile_name());
                                                }
                                                // Truncates and rewrites the content file. The
                                                // download counter goes up as soon as the stream
                                                // opens, even if the cloud file turns out to be
                                                // missing.
                                                try (OutputStream os = getContentResolver().openOutputStream(contentFile.getUri(), "wt")) {
                                                    Log.d(TAG, "download... contentFile = " + contentFile.getUri().toString());
                                                    downloadedFilesCounts++;
                                                    sbMsg = new StringBuilder();
                                                    sbMsg.append(getString(R.string.course_content)).append(courseName).append(",\n");
                                                    sbMsg.append(purchaseCoursesList.get(i).getCourseFiles().get(j).getFile_desc());
                                                    sbMsg.append(" : ").append(downloadFile.getFile_name()).append(", ");
                                                    sbMsg.append(getString(R.string.downloading)).append(" ...");
                                                    sbMsg.append("\n(" + getString(R.string.file) + completeFilesCounts + " )");
                                                    publishProgress(sbMsg.toString());

                                                    CloudFileDirectory cloudSubCourseFileDir = cloudRootDir.getDirectoryReference(rootFolderName)
                                                            .getDirectoryReference(purchaseCoursesList.get(i).getCourseFiles().get(j).getFile_path());
                                                    CloudFile cloudFile = cloudSubCourseFileDir.getFileReference(downloadFile.getFile_name());
                                                    if (cloudFile.exists()) {
                                                        FileProperties cloudFilePro = cloudFile.getProperties();
                                                        // The size is cast to int and reported in KB with
                                                        // integer division. For example, 5,242,880 bytes are
                                                        // logged as 5120 KB under code 22.
                                                        int cloudFileSize = (int) cloudFilePro.getLength();
                                                        String logString = "Download File, " + downloadFile.getFile_name() + ", " + cloudFileSize/ 1024 + " KB";
                                                        wikidueSystemLog.syncUserLogToServer(22, logString);
                                                        cloudFile.download(os);
                                                        os.flush();
                                                    } else {
                                                        Log.d(TAG, "cloudFile: cant not find: " + cloudFile.getName());
                                                    }
                                                } catch (URISyntaxException e) {
                                                    e.printStackTrace();
                                                } catch (StorageException e) {
                                                    e.printStackTrace();
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                    }//end for
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while decrypting, parsing or hashing a playlist ends the
                            // work on that sub-course's entries, and the loop moves on to the next
                            // sub-course.
                            e.printStackTrace();
                        }
                    } else {
                        LogUtils.d(TAG, "None =" + playlistPath);
                    }

                }//end for
            }

            // The result is the number of checked entries, matched or downloaded, which
            // onPostExecute extends with the download count.
            return "" + completeFilesCounts;
        }

        /**
         * Runs on the UI thread and shows the latest message from doInBackground in the shared
         * dialog.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
            Log.d(TAG, "onProgressUpdate: dialog msg = " + values[0]);
            super.onProgressUpdate(values);
        }

        /**
         * Only reached when the task was not cancelled. It closes the progress dialog, builds a
         * summary with the checked and downloaded counts and the elapsed time, shows it, and syncs
         * it with code 20.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Toast.makeText(Launcher.this, s, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();

            // Elapsed seconds are formatted as mm:ss with zero padding. For example, 125 s gives
            // "02:05". Minutes are not capped, so 6000 s gives "100:00".
            long spendTime = (System.currentTimeMillis() - startTime) / 1000;
            int min = (int) spendTime / 60;
            int second = (int) spendTime % 60;
            String formatMin, formatSec, msgSpendTime;
            formatMin = min < 10 ? "0" + min : "" + min;
            formatSec = second < 10 ? "0" + second : "" + second;
            msgSpendTime = formatMin + ":" + formatSec;

            // s already holds the checked count or an error string, and the download count is
            // appended after it.
            s += " (" + getString(R.string.download) + ":" + downloadedFilesCounts + ") ";

            sbMsg = new StringBuilder(getString(R.string.check_update_process_completed));
            sbMsg.append(" - ").append(s).append(getString(R.string.file_spend_time)).append(msgSpendTime);
            new AlertDialog.Builder(Launcher.this).setIcon(R.mipmap.icon).setTitle(R.string.upgrade_block)
                    .setMessage(sbMsg.toString()).setPositiveButton(R.string.confirm, null).show();
            String note = "Content Update, Check and update completed, Duration: " + msgSpendTime + " ,Files:" + s;
            wikidueSystemLog.syncUserLogToServer(20, note);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            Log.d(TAG, "onCancelled: s ==" + s);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d(TAG, "onCancelled: isCancelled ==" + isCancelled());
        }
    }

    /**
     * Downloads the named APK from the share's system folder into an app cache directory and
     * starts the installer. A cancel button stops the task before installation.
     */
    class ApkUpgradeFromCloudAsyncTask extends AsyncTask<String, String, String> {

        private String downloadFileName, fileNamePath;
        private String shareName = ServiceConstants.WIKIDUEBOX_FOLDER_NAME;
        /**
         * Cloud folder that holds the versioned APK files.
         */
        private String downloadDir = "system";
        /**
         * Becomes true only after downloadToFile returns without a cancel. Every exception path
         * leaves it false, and onPostExecute uses it to choose between install and failure.
         */
        private boolean isDownloaded = false;

        /**
         * Replaces the shared outer dialog with an indeterminate one. Its cancel button calls
         * cancel(true) directly, without a confirmation step.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Launcher.this);
            progressDialog.setIcon(R.mipmap.icon);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setProgressPercentFormat(null);
            progressDialog.setTitle(getString(R.string.system_app_update));
            progressDialog.setMessage(getString(R.string.system_downloading));

            progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel(true);
                            Toast.makeText(Launcher.this, getString(R.string.cancel)
                                    + getString(R.string.system_app_update), Toast.LENGTH_SHORT).show();
                        }
                    });

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            downloadFileName = sUrl[0];

            // On API 24 and later the APK goes to the internal cache, which installApk serves
            // through the FileProvider. Older versions use the external cache so that the
            // installer can read the file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                fileNamePath = getCacheDir().getAbsolutePath() + File.separator + downloadFileName;
            } else {
                fileNamePath = getExternalCacheDir().getAbsolutePath() + File.separator + downloadFileName;
            }
            try {
                CloudStorageAccount account = CloudStorageAccount.parse(ServiceConfig.getInstance().getAzureConnectString());
                CloudFileClient fileClient = account.createCloudFileClient();
                CloudFileShare share = fileClient.getShareReference(shareName);
                if (share.exists()) {
                    CloudFileDirectory cloudRootDir = share.getRootDirectoryReference();
                    CloudFileDirectory fileDir = cloudRootDir.getDirectoryReference(downloadDir);
                    CloudFile cloudFile = fileDir.getFileReference(downloadFileName);

                    if (cloudFile.exists()) {
                        FileProperties cloudFilePro = cloudFile.getProperties();
                        int cloudFileSize = (int) cloudFilePro.getLength();
                        // Integer division, so 15,728,640 bytes are shown as 15 MB, and anything
                        // under 1 MB is shown as 0 MB.
                        Log.d(TAG, "doInBackground: file.downloadToFile size=" + cloudFileSize / 1024 / 1024 + "MB" + " - " + downloadFileName);
                        publishProgress(getString(R.string.system_downloading) + "(" + cloudFileSize / 1024 / 1024 + "MB)");
                        String logString = "APK Download, " + downloadFileName + ", " + cloudFileSize/ 1024 + " KB";
                        wikidueSystemLog.syncUserLogToServer(21, logString);
                        // The whole file is downloaded in one blocking call, and isCancelled is
                        // only checked after it returns. The cancel result string is delivered to
                        // onCancelled, not to onPostExecute.
                        cloudFile.downloadToFile(fileNamePath);
                        if (isCancelled()) {
                            isDownloaded = false;
                            return "取消:" + downloadFileName;
                        }

                        isDownloaded = true;
                    } else {
                        isDownloaded = false;
                        LogUtils.d(TAG, downloadFileName + "is not exist in storage server .");
                    }

                } else {
                    isDownloaded = false;
                    LogUtils.d(TAG, shareName + "is not exist.");
                }

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // null is returned on both success and failure, so the outcome is carried only by
            // isDownloaded.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(values[0]);
        }

        /**
         * Installs the APK when the download finished, otherwise it shows a failure toast. The
         * dialog is dismissed in either case.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isDownloaded) {

                PackageManager pm = getPackageManager();
                // The archive info is used only for logging, the event log and the success toast.
                // installApk runs even when it is null.
                PackageInfo info = pm.getPackageArchiveInfo(fileNamePath, 0);
                if (info != null) {
                    // 获取APK的版本啊信息
                    int versionCode = info.versionCode;
                    String versionName = info.versionName; // 版本名
                    Log.d(TAG, "onPostExecute: APK 下載完成..." + "VersionCode : " + versionCode + ", VersionName : " + versionName);
                    Log.d(TAG, "onPostExecute: APK =" + fileNamePath);
                    wikidueSystemLog.writeEventLog(loginUserName, getString(R.string.system_app_update), "");
                    Toast.makeText(Launcher.this, R.string.system_app_download_success, Toast.LENGTH_LONG).show();
                }
                installApk(new File(fileNamePath));
            } else {
                LogUtils.d(TAG, "App Upgrade Not Success!!!");
                Toast.makeText(Launcher.this, R.string.system_update_failure, Toast.LENGTH_LONG).show();
            }

            progressDialog.dismiss();
        }

        /**
         * Called instead of onPostExecute after cancel. The installer is not started and the
         * dialog was already dismissed by the button click.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            Log.d(TAG, "onCancelled: " + s);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d(TAG, "App Upgrade process cancelled ...");
        }
    }

    /**
     * True only when there is an active network that reports both connected and available. There
     * is no check that a remote host can actually be reached.
     */
    private boolean isAvailableInternet() {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {

            LogUtils.d(TAG, networkInfo.getState().toString());
            LogUtils.d(TAG, networkInfo.getTypeName());
            LogUtils.d(TAG, String.valueOf(networkInfo.isConnected()));

            if (networkInfo.isAvailable()) {
                result = true;
            }
        }
        return result;
    }
}
