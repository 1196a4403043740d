/*
 * Drives the sign-in screen against a local stub API server and a stub SD card. It covers a
 * successful sign-in, the first-run choice of card folder, the input checks, server refusals, an
 * offline server and the close prompt. Most tests start through open(), which picks the card and
 * waits until the activity's private isOnline flag turns true, since sign-in results depend on
 * that check being done. Outcomes are read from the hint text, dialogs, started intents, shared
 * preferences and the server's user log.
 */
package com.valtetro.ets.wikidue.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.valtetro.ets.wikidue.AppTestBase;
import com.valtetro.ets.wikidue.Launcher;
import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.system.WikidueSystemLog;
import com.valtetro.ets.wikidue.utility.ServiceConstants;
import com.valtetro.ets.wikidue.utility.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

import stubs.ApiServer;
import stubs.SdCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /**
     * Waits for the reachability check to finish; tests that need a first-run or offline state
     * build the activity themselves.
     */
    private LoginActivity open() {
        pickSdCard();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> online(activity));
        return activity;
    }

    private static boolean online(LoginActivity activity) {
        try {
            // isOnline is private, so it is read by reflection, and a renamed or missing field
            // becomes an AssertionError.
            Field field = LoginActivity.class.getDeclaredField("isOnline");
            field.setAccessible(true);
            return field.getBoolean(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void signIn(LoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.activity_login_account_edittext)).setText(account);
        ((EditText) activity.findViewById(R.id.activity_login_password_edittext)).setText(password);
        // The click starts the checks, so both fields must be set before it.
        activity.findViewById(R.id.activity_login_login_button_framelayout).performClick();
    }

    private static String hint(LoginActivity activity) {
        return ((TextView) activity.findViewById(R.id.activity_login_login_hint_wikiduetextivew)).getText().toString();
    }

    private int lastLogCode() {
        List<ApiServer.UserLogEntry> logs = host.api.getUserLogs();
        // Returns the code of the newest entry the stub server received; 1 is expected after a
        // successful sign-in.
        return logs.get(logs.size() - 1).code;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets the work the click posted run before the test reads the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInStoresTheAccountDownloadsCourseXmlAndOpensHome() {
        LoginActivity activity = open();
        signIn(activity, "teacher01", "pass1234");
        // Waits until sign-in finishes the activity, the point at which the home intent has been
        // started.
        waitFor(() -> activity.isFinishing());

        Intent home = nextStarted(activity);
        assertEquals(Launcher.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(ServiceConstants.LOGIN_AUTH_OK, false));
        assertEquals("teacher01", SharedPreferencesUtils.getString(app, ServiceConstants.LOGIN_USER_NAME));
        // The password is stored as an empty string, while the name and a non-empty token are
        // kept.
        assertEquals("", SharedPreferencesUtils.getString(app, ServiceConstants.LOGIN_PASSWORD));
        assertTrue(SharedPreferencesUtils.getString(app, ServiceConstants.LOGIN_USER_TOKEN).length() > 0);
        // A non-empty course.xml on the card shows the download completed before the screen
        // finished.
        assertTrue(card(ServiceConstants.COURSE_XML).length() > 0);
        List<String[]> rows = WikidueSystemLog.getInstance(app).getHistoryLog();
        assertEquals(app.getString(R.string.system_login), rows.get(rows.size() - 1)[1]);
        // The user log can reach the server after the finish, so its code is polled rather than
        // read once.
        waitFor(() -> lastLogCode() == 1);
    }

    @Test
    public void firstRunAsksForTheSdCardFolderAndPersistsIt() {
        // Built without pickSdCard, so no card folder is stored and the activity asks for one.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog ask = latestDialog();
        assertEquals(app.getString(R.string.msg_set_sdcard_uripermission), dialogMessage(ask));
        click(ask, DialogInterface.BUTTON_POSITIVE);

        // Request code 200 is the folder-picker request that the answer below is matched to.
        assertEquals(200, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Answers that request with the stub card's tree URI, which the activity persists and
        // turns into the stored root path.
        SdCard.answerFolderPicker(activity);
        assertEquals(SdCard.getTreeUri(), app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertEquals(ServiceConstants.getSDCardCourseRootPath(app),
                SharedPreferencesUtils.getString(app, ServiceConstants.SDCARD_ROOT));
    }

    /** Checks made on the box before the account goes to the server. */
    @Test
    public void blankOverLongFieldsAndAChangedCardAreRefused() {
        LoginActivity activity = open();
        // The blank message is the general error followed by the blank reason in parentheses.
        String blank = app.getString(R.string.login_id_password_error_msg) + "(" + app.getString(R.string.field_blank) + ")";
        String tooLong = app.getString(R.string.login_id_password_length_error_msg);
        signIn(activity, "", "pass1234");
        assertEquals(blank, hint(activity));
        signIn(activity, "teacher01", "");
        assertEquals(blank, hint(activity));
        // 71 and 25 characters are one past the limits of 70 for the account and 24 for the
        // password, the lengths the refusal test sends.
        signIn(activity, "a".repeat(71), "pass1234");
        assertEquals(tooLong, hint(activity));
        signIn(activity, "teacher01", "p".repeat(25));
        assertEquals(tooLong, hint(activity));

        // A stored root that differs from the picked card's makes the card check fail, so valid
        // fields still stop at a dialog and no screen starts.
        SharedPreferencesUtils.setString(app, ServiceConstants.SDCARD_ROOT, "/storage/1111-2222/wikiduebox/");
        signIn(activity, "teacher01", "pass1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.msg_cannot_read_write_sdcard), dialogMessage(latestDialog()));
        assertFalse(activity.isFinishing());
        assertNull(nextStarted(activity));
    }

    @Test
    public void serverRefusalsShowTheirMessageAndStayOnSignIn() {
        LoginActivity activity = open();
        String wrong = app.getString(R.string.login_id_password_error_msg);
        // The status numbers in the trailing comments are what the stub server answers for each
        // account.
        signIn(activity, "teacher01", "wrong");                 // status 1
        waitFor(() -> hint(activity).equals(wrong));
        // Lengths exactly at the limits pass the local checks and reach the server.
        signIn(activity, "a".repeat(70), "p".repeat(24));        // longest allowed, unknown: status 3
        waitFor(() -> hint(activity).equals(wrong));
        signIn(activity, "teacher02", "pass1234");               // bound to another device: status 2
        waitFor(() -> hint(activity).equals(app.getString(R.string.msg_account_device_invalid)));
        assertFalse(activity.isFinishing());
        assertNull(nextStarted(activity));
    }

    @Test
    public void offlineServerShowsTheWifiDialog() {
        pickSdCard();
        // The server is stopped before the activity is built, so the reachability check fails and
        // sign-in shows the offline hint and the wifi dialog.
        host.api.stop();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(activity, "teacher01", "pass1234");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.server_offline_error_msg), hint(activity));
        AlertDialog wifi = latestDialog();
        assertEquals(app.getString(R.string.can_not_internet_set_wifi), dialogMessage(wifi));
        click(wifi, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the system wifi picker while the sign-in screen stays open.
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, nextStarted(activity).getAction());
        assertFalse(activity.isFinishing());
    }

    private static void press(LoginActivity activity, int keyCode) {
        // A full press, down then up, is sent, and idling afterwards lets the close dialog appear.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAsksBeforeClosing() {
        LoginActivity activity = open();
        press(activity, KeyEvent.KEYCODE_BACK);
        AlertDialog close = latestDialog();
        assertEquals(app.getString(R.string.msg_confirm_close), dialogMessage(close));
        assertFalse(activity.isFinishing());
        // Only confirming closes the screen; the back press alone left it open.
        click(close, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
