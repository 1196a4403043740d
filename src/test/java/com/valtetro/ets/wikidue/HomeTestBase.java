package com.valtetro.ets.wikidue;

import android.app.AlertDialog;
import android.os.Looper;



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
        grant("wbParrot001", "2030/12/31 00:00:00");
        return home();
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
