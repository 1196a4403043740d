package com.valtetro.ets.wikidue.utility;

import android.os.AsyncTask;

import com.valtetro.ets.wikidue.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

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
}
