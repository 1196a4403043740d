package com.valtetro.ets.wikidue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.valtetro.ets.wikidue.utility.ServiceConstants;
import com.valtetro.ets.wikidue.utility.SharedPreferencesUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Tests that start on the home screen, in the state a sign-in of teacher01 with wbParrot001 leaves. */
public abstract class HomeTestBase extends AppTestBase {
    protected Launcher openHome() {
        pickSdCard();
        new File(sdCard, "wikiduebox").mkdirs();
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_USER_NAME, "teacher01");
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_USER_TOKEN, "token");
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_COURSES_AUTH, "wbParrot001");
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_COURSES_END_TIME, "2030/12/31 00:00:00");
        Intent intent = new Intent(app, Launcher.class).putExtra(ServiceConstants.LOGIN_AUTH_OK, true);
        return Robolectric.buildActivity(Launcher.class, intent).setup().get();
    }

    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a showing dialog with this message, other than the one given. */
    protected static AlertDialog waitForDialog(String message, AlertDialog notThis) {
        waitFor(() -> latestDialog() != null && latestDialog() != notThis && latestDialog().isShowing()
                && dialogMessage(latestDialog()).startsWith(message));
        return latestDialog();
    }

    protected static boolean sameBytes(File a, File b) {
        try {
            return Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
        } catch (IOException e) {
            return false;
        }
    }
}
