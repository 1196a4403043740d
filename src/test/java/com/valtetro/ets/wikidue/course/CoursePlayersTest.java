/*
 * Exercises the three course players and the home screen's intro video. Each player is started the
 * way the playlist starts it, with a card path in FILE_PATH, and its timing, paging and image
 * output are checked. Video length is registered with Robolectric's media player shadow, and time
 * is advanced on the main looper. A player closing at the end therefore shows up as isFinishing
 * turning true once the advanced time passes that length. Slides and PDF pages are checked by
 * their page text and by the pixels or size of the bitmap shown.
 */
package com.valtetro.ets.wikidue.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.ets.wikidue.AppTestBase;
import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.utility.ServiceConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoursePlayersTest extends AppTestBase {
    /**
     * Runs before each test, so every player finds the sample files at their card paths.
     */
    @Before
    public void fillCard() throws IOException {
        SampleCard.fill(app);
    }

    /** Starts a player as the playlist does: the file's path in FILE_PATH. */
    private <T extends Activity> T play(Class<T> player, String path) {
        // encryptedFile false makes the player read the given path as it stands.
        Intent intent = new Intent(app, player).putExtra(ServiceConstants.FILE_PATH, path).putExtra("encryptedFile", false);
        return Robolectric.buildActivity(player, intent).setup().get();
    }

    /** Tells Robolectric's media player that path holds a video of the given length. */
    private static void video(File file, int millis) {
        // MediaInfo takes the length and a zero preparation delay; the shadow player does not know
        // a source that is not registered here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    private static void playFor(int millis) {
        // Advances the main looper's clock and runs every task due within that time, which is how
        // playback reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills the shared page format, so page(2, 3) passes "2" and "3" as its two arguments.
     */
    private String page(int page, int of) {
        return app.getString(R.string.page_format_title, String.valueOf(page), String.valueOf(of));
    }

    @Test
    public void introVideoFromHomeIsDecryptedPlayedAndClosedAtTheEnd() throws IOException {
        // The intro video is reached from home with no course granted.
        pickSdCard();
        grant("", "");
        Activity home = home();
        home.findViewById(R.id.introduction_box).performClick();
        Intent intent = nextStarted(home);
        assertEquals(CourseVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(card("introduction_video/introduction_en-US.mp4").getPath(), intent.getStringExtra(ServiceConstants.FILE_PATH));
        // only the decrypted copy is known to the media player
        File decrypted = new File(app.getCacheDir(), "decrypted_introduction_en-US.mp4");
        // Registered before the player is built, because the player prepares its source during
        // setup; 3000 ms is the length.
        video(decrypted, 3000);

        Activity player = Robolectric.buildActivity(CourseVideoPlayerActivity.class, intent).setup().get();
        // Bytes 4 to 7 of an MP4 file read ftyp, the file-type box, so the cache copy holds
        // decrypted video.
        assertEquals("ftyp", new String(Arrays.copyOfRange(Files.readAllBytes(decrypted.toPath()), 4, 8), StandardCharsets.US_ASCII));
        // 2900 ms falls short of the 3000 ms length and 3100 ms passes it, which brackets the
        // moment the player closes.
        playFor(2900);
        assertFalse(player.isFinishing());
        playFor(200);
        assertTrue(player.isFinishing());
    }

    @Test
    public void lessonVideoPlaysAndMissingFilesCloseWithAMessage() {
        File lesson = card("wbParrot001/unit01/lesson.mp4");
        video(lesson, 1000);
        Activity player = play(CourseVideoPlayerActivity.class, lesson.getPath());
        // The same bracket for a 1000 ms lesson: open after 900 ms, finished after 1100 ms.
        playFor(900);
        assertFalse(player.isFinishing());
        playFor(200);
        assertTrue(player.isFinishing());

        // Each player is given a path with no file behind it; every one must finish at setup and
        // show the same toast.
        for (Class<? extends Activity> type : Arrays.asList(CourseVideoPlayerActivity.class,
                CourseSlidePlayerActivity.class, CoursePdfPlayerActivity.class)) {
            // Cleared so that a player showing no toast cannot pass on the previous pass's toast.
            ShadowToast.reset();
            assertTrue(play(type, card("wbParrot001/unit01/gone").getPath()).isFinishing());
            assertEquals(app.getString(R.string.player_file_not_found), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void slidesInNameOrderWithPageTextAndArrows() throws IOException {
        // the sample's three slides, packed in reverse order
        File zip = temp.newFile("slides.zip");
        // The new zip holds the sample slides in reverse order, so the player must order them by
        // entry name, not by zip position.
        try (ZipFile sample = new ZipFile(card("wbParrot001/unit01/slides.zip"));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"slide03.png", "slide02.png", "slide01.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(sample.getInputStream(sample.getEntry(name)).readAllBytes());
            }
        }
        Activity player = play(CourseSlidePlayerActivity.class, zip.getPath());

        assertEquals(page(1, 3), text(player, R.id.course_slide_player_page_wikiduetextview));
        // The corner pixel tells the slides apart: each sample slide has its own colour there.
        assertEquals(0xFFF4D35E, slide(player).getPixel(0, 0));
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(page(3, 3), text(player, R.id.course_slide_player_page_wikiduetextview));
        assertEquals(0xFF0D3B66, slide(player).getPixel(0, 0));
        // Right on the last page stays at 3 of 3; slides do not wrap, unlike the playlist rows.
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(page(3, 3), text(player, R.id.course_slide_player_page_wikiduetextview));
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(page(2, 3), text(player, R.id.course_slide_player_page_wikiduetextview));
        assertEquals(0xFFEE964B, slide(player).getPixel(0, 0));
    }

    private static Bitmap slide(Activity player) {
        return ((BitmapDrawable) ((ImageView) player.findViewById(R.id.course_slide_player_imageview)).getDrawable()).getBitmap();
    }

    @Test
    public void pdfPagesFitTheScreenWithPageTextAndArrows() {
        Activity player = play(CoursePdfPlayerActivity.class, card("wbParrot001/unit01/handout.pdf").getPath());

        assertEquals(page(1, 2), text(player, R.id.course_pdf_player_page_wikiduetextview));
        Bitmap page = ((BitmapDrawable) ((ImageView) player.findViewById(R.id.course_pdf_player_imageview)).getDrawable()).getBitmap();
        // 420x297 pt scaled to the 960x540 screen's height
        assertEquals(540, page.getHeight());
        // The page is scaled to the 540 px height: 420 × 540 / 297 is 763.6, and the width is kept
        // as 763.
        assertEquals(763, page.getWidth());
        // Left on the first page stays on page 1.
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(page(1, 2), text(player, R.id.course_pdf_player_page_wikiduetextview));
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(page(2, 2), text(player, R.id.course_pdf_player_page_wikiduetextview));
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(page(2, 2), text(player, R.id.course_pdf_player_page_wikiduetextview));
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(page(1, 2), text(player, R.id.course_pdf_player_page_wikiduetextview));
    }
}
