/*
 * Drives the content-update flow from the home screen, with an API server that grants wbParrot001.
 * The flow taps the upgrade tile, confirms the long-running prompt and waits for the completion
 * summary. Tests cover a first full download and a second run that replaces only a changed file.
 * They also cover a share that is missing at each of two moments, no network, and cancelling from
 * the progress dialog. update chains startUpdate with the wait for the summary. Passing the
 * previous summary lets waitForDialog skip a dialog that is still showing from an earlier run.
 */
package com.valtetro.ets.wikidue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import cloud.ServiceConfig;
import stubs.ApiServer;
import stubs.FileShareServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentUpdateTest extends HomeTestBase {
    private static final File SHARE = new File("stubs/share/wikiduebox");
    /**
     * A fixed modification time set on files before a second update; a file still carrying it
     * afterwards was not rewritten.
     */
    private static final long OLD = 1_000_000_000_000L;

    @Override
    protected ApiServer api() throws IOException {
        // One auth for wbParrot001 with a dated end time, because the name ends in "1".
        return paidApi("wbParrot001");
    }

    /** Clicks the upgrade tile and confirms the content update. */
    private void startUpdate(Launcher launcher, AlertDialog previous) {
        launcher.findViewById(R.id.upgrade_box).performClick();
        // Confirming this prompt is what starts the update; the message is matched by prefix.
        click(waitForDialog(app.getString(R.string.upgrage_process_longtime_confirm_msg), previous),
                DialogInterface.BUTTON_POSITIVE);
    }

    private AlertDialog update(Launcher launcher, AlertDialog previous) {
        startUpdate(launcher, previous);
        // Blocks until a new summary dialog whose message starts with the completion text is
        // showing.
        return waitForDialog(app.getString(R.string.check_update_process_completed), previous);
    }

    @Test
    public void contentUpdateFillsTheCardWithThePurchasedCourse() {
        Launcher launcher = openHome();
        AlertDialog summary = update(launcher, null);

        // The summary reports downloads as "(<download label>:N)"; an empty card gives N = 6.
        assertTrue(dialogMessage(summary).contains("(" + app.getString(R.string.download) + ":6)"));
        assertTrue(card("course.xml").exists());
        assertTrue(card("icon/wbParrot001.png").exists());
        assertTrue(sameBytes(new File(SHARE, "introduction_video/introduction_en-US.mp4"),
                card("introduction_video/introduction_en-US.mp4")));
        assertTrue(card("wbParrot001/unit01/playlist.xml").exists());
        assertTrue(sameBytes(new File(SHARE, "wbParrot001/unit01/lesson.mp4"), card("wbParrot001/unit01/lesson.mp4")));
        assertTrue(sameBytes(new File(SHARE, "wbParrot001/unit02/handout.pdf"), card("wbParrot001/unit02/handout.pdf")));
        // The share also holds wbVenue001, but the server grants only wbParrot001, so its folder
        // must not appear.
        assertFalse(card("wbVenue001").exists());           // not bought: not downloaded
        // Completion is also sent to the server as a code 20 log entry, which arrives
        // asynchronously.
        waitFor(() -> host.api.getUserLogs().stream().anyMatch(log -> log.code == 20
                && log.content.startsWith("Content Update, Check and update completed")));
    }

    /** A second run fetches only the file whose content no longer matches its playlist MD5. */
    @Test
    public void secondUpdateDownloadsOnlyFilesWhoseMd5Differs() throws IOException {
        Launcher launcher = openHome();
        AlertDialog first = update(launcher, null);
        File lesson = card("wbParrot001/unit01/lesson.mp4");
        File handout = card("wbParrot001/unit01/handout.pdf");
        File intro = card("introduction_video/introduction_en-US.mp4");
        // Three bytes replace the lesson, so its MD5 no longer matches the playlist and the next
        // run fetches it again.
        Files.write(lesson.toPath(), new byte[]{1, 2, 3});
        // Both setLastModified calls must succeed; a rewrite by the second update would change
        // these times.
        assertTrue(handout.setLastModified(OLD) && intro.setLastModified(OLD));

        AlertDialog second = update(launcher, first);
        // Only the altered lesson is counted, so the summary reads ":1".
        assertTrue(dialogMessage(second).contains("(" + app.getString(R.string.download) + ":1)"));
        assertTrue(sameBytes(new File(SHARE, "wbParrot001/unit01/lesson.mp4"), lesson));
        assertEquals(OLD, handout.lastModified());
        assertEquals(OLD, intro.lastModified());
    }

    /** A share missing when course.xml is fetched offers no update; one missing when the update runs is reported. */
    @Test
    public void aMissingShareIsReportedInsteadOfUpdating() throws IOException {
        // A share server on an empty folder, used to make the course data unavailable.
        FileShareServer empty = new FileShareServer(temp.newFolder("noshare"));
        empty.start(0);
        try {
            Launcher launcher = openHome();
            // Pointed at the empty share before the tap, so the course.xml check fails with a
            // toast and no prompt.
            ServiceConfig.getInstance().setAzureConnectionString(empty.getConnectionString());
            launcher.findViewById(R.id.upgrade_box).performClick();
            waitFor(() -> app.getString(R.string.can_not_get_course_data).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(latestDialog());

            // Switched back so the tap reaches the prompt. It is switched to the empty share again
            // before confirming, so the update run itself fails and its summary carries the error.
            ServiceConfig.getInstance().setAzureConnectionString(host.share.getConnectionString());
            launcher.findViewById(R.id.upgrade_box).performClick();
            AlertDialog ask = waitForDialog(app.getString(R.string.upgrage_process_longtime_confirm_msg), null);
            ServiceConfig.getInstance().setAzureConnectionString(empty.getConnectionString());
            click(ask, DialogInterface.BUTTON_POSITIVE);
            // ask is passed so the still-showing prompt is not taken for the summary.
            AlertDialog summary = waitForDialog(app.getString(R.string.check_update_process_completed), ask);
            assertTrue(dialogMessage(summary).contains(app.getString(R.string.can_not_get_course_data)));
        } finally {
            empty.stop();
        }
    }

    @Test
    public void withoutNetworkTheWifiDialogShowsAndNothingStarts() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is marked disconnected before home opens, so the upgrade tap takes
        // the no-network branch.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        Launcher launcher = openHome();
        launcher.findViewById(R.id.upgrade_box).performClick();

        AlertDialog wifi = latestDialog();
        assertEquals(app.getString(R.string.can_not_internet_set_wifi), dialogMessage(wifi));
        assertNull(ShadowToast.getLatestToast());            // no "checking..." toast: no task
        click(wifi, DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(launcher).getAction());
    }

    /** The progress dialog's cancel asks first; "no" goes on, "yes" stops the update before it downloads. */
    @Test
    public void cancelButtonAsksAndStopsTheUpdate() throws InterruptedException {
        Launcher launcher = openHome();
        CountDownLatch hold = new CountDownLatch(1);
        try {
            launcher.findViewById(R.id.upgrade_box).performClick();
            AlertDialog ask = waitForDialog(app.getString(R.string.upgrage_process_longtime_confirm_msg), null);
            // AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in order, so the task waiting
            // on hold keeps the update task behind it from starting.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> awaitQuietly(hold));   // keeps the update queued
            click(ask, DialogInterface.BUTTON_POSITIVE);
            // The progress dialog is the latest dialog right after confirming, while the update is
            // still held back.
            ProgressDialog progress = (ProgressDialog) latestDialog();

            // The neutral button is the progress dialog's cancel, which first shows a
            // confirmation.
            click(progress, DialogInterface.BUTTON_NEUTRAL);
            assertEquals(app.getString(R.string.msg_confirm_cancel_update), dialogMessage(latestDialog()));
            // Answering no leaves the progress dialog showing and the update still queued.
            click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
            assertTrue(progress.isShowing());

            click(progress, DialogInterface.BUTTON_NEUTRAL);
            click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            // The toast text is the cancel string followed by the upgrade_block string.
            assertEquals(app.getString(R.string.cancel) + app.getString(R.string.upgrade_block),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            // Released in finally so a failed assertion cannot leave the shared serial executor
            // blocked for later tests.
            hold.countDown();
        }
        CountDownLatch drained = new CountDownLatch(1);
        // Queued behind the update on the serial executor, so when the latch opens the update task
        // has already run.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await();
        waitFor(() -> host.api.getUserLogs().stream().anyMatch(log -> log.content.equals("Content Update, Update cancel")));
        // No icon folder means the cancelled update downloaded nothing.
        assertFalse(card("icon").exists());
        assertFalse(latestDialog().isShowing());
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
