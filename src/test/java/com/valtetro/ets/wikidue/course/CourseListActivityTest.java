/*
 * Drives the course list end to end under Robolectric. The sample share is copied to the card and
 * two course permissions are granted. The category screen's centre key then starts the list, and
 * the test checks the list's rows, its page text and the extras handed to the playlist screen. The
 * list activity is built from the intent the category screen started, so the two screens meet only
 * through that intent.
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

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CourseListActivityTest extends AppTestBase {

    /**
     * Reads the course-name TextView inside the row at index of the list container, so the checks
     * depend on each row carrying that view id.
     */
    private static String name(LinearLayout items, int index) {
        return ((TextView) items.getChildAt(index)
                .findViewById(R.id.course_list_item_layout_main_item_course_name_wikiduetextview)).getText().toString();
    }

    @Test
    public void listsTheChosenCoursesFilesAndOpensThePlaylist() throws IOException {
        SampleCard.fill(app);
        // Grants the sample's two course permissions, with semicolon-separated expiry values, so
        // the category screen has courses to offer.
        grant("wbParrot001;wbVenue001", "2030/12/31 00:00:00;forever");
        CourseCategoryActivity categories = Robolectric.buildActivity(CourseCategoryActivity.class).setup().get();
        // Centre on the category screen starts the course list; that started intent is then fed to
        // a fresh CourseListActivity.
        key(categories, KeyEvent.KEYCODE_DPAD_CENTER);
        CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class, nextStarted(categories)).setup().get();

        LinearLayout items = activity.findViewById(R.id.item_linearlayout);
        assertEquals(2, items.getChildCount());
        assertEquals("第一課 打招呼", name(items, 0));
        assertEquals("第二課 數數字", name(items, 1));
        assertEquals(app.getString(R.string.page_format_title, "1", "1"),
                ((TextView) activity.findViewById(R.id.page_textview_layout)).getText().toString());

        // One left press leaves the second row, index 1, selected, and that row is what the centre
        // press below opens.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(items.getChildAt(1).isSelected());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent playlist = nextStarted(activity);
        assertEquals(CoursePlayListActivity.class.getName(), playlist.getComponent().getClassName());
        // The extras come from the chosen row: the permission wbParrot001 and the unit unit02 join
        // with an underscore into the icon name wbParrot001_unit02.png.
        assertEquals("wbParrot001_unit02.png", playlist.getStringExtra(ServiceConstants.COURSE_ICON_FILE_NAME));
        assertEquals("wbParrot001", playlist.getStringExtra(ServiceConstants.COURSE_PERMISSION));
        assertEquals("unit02", playlist.getStringExtra(ServiceConstants.COURSE_CHILD));
    }
}
