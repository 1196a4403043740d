package com.valtetro.ets.wikidue.utility;

import android.os.AsyncTask;

import com.valtetro.ets.wikidue.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.FileShareServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class FileDownloadFromUrlTaskTest extends AppTestBase {

    private String download(String url) {
        FileDownloadFromUrlTask task = new FileDownloadFromUrlTask(app);
        task.execute(url);
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void downloadsAUrlOntoTheCardAndReplacesAnOlderCopy() throws Exception {
        pickSdCard();
        String url = "http://127.0.0.1:" + host.share.getPort() + "/wikiduebox/course.xml";
        byte[] expected = Files.readAllBytes(new File("stubs/share/wikiduebox/course.xml").toPath());
        File onCard = new File(sdCard, "course.xml");

        // A new file is reported by its name without extension, an existing one by its full name.
        assertEquals("下載完成：course", download(url));
        assertArrayEquals(expected, Files.readAllBytes(onCard.toPath()));

        Files.write(onCard.toPath(), new byte[expected.length * 2]);
        assertEquals("下載完成：course.xml", download(url));
        assertArrayEquals(expected, Files.readAllBytes(onCard.toPath()));
    }

    /** Other types and names with several dots keep their whole name; a failed download says so. */
    @Test
    public void otherTypesAndDottedNamesKeepTheirNameAndFailuresAreReported() throws Exception {
        pickSdCard();
        File share = temp.newFolder("share", "files");
        byte[] pdf = {'%', 'P', 'D', 'F'};
        byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        Files.write(new File(share, "handout.pdf").toPath(), pdf);
        Files.write(new File(share, "lesson.part1.mp4").toPath(), mp4);
        FileShareServer server = new FileShareServer(share.getParentFile());
        server.start(0);
        try {
            String url = "http://127.0.0.1:" + server.getPort() + "/files/";
            assertEquals("下載完成：handout.pdf", download(url + "handout.pdf"));
            assertArrayEquals(pdf, Files.readAllBytes(new File(sdCard, "handout.pdf").toPath()));
            assertEquals("下載完成：lesson.part1", download(url + "lesson.part1.mp4"));
            assertArrayEquals(mp4, Files.readAllBytes(new File(sdCard, "lesson.part1.mp4").toPath()));
            assertEquals("下載失敗：", download(url + "missing.pdf"));
        } finally {
            server.stop();
        }
    }
}
