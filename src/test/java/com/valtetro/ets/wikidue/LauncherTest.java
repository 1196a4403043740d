/*
 * Drives the home activity, checking D-pad movement over its seven tiles, the screen or action
 * each tile opens, logging out by tile or by back key, and the introduction tile. selected asserts
 * that at most one tile is selected and returns its id. startedClass takes the next started
 * intent's class name. loggedOutOnServer polls the API log for the logout entry sent with the test
 * token.
 */
package com.valtetro.ets.wikidue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.valtetro.ets.wikidue.authorization.AuthorizationActivity;
import com.valtetro.ets.wikidue.course.CourseCategoryActivity;
import com.valtetro.ets.wikidue.course.CourseVideoPlayerActivity;
import com.valtetro.ets.wikidue.login.LoginActivity;
import com.valtetro.ets.wikidue.system.SystemInfoActivity;
import com.valtetro.ets.wikidue.system.WikidueSystemLog;
import com.valtetro.ets.wikidue.utility.ServiceConstants;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LauncherTest extends HomeTestBase {
    /**
     * The seven tiles that selected scans, in no navigation order.
     */
    private static final int[] TILES = {R.id.teacher_box, R.id.authorization_box, R.id.upgrade_box,
            R.id.introduction_box, R.id.login_box, R.id.system_box, R.id.setting_box};

    /** The one selected tile (fails when none or several are). */
    private static int selected(Launcher launcher) {
        // 0 stands for no selected tile, since resource ids are never 0.
        int found = 0;
        for (int id : TILES) {
            if (launcher.findViewById(id).isSelected()) {
                // Fails as soon as a second selected tile is found after one was recorded.
                assertEquals("two tiles selected", 0, found);
                found = id;
            }
        }
        return found;
    }

    private static String startedClass(Launcher launcher) {
        return nextStarted(launcher).getComponent().getClassName();
    }

    private boolean loggedOutOnServer() {
        return host.api.getUserLogs().stream().anyMatch(log -> log.code == 0 && log.token.equals("token")
                && log.content.equals(app.getString(R.string.system_logout)));
    }

    @Test
    public void dPadMovesBetweenTheSevenTilesAndCentreClicks() {
        Launcher launcher = openHome();
        assertEquals(R.id.teacher_box, selected(launcher));
        // Each pair is a key and the tile expected after it, starting from teacher_box. RIGHT from
        // login_box wraps to teacher_box and LEFT returns, and the walk ends on system_box for the
        // CENTER press.
        int[][] moves = {
                {KeyEvent.KEYCODE_DPAD_RIGHT, R.id.authorization_box}, {KeyEvent.KEYCODE_DPAD_DOWN, R.id.upgrade_box},
                {KeyEvent.KEYCODE_DPAD_RIGHT, R.id.introduction_box}, {KeyEvent.KEYCODE_DPAD_DOWN, R.id.setting_box},
                {KeyEvent.KEYCODE_DPAD_UP, R.id.system_box}, {KeyEvent.KEYCODE_DPAD_UP, R.id.login_box},
                {KeyEvent.KEYCODE_DPAD_RIGHT, R.id.teacher_box}, {KeyEvent.KEYCODE_DPAD_LEFT, R.id.login_box},
                {KeyEvent.KEYCODE_DPAD_DOWN, R.id.system_box}};
        for (int[] move : moves) {
            key(launcher, move[0]);
            assertEquals(move[1], selected(launcher));
        }
        // CENTER opens the selected tile, here the system tile.
        key(launcher, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(SystemInfoActivity.class.getName(), startedClass(launcher));
    }

    @Test
    public void tilesOpenTheirScreens() {
        Launcher launcher = openHome();
        launcher.findViewById(R.id.teacher_box).performClick();
        assertEquals(CourseCategoryActivity.class.getName(), startedClass(launcher));
        launcher.findViewById(R.id.authorization_box).performClick();
        assertEquals(AuthorizationActivity.class.getName(), startedClass(launcher));
        launcher.findViewById(R.id.system_box).performClick();
        assertEquals(SystemInfoActivity.class.getName(), startedClass(launcher));
        launcher.findViewById(R.id.setting_box).performClick();
        // The settings tile starts the platform settings action rather than an app activity, moves
        // the selection to itself and leaves home running.
        assertEquals(Settings.ACTION_SETTINGS, nextStarted(launcher).getAction());
        assertEquals(R.id.setting_box, selected(launcher));
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void logOutTileReturnsToSignInAndLogsTheEvent() {
        Launcher launcher = openHome();
        launcher.findViewById(R.id.login_box).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(launcher));
        assertTrue(launcher.isFinishing());
        // The last row of the local history log holds the account name and the logout string.
        List<String[]> rows = WikidueSystemLog.getInstance(app).getHistoryLog();
        assertEquals("teacher01", rows.get(rows.size() - 1)[0]);
        assertEquals(app.getString(R.string.system_logout), rows.get(rows.size() - 1)[1]);
        // The server entry is sent asynchronously, so it is polled for.
        waitFor(this::loggedOutOnServer);
    }

    @Test
    public void backAsksToLogOut() {
        Launcher launcher = openHome();
        key(launcher, KeyEvent.KEYCODE_BACK);
        AlertDialog ask = latestDialog();
        assertEquals(app.getString(R.string.logout_confirmation), dialogMessage(ask));
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(launcher.isFinishing());
        assertEquals(0, selected(launcher));                 // back cleared the selection,
        key(launcher, KeyEvent.KEYCODE_DPAD_LEFT);            // a D-pad key brings it back
        assertEquals(R.id.teacher_box, selected(launcher));

        key(launcher, KeyEvent.KEYCODE_BACK);
        // Confirming the back-key prompt logs out just as the tile does.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), startedClass(launcher));
        assertTrue(launcher.isFinishing());
        waitFor(this::loggedOutOnServer);
    }

    @Test
    public void introductionPlaysTheCardsEncryptedVideoOrSaysItIsMissing() throws IOException {
        File share = new File("stubs/share/wikiduebox");
        File video = card("introduction_video/introduction_en-US.mp4");
        card("introduction_video").mkdirs();
        // course.xml is present but the video is not yet, so the first tap reports the file as
        // missing.
        Files.copy(new File(share, "course.xml").toPath(), card("course.xml").toPath());
        Launcher launcher = openHome();

        launcher.findViewById(R.id.introduction_box).performClick();
        // Compared with the literal text shown, not with a string resource.
        assertEquals("未找到檔案，請執行內容更新，謝謝", dialogMessage(latestDialog()));

        Files.copy(new File(share, "introduction_video/introduction_en-US.mp4").toPath(), video.toPath());
        launcher.findViewById(R.id.introduction_box).performClick();
        Intent play = nextStarted(launcher);
        assertEquals(CourseVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the card path of the video and the encryptedFile flag set to true.
        assertEquals(video.getPath(), play.getStringExtra(ServiceConstants.FILE_PATH));
        assertTrue(play.getBooleanExtra("encryptedFile", false));
    }
}
