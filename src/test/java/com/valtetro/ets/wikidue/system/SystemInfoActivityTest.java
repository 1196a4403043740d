package com.valtetro.ets.wikidue.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valtetro.ets.wikidue.AppTestBase;
import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.course.SampleCard;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import cloud.ServiceConfig;
import stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SystemInfoActivityTest extends AppTestBase {
    @Before
    public void signIn() {
        pickSdCard();
        grant("", "");
        ShadowStatFs.registerStats(sdCard, 1000, 600, 500);
    }

    /** Opened from the home tile, as Launcher does. */
    private Activity open() {
        Activity home = home();
        home.findViewById(R.id.system_box).performClick();
        return Robolectric.buildActivity(SystemInfoActivity.class, nextStarted(home)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSpaceNetworkServerAndVersionAndOpensHistory() {
        Activity activity = open();

        assertEquals(Formatter.formatFileSize(app, new StatFs(sdCard.getPath()).getAvailableBytes()),
                text(activity, R.id.system_storage_free_wikiduetextview));
        assertEquals(app.getString(R.string.internet_available), text(activity, R.id.system_connect_status_wikiduetextview));
        assertEquals(app.getString(R.string.system_version) + ": 1.0 ( 1 )", text(activity, R.id.system_version_textview));
        waitFor(() -> text(activity, R.id.system_service_connect_wikiduetextview).equals(app.getString(R.string.available)));
        List<ApiServer.UserLogEntry> logs = host.api.getUserLogs();
        assertEquals(10, logs.get(logs.size() - 1).code);
        assertEquals("token", logs.get(logs.size() - 1).token);

        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent history = nextStarted(activity);
        assertEquals(SystemHistoryActivity.class.getName(), history.getComponent().getClassName());
    }

    @Test
    public void noNetworkAndServerNotReachable() {
        host.api.stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = open();

        assertEquals(app.getString(R.string.internet_not_available), text(activity, R.id.system_connect_status_wikiduetextview));
        waitFor(() -> text(activity, R.id.system_service_connect_wikiduetextview).equals(app.getString(R.string.internet_not_available)));
    }

    @Test
    public void aServerErrorShowsTheServerUnavailable() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            ServiceConfig.getInstance().setIp("127.0.0.1:" + server.getAddress().getPort());
            Activity activity = open();
            waitFor(() -> text(activity, R.id.system_service_connect_wikiduetextview).equals(app.getString(R.string.internet_not_available)));
        } finally {
            server.stop(0);
        }
    }
}
