package com.valtetro.ets.wikidue.login;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valtetro.ets.wikidue.AppTestBase;
import com.valtetro.ets.wikidue.Launcher;
import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.utility.ServiceConstants;
import com.valtetro.ets.wikidue.utility.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

import stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity open() {
        pickSdCard();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> online(activity));
        return activity;
    }

    private static boolean online(LoginActivity activity) {
        try {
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
        activity.findViewById(R.id.activity_login_login_button_framelayout).performClick();
    }

    private static String hint(LoginActivity activity) {
        return ((TextView) activity.findViewById(R.id.activity_login_login_hint_wikiduetextivew)).getText().toString();
    }

    private int lastLogCode() {
        List<ApiServer.UserLogEntry> logs = host.api.getUserLogs();
        return logs.get(logs.size() - 1).code;
    }

    @Test
    public void signInStoresTheAccountDownloadsCourseXmlAndOpensHome() {
        LoginActivity activity = open();
        signIn(activity, "teacher01", "pass1234");
        waitFor(() -> activity.isFinishing());

        Intent home = nextStarted(activity);
        assertEquals(Launcher.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(ServiceConstants.LOGIN_AUTH_OK, false));
        assertEquals("teacher01", SharedPreferencesUtils.getString(app, ServiceConstants.LOGIN_USER_NAME));
        assertTrue(SharedPreferencesUtils.getString(app, ServiceConstants.LOGIN_USER_TOKEN).length() > 0);
        assertTrue(card(ServiceConstants.COURSE_XML).length() > 0);
        waitFor(() -> lastLogCode() == 1);
    }
}
