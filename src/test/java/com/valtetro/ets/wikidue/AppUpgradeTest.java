/*
 * Checks the app-upgrade path against a share that advertises a newer APK. Before each test, the
 * default share is copied into a temporary folder. In the copy, apk_version in course.xml goes
 * from 1 to 2, and a v2 APK is copied from the v1 file. The host is then restarted on the copy.
 * The test confirms the upgrade prompt and waits for an activity start. It checks the install
 * intent, its content URI and read grant, the APK bytes in the cache directory, and the download
 * entry in the API log.
 */
package com.valtetro.ets.wikidue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import stubs.FileShareServer;
import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppUpgradeTest extends HomeTestBase {

    /** Serves a copy of the share whose course.xml names apk_version 2, with system/WiKidueBox_v2.apk. */
    @Before
    public void serveANewerApp() throws IOException {
        Path from = FileShareServer.DEFAULT_ROOT.toPath();
        Path root = temp.newFolder("share").toPath();
        // Files.walk yields each directory before its contents, so createDirectories runs before
        // any file is copied into it; try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative path is resolved as a string, so every copied entry ends up under
                // root.
                Path to = root.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to);
                }
            }
        }
        Path share = root.resolve("wikiduebox");
        Path xml = share.resolve("course.xml");
        Files.write(xml, new String(Files.readAllBytes(xml), StandardCharsets.UTF_8)
                .replace("<apk_version>1</apk_version>", "<apk_version>2</apk_version>").getBytes(StandardCharsets.UTF_8));
        Files.copy(share.resolve("system/WiKidueBox_v1.apk"), share.resolve("system/WiKidueBox_v2.apk"));
        // Stops the host that startHost began before replacing it; stopHost then stops the new
        // one.
        host.stop();
        host = Host.start(api(), root.toFile());
    }

    @Test
    public void newerApkIsDownloadedAndHandedToTheInstaller() {
        Launcher launcher = openHome();
        launcher.findViewById(R.id.upgrade_box).performClick();
        // No earlier dialog to skip, so null is passed as the one to ignore.
        click(waitForDialog(app.getString(R.string.system_app_update_massage), null), DialogInterface.BUTTON_POSITIVE);
        // peekNextStartedActivity leaves the intent queued, so nextStarted below can still take
        // it.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);

        Intent install = nextStarted(launcher);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.valtetro.ets.wikidue.sky.fileProvider", uri.getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(launcher.getCacheDir(), "WiKidueBox_v2.apk");
        // Compared against the v1 file because the served v2 APK is a byte copy of it.
        assertTrue(sameBytes(new File("stubs/share/wikiduebox/system/WiKidueBox_v1.apk"), apk));
        assertTrue(uri.getPath().endsWith("/WiKidueBox_v2.apk"));
        // The download is identified in the server log by code 21 and a content prefix naming the
        // v2 file.
        waitFor(() -> host.api.getUserLogs().stream().anyMatch(log -> log.code == 21
                && log.content.startsWith("APK Download, WiKidueBox_v2.apk")));
    }
}
