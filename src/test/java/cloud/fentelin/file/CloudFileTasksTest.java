/*
 * Runs the cloud file AsyncTasks against a stub file share and compares the files they write with
 * the share's own bytes. run starts a task and waits until it reports FINISHED, so every check
 * that follows sees the finished output. The download test covers a fresh copy, replacing a longer
 * stale copy, and a file type other than xml or mp4 served from a second stub share. The
 * getting-started test checks that the share root is mirrored into the download folder one level
 * deep.
 */
package cloud.fentelin.file;

import android.os.AsyncTask;

import com.valtetro.ets.wikidue.AppTestBase;
import com.valtetro.ets.wikidue.utility.ServiceConstants;

import org.junit.Test;

import cloud.ServiceConfig;
import stubs.FileShareServer;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CloudFileTasksTest extends AppTestBase {
    /**
     * This is the local folder behind the default stub share; expected file contents are read from
     * it.
     */
    private static final File SHARE = new File("stubs/share/wikiduebox");

    private static void run(AsyncTask<String, ?, ?> task, String... args) {
        task.execute(args);
        // AsyncTask.execute returns at once, so the helper polls the task status until it is
        // FINISHED.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    private static void assertSameBytes(File expected, File actual) throws Exception {
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }

    @Test
    public void downloadFromCloudWritesAShareRootFileOntoTheCard() throws Exception {
        // After this call, downloads land in the folder that sdCard names.
        pickSdCard();
        File onCard = new File(sdCard, "course.xml");
        run(new FileDownloadFromCloudTask(app, "device"), "course.xml");
        assertSameBytes(new File(SHARE, "course.xml"), onCard);

        // A stale, longer copy is replaced, not overwritten in part.
        Files.write(onCard.toPath(), new byte[(int) onCard.length() * 2]);
        run(new FileDownloadFromCloudTask(app, "device"), "course.xml");
        assertSameBytes(new File(SHARE, "course.xml"), onCard);

        // A type other than xml or mp4 is created under its whole name.
        File share = temp.newFolder("share", ServiceConstants.WIKIDUEBOX_FOLDER_NAME);
        Files.write(new File(share, "notes.pdf").toPath(), new byte[]{'%', 'P', 'D', 'F'});
        FileShareServer server = new FileShareServer(share.getParentFile());
        server.start(0);
        try {
            ServiceConfig.getInstance().setAzureConnectionString(server.getConnectionString());
            run(new FileDownloadFromCloudTask(app, "device"), "notes.pdf");
            assertSameBytes(new File(share, "notes.pdf"), new File(sdCard, "notes.pdf"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void gettingStartedMirrorsTheShareRootOneLevelDeep() throws Exception {
        File root = new File(ServiceConstants.DOWNLOAD_COURSE_ROOT_PATH);
        // The download root is created first, since the task mirrors into it.
        root.mkdirs();
        FileGettingStartedTask task = new FileGettingStartedTask();
        task.setShareName(ServiceConstants.WIKIDUEBOX_FOLDER_NAME);
        run(task);

        assertSameBytes(new File(SHARE, "course.xml"), new File(root, "course.xml"));
        assertSameBytes(new File(SHARE, "icon/wbVenue001.png"), new File(root, "icon/wbVenue001.png"));
        assertSameBytes(new File(SHARE, "system/WiKidueBox_v1.apk"), new File(root, "system/WiKidueBox_v1.apk"));
        // The video is compared by length only, not byte by byte.
        assertEquals(new File(SHARE, "introduction_video/introduction_en-US.mp4").length(),
                new File(root, "introduction_video/introduction_en-US.mp4").length());
        // Course folders hold only folders: nothing below them is fetched.
        assertFalse(new File(root, "wbParrot001/unit01/lesson.mp4").exists());
        // The course folder itself is created even though nothing inside it is fetched.
        assertTrue(new File(root, "wbParrot001").isDirectory());
    }
}
