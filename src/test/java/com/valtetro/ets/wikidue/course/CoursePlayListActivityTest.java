/*
 * Checks the playlist screen for one course unit: it decrypts the unit's playlist from the card,
 * lists its items and hands each item's file to the matching player. Every test builds the
 * activity from the same three extras through open(), and only some fill the card first. The three
 * tests cover a normal playlist, a missing one and one whose bytes cannot be read.
 */
package com.valtetro.ets.wikidue.course;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.ets.wikidue.AppTestBase;
import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.utility.ServiceConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CoursePlayListActivityTest extends AppTestBase {

    /** The extras CourseListActivity gives for wbParrot001's unit01. */
    private CoursePlayListActivity open() {
        // Only these extras are given; the activity finds the unit's files on the card from
        // permission and child, here wbParrot001/unit01, as assertOpens expects.
        Intent intent = new Intent(app, CoursePlayListActivity.class)
                .putExtra(ServiceConstants.COURSE_ICON_FILE_NAME, "wbParrot001_unit01.png")
                .putExtra(ServiceConstants.COURSE_PERMISSION, "wbParrot001")
                .putExtra(ServiceConstants.COURSE_CHILD, "unit01");
        // setup() runs the whole create-start-resume cycle, so the playlist is already read and
        // listed when this returns.
        return Robolectric.buildActivity(CoursePlayListActivity.class, intent).setup().get();
    }

    private static String text(LinearLayout items, int index, int id) {
        return ((TextView) items.getChildAt(index).findViewById(id)).getText().toString();
    }

    /**
     * Presses centre on the current row and checks the intent it started: the player class and the
     * file's full card path. The encryptedFile check passes whether the extra is false or absent,
     * because the default given is false.
     */
    private void assertOpens(CoursePlayListActivity activity, Class<?> player, String file) {
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent intent = nextStarted(activity);
        assertEquals(player.getName(), intent.getComponent().getClassName());
        assertEquals(card("wbParrot001/unit01/" + file).getPath(), intent.getStringExtra(ServiceConstants.FILE_PATH));
        assertFalse(intent.getBooleanExtra("encryptedFile", false));
    }

    @Test
    public void decryptsThePlaylistAndOpensEachItemsPlayer() throws IOException {
        SampleCard.fill(app);
        CoursePlayListActivity activity = open();

        LinearLayout items = activity.findViewById(R.id.item_linearlayout);
        // Three rows, in this order: video, slides and PDF, matching the players the presses below
        // open.
        assertEquals(3, items.getChildCount());
        assertEquals("打招呼 影片", text(items, 0, R.id.course_list_item_layout_main_item_course_name_wikiduetextview));
        // Index 2 is read with the description view, not the name view, so each row carries both
        // texts.
        assertEquals("打招呼：兩頁講義", text(items, 2, R.id.course_list_item_layout_main_item_course_description_wikiduetextview));

        assertOpens(activity, CourseVideoPlayerActivity.class, "lesson.mp4");
        // Each right press moves one row. After the third row, a further right comes back to the
        // first, which opens lesson.mp4 again.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertOpens(activity, CourseSlidePlayerActivity.class, "slides.zip");
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertOpens(activity, CoursePdfPlayerActivity.class, "handout.pdf");
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertOpens(activity, CourseVideoPlayerActivity.class, "lesson.mp4");
    }

    @Test
    public void missingPlaylistGivesAToastAndCloses() {
        // Without fill() the card holds no playlist, so the activity finishes during setup and
        // shows the not-found toast.
        assertTrue(open().isFinishing());
        assertEquals(app.getString(R.string.playlist_can_not_find), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadablePlaylistOpensEmptyAndTheBackButtonStillWorks() throws IOException {
        SampleCard.fill(app);
        // Three bytes replace the playlist, so it can neither decrypt nor parse, yet the screen
        // still opens with no rows.
        Files.write(card("wbParrot001/unit01/playlist.xml").toPath(), new byte[]{1, 2, 3});
        CoursePlayListActivity activity = open();
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.item_linearlayout)).getChildCount());
        // Key presses on an empty list must not fail. After them the final centre is expected to
        // finish the activity, as the back control does.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.isFinishing());
    }
}
