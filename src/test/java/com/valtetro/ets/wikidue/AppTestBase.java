/*
 * Base for Robolectric tests that drive the app's activities in a landscape television
 * configuration. Before each test, startHost starts a Host that serves the ApiServer from api()
 * and the default share root. It then mounts a fresh temporary folder as the SD card and grants
 * storage permissions, and stopHost stops whichever host is current afterwards. Subclasses
 * override api() to change what the server grants. The helpers write the preferences a sign-in
 * would leave, open the home activity, and pump the main looper while background work finishes.
 */
package com.valtetro.ets.wikidue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.valtetro.ets.wikidue.utility.ServiceConstants;
import com.valtetro.ets.wikidue.utility.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;
import stubs.FileShareServer;
import stubs.Host;
import stubs.SdCard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test on the host: stand-ins on loopback, the SD card mounted, storage permission granted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public abstract class AppTestBase {
    /**
     * TemporaryFolder gives each test a new directory and deletes it afterwards, so card contents
     * never carry from one test to the next.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Application app;
    /**
     * Reassigned by subclasses that restart the host on another share root; stopHost stops
     * whatever this holds at the end.
     */
    protected Host host;
    protected File sdCard;

    /** An API server that grants the given course permissions to every account: test code only. */
    protected static ApiServer paidApi(String... permissions) throws IOException {
        // Anonymous subclass: only the course auth list differs from the default server.
        return new ApiServer() {
            @Override
            protected List<CourseAuth> courseAuths(String account) {
                List<CourseAuth> auths = new ArrayList<>();
                for (String permission : permissions) {
                    // Each permission whose name ends in "1" gets a fixed dated end time, and any
                    // other gets "forever". So paidApi("wbParrot001") answers with one dated auth.
                    auths.add(new CourseAuth(permission, permission.endsWith("1") ? "2030/12/31 00:00:00" : "forever"));
                }
                return auths;
            }
        };
    }

    /**
     * Called once per test from startHost, so an override takes effect before any activity is
     * opened.
     */
    protected ApiServer api() throws IOException {
        return new ApiServer();
    }

    @Before
    public void startHost() throws IOException {
        app = RuntimeEnvironment.getApplication();
        host = Host.start(api(), FileShareServer.DEFAULT_ROOT);
        sdCard = temp.newFolder("sdcard");
        SdCard.mount(app, sdCard);
        // Granted through the application shadow, so permission checks against the app pass
        // without a runtime request.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** The state the first-run folder picker leaves: the card persisted and its root remembered. */
    protected void pickSdCard() {
        // Takes read and write persistable permission on the card's tree URI, as a picker result
        // would.
        app.getContentResolver().takePersistableUriPermission(SdCard.getTreeUri(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Stored under SDCARD_ROOT as the same path that card() builds file paths from.
        SharedPreferencesUtils.setString(app, ServiceConstants.SDCARD_ROOT, ServiceConstants.getSDCardCourseRootPath(app));
    }

    /** The account and its auths as LoginActivity stores them (";"-separated, paired by position). */
    protected void grant(String auths, String endTimes) {
        // Fixed account and token; LauncherTest finds the server logout entry by matching this
        // token.
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_USER_NAME, "teacher01");
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_USER_TOKEN, "token");
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_COURSES_AUTH, auths);
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_COURSES_END_TIME, endTimes);
    }

    /** Home as sign-in opens it. */
    protected Launcher home() {
        Intent intent = new Intent(app, Launcher.class).putExtra(ServiceConstants.LOGIN_AUTH_OK, true);
        // setup() takes the activity through create, start and resume and makes it visible before
        // it is returned.
        return Robolectric.buildActivity(Launcher.class, intent).setup().get();
    }

    protected File card(String path) {
        // Joins strings without adding a separator; callers pass relative paths such as
        // "course.xml".
        return new File(ServiceConstants.getSDCardCourseRootPath(app) + path);
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) {
        // Twenty-second deadline. Each pass idles the main looper to run posted callbacks, then
        // sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once the deadline has passed while the condition is still
            // false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown as an AssertionError because the method declares no checked exception.
                throw new AssertionError(e);
            }
        }
        // One more idle runs callbacks posted after the condition became true, before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void key(Activity activity, int keyCode) {
        // Calls onKeyDown directly instead of dispatching through the view tree, then idles so
        // work posted by the handler runs.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestDialog() {
        // Returns null when no dialog has been shown yet; the cast assumes the latest one is an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage(AlertDialog dialog) {
        // Reads the platform message view, so this works for any AlertDialog built with a plain
        // message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the queue
        // and yield null when it is empty.
        return shadowOf(activity).getNextStartedActivity();
    }
}
