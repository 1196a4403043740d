/*
 * The start: runs the app as a user would on its host here, Robolectric. It starts the stand-ins
 * of stubs/ on loopback, mounts target/sdcard as the removable SD card, points the app at the
 * stand-ins, grants the storage permission, launches LoginActivity (the launcher activity), answers
 * the first-run folder picker as the system would, and saves the screen it shows as
 * target/start-login.png. It does not sign in. Run it with the README's start command.
 */
package stubs;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valtetro.ets.wikidue.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Host host = Host.start(new ApiServer(), FileShareServer.DEFAULT_ROOT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            SdCard.mount(app, new File("target/sdcard"));
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            LoginActivity activity = controller.get();
            AlertDialog firstRun = (AlertDialog) ShadowDialog.getLatestDialog();
            if (firstRun != null && firstRun.isShowing()) {
                firstRun.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                SdCard.answerFolderPicker(activity);
            }
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start-login.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("The app shows " + activity.getClass().getSimpleName() + "; its screen is saved as "
                    + png.getAbsolutePath());
        } finally {
            host.stop();
        }
    }
}
