/*
 * Shows a system status screen with free storage, device network state, whether the service server
 * answers and the app version, plus a tile that opens SystemHistoryActivity and a back button.
 * Each onResume resets the labels to "---" and fills them again, the server label asynchronously
 * from a Retrofit callback. onKeyDown emulates D-pad focus by toggling the selected state of the
 * history tile and the back button, and CENTER clicks whichever is selected. findView must run in
 * onCreate before onResume touches any view field.
 */
package com.valtetro.ets.wikidue.system;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.WiKidueAPI;

import com.valtetro.ets.wikidue.Launcher;
import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.data.UserLog;
import com.valtetro.ets.wikidue.login.LoginActivity;
import com.valtetro.ets.wikidue.ui.WikidueTextView;
import com.valtetro.ets.wikidue.utility.LogUtils;
import com.valtetro.ets.wikidue.utility.ServiceConstants;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SystemInfoActivity extends Activity implements View.OnClickListener
{
    private static final String TAG = SystemInfoActivity.class.getSimpleName();
    /**
     * Log code and text sent with the server check; that call doubles as a reachability probe.
     */
    private static final int SERVER_CHECK_LOG_CODE = 10;
    private static final String SERVER_CHECK_LOG_CONTENT = "Service Server check.";
    private static final String WIKIDUEBOX_MSG = "系統資訊";

    /**
     * Labels filled in onResume; each shows "---" until its value is known.
     */
    private WikidueTextView wiTVStorageFree;

    private WikidueTextView wiTVConnectStatus;

    private WikidueTextView wiTVServiceConnect;

    private FrameLayout historyInfoLayout;

    private RelativeLayout backButtonRelativeLayout;

    private TextView tvSystemVersion;
    private View decorView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
         decorView = getWindow().getDecorView();
        // Immersive flags are applied before super.onCreate, and the listener below reapplies them
        // whenever the full-screen flag is cleared.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
        super.onCreate(savedInstanceState);

        setContentView(R.layout.system_info_list);

        findView();
        backButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "backButtonRelativeLayout onClick");
                SystemInfoActivity.this.finish();
            }

        });
    }
    /**
     * Runs on every return to the screen, so storage, network and server state are measured again
     * each time rather than once.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        //init view
        wiTVConnectStatus.setText("---");
        wiTVServiceConnect.setText("---");
        wiTVStorageFree.setText("---");


        //set Click Listener
        historyInfoLayout.setOnClickListener(this);


        //Init Version TextView
        String versionName = "";

        tvSystemVersion.setText("---");


        try {
            //set Storage
            File sdcardDir = new File(ServiceConstants.getExtendedMemoryPath(getApplicationContext()));
            // Free space is available blocks times block size, computed in long: 1,000,000 blocks
            // of 4096 bytes give 4,096,000,000 bytes, beyond int range. Any failure here, such as
            // an unreadable path, only prints the trace and leaves the label at "---".
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getAvailableBlocks();
            long availableSize = blockCount * blockSize;
            LogUtils.i(TAG, "可用空間 = " + Formatter.formatFileSize(this, availableSize));
            wiTVStorageFree.setText(Formatter.formatFileSize(this, availableSize));

        } catch (Exception e) {
            e.printStackTrace();
        }

        //set Service Connect
        WiKidueAPI.getInstance().userlog(Launcher.loginUserToken,
            SERVER_CHECK_LOG_CODE,
            SERVER_CHECK_LOG_CONTENT).
            enqueue(new Callback<UserLog>() {
                @Override
                public void onResponse(Call<UserLog> call, Response<UserLog> response) {
                // A response without a body, as Retrofit gives for an error status, is routed to
                // onFailure so both cases show the same not-available text.
                if (response.body() == null) {
                    onFailure(call, new Throwable("response code " + response.code()));
                    return;
                }
                // Any parsed body counts as reachable; status is only logged, not checked.
                int status = response.body().getStatus();
                    wiTVServiceConnect.setText(R.string.available);
                LogUtils.d(TAG, "Add log and link Server is OK : status =" + String.valueOf(status));

            }

                @Override
                public void onFailure(Call<UserLog> call, Throwable t) {
                LogUtils.d(TAG, t.getMessage());
                // On failure the service label reuses the internet_not_available string.
                wiTVServiceConnect.setText(R.string.internet_not_available);
            }
        });

        //set Internet Status
        // This reflects only the device's active network, not whether the server answers.
        if(isAvailableInternet()){
            wiTVConnectStatus.setText(R.string.internet_available);
        }else{
            wiTVConnectStatus.setText(R.string.internet_not_available);
        }
        //Get System Version

        try {
            // The version text is the system_version string followed by ": name ( code )", so
            // versionName 1.2 and versionCode 12 give ": 1.2 ( 12 )" after the label, with "Demo
            // Mode   " in front when LoginActivity.isDemoMode is set; if the lookup fails the
            // label stays "---".
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (LoginActivity.isDemoMode) {
                tvSystemVersion.setText("Demo Mode   " + getString(R.string.system_version) +
                        ": " + versionName + " ( " + packageInfo.versionCode + " )");
            } else {
                tvSystemVersion.setText(getString(R.string.system_version) +
                        ": " + versionName + " ( " +packageInfo.versionCode+ " )");
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void findView()
    {
        wiTVConnectStatus = findViewById(R.id.system_connect_status_wikiduetextview);
        wiTVServiceConnect = findViewById(R.id.system_service_connect_wikiduetextview);
        wiTVStorageFree = findViewById(R.id.system_storage_free_wikiduetextview);
        historyInfoLayout = findViewById(R.id.system_history_info_framelayout);
        backButtonRelativeLayout = findViewById(R.id.back_button_layout);
        tvSystemVersion = findViewById(R.id.system_version_textview);
    }

    /**
     * True only when there is an active network that is both connected and available;
     * getActiveNetworkInfo gives null with no active network, which yields false.
     */
    private boolean isAvailableInternet()
    {
        boolean result = false;

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isConnected()){
            LogUtils.d(TAG, activeNetwork.getState().toString());
            LogUtils.d(TAG, activeNetwork.getTypeName());
            LogUtils.d(TAG, String.valueOf(activeNetwork.isConnected()));
            if(activeNetwork.isAvailable()) {result = true;}
        }
         return result;
    }

    @Override
    public void onClick(View v) {
        // Only the history tile is registered with this listener, in onResume.
        if (v.getId() == R.id.system_history_info_framelayout) {
            Intent intent = new Intent(this, SystemHistoryActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Two-item D-pad selection: with nothing selected, any arrow selects the history tile, and
     * each further arrow swaps the selection between the tile and the back button, so RIGHT,
     * RIGHT, RIGHT goes tile, back button, tile. CENTER clicks the selected item.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown keyCode: " + String.valueOf(keyCode));

        if (!isBoxSelected()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                historyInfoLayout.setSelected(true);
                LogUtils.d(TAG, "historyInfoLayout selected");
            }
        } else {
            if (historyInfoLayout.isSelected()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP||keyCode == KeyEvent.KEYCODE_DPAD_DOWN||keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    backButtonRelativeLayout.setSelected(true);
                    historyInfoLayout.setSelected(false);
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // BACK here only clears the selection and returns false without calling super,
                    // so this press skips the default handling; once nothing is selected, BACK
                    // reaches super.
                    historyInfoLayout.setSelected(false);
                    return false;
                } else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    historyInfoLayout.performClick();
                }
            } else if (backButtonRelativeLayout.isSelected()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP||keyCode == KeyEvent.KEYCODE_DPAD_DOWN||keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    backButtonRelativeLayout.setSelected(false);
                    historyInfoLayout.setSelected(true);
                } else if(keyCode == KeyEvent.KEYCODE_BACK){
                    // As for the tile, this BACK press only clears the selection.
                    backButtonRelativeLayout.setSelected(false);
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    backButtonRelativeLayout.performClick();
                }
            }
        }
        // Arrows and CENTER still reach super after the selection change above.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True when either of the two items carries the selected state.
     */
    private boolean isBoxSelected() {
        if (backButtonRelativeLayout.isSelected() || historyInfoLayout.isSelected()) {
            return true;
        } else {
            return false;
        }
    }


}
