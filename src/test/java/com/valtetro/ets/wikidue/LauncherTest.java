package com.valtetro.ets.wikidue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.valtetro.ets.wikidue.utility.ServiceConstants;
import com.valtetro.ets.wikidue.utility.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;

import stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LauncherTest extends AppTestBase {
    @Override
    protected ApiServer api() throws IOException {
        return paidApi("wbParrot001");
    }

    /** The state sign-in leaves: the account, its auths and the card's wikiduebox folder. */
    private Launcher openHome() {
        pickSdCard();
        new File(sdCard, "wikiduebox").mkdirs();
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_USER_NAME, "teacher01");
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_USER_TOKEN, "token");
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_COURSES_AUTH, "wbParrot001");
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_COURSES_END_TIME, "2030/12/31 00:00:00");
        Intent intent = new Intent(app, Launcher.class).putExtra(ServiceConstants.LOGIN_AUTH_OK, true);
        return Robolectric.buildActivity(Launcher.class, intent).setup().get();
    }

    private void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void contentUpdateFillsTheCardWithThePurchasedCourse() {
        Launcher launcher = openHome();
        launcher.findViewById(R.id.upgrade_box).performClick();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && dialogMessage(latestDialog()).equals(app.getString(R.string.upgrage_process_longtime_confirm_msg)));
        confirm(latestDialog());
        waitFor(() -> dialogMessage(latestDialog()).startsWith(app.getString(R.string.check_update_process_completed)));

        assertTrue(card("course.xml").exists());
        assertTrue(card("icon/wbParrot001.png").exists());
        assertTrue(card("introduction_video/introduction_en-US.mp4").exists());
        assertTrue(card("wbParrot001/unit01/playlist.xml").exists());
        assertTrue(card("wbParrot001/unit02/handout.pdf").exists());
        assertEquals(new File("stubs/share/wikiduebox/wbParrot001/unit01/lesson.mp4").length(),
                card("wbParrot001/unit01/lesson.mp4").length());
        assertFalse(card("wbVenue001").exists());
    }
}
