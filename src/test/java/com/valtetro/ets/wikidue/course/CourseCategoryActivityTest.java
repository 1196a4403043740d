/*
 * Tests the course category screen on a card filled by SampleCard, opened without an intent. The
 * screen lists only courses that are both purchased and present in course.xml, and CENTER opens
 * CourseListActivity with the selected course's profile. The tests cover paging at four rows a
 * page with D-pad wrap-around, and the dialogs or toast shown when nothing is purchased, content
 * is missing or course.xml is absent.
 */
package com.valtetro.ets.wikidue.course;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.ets.wikidue.AppTestBase;
import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.data.CourseProfile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CourseCategoryActivityTest extends AppTestBase {
    @Before
    public void fillCard() throws IOException {
        SampleCard.fill(app);
    }

    private CourseCategoryActivity open() {
        return Robolectric.buildActivity(CourseCategoryActivity.class).setup().get();
    }

    private static LinearLayout items(CourseCategoryActivity activity) {
        return activity.findViewById(R.id.item_linearlayout);
    }

    private static String name(CourseCategoryActivity activity, int index) {
        return ((TextView) items(activity).getChildAt(index)
                .findViewById(R.id.course_category_item_layout_main_item_category_name_wikiduetextview)).getText().toString();
    }

    private static String page(CourseCategoryActivity activity) {
        return ((TextView) activity.findViewById(R.id.page_textview_layout)).getText().toString();
    }

    @Test
    public void showsOnlyPurchasedCoursesAndCentreOpensTheCourseList() {
        grant("wbVenue001", "forever");
        CourseCategoryActivity activity = open();

        assertEquals(1, items(activity).getChildCount());
        assertEquals("場館探索", name(activity, 0));
        // The page label is page_format_title filled with the current and total page numbers as
        // strings.
        assertEquals(app.getString(R.string.page_format_title, "1", "1"), page(activity));
        assertNull(ShadowDialog.getLatestDialog());

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent list = nextStarted(activity);
        assertEquals(CourseListActivity.class.getName(), list.getComponent().getClassName());
        // The chosen course travels as a serializable CourseProfile extra.
        assertEquals("wbVenue001", ((CourseProfile) list.getSerializableExtra("courseProfile")).getCourse_permission());
    }

    @Test
    public void fourAPageAndTheDpadWrapsAround() throws IOException {
        // six courses in course.xml, five of them purchased
        StringBuilder xml = new StringBuilder("<wikiduebox><version>1.0</version><apk_version>1</apk_version>");
        for (int i = 1; i <= 6; i++) {
            xml.append("<course><course_icon>wbParrot001.png</course_icon><course_permission>wbC00").append(i)
                    .append("</course_permission><course_name>C").append(i).append("</course_name></course>");
            card("wbC00" + i).mkdirs();
        }
        Files.write(card("course.xml").toPath(), xml.append("</wikiduebox>").toString().getBytes(StandardCharsets.UTF_8));
        // wbC004 is left out, so five of the six are purchased.
        grant("wbC001;wbC002;wbC003;wbC005;wbC006", "forever;forever;forever;forever;forever");
        CourseCategoryActivity activity = open();

        // All five rows are children of the one layout, though a page shows four.
        assertEquals(5, items(activity).getChildCount());
        // Index 3 holds C5 because C4 was skipped: C1, C2, C3, C5, C6.
        assertEquals("C5", name(activity, 3));
        assertTrue(items(activity).getChildAt(0).isSelected());
        assertEquals(app.getString(R.string.page_format_title, "1", "2"), page(activity));
        // LEFT from the first row wraps to the last, at index 4 on page 2 of 2.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(items(activity).getChildAt(4).isSelected());
        assertEquals(app.getString(R.string.page_format_title, "2", "2"), page(activity));
        // RIGHT from the last row wraps back to the first, on page 1.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(items(activity).getChildAt(0).isSelected());
        assertEquals(app.getString(R.string.page_format_title, "1", "2"), page(activity));
        // Four RIGHT presses go from index 0 to index 4, the first row of page 2, which CENTER
        // then opens as wbC006.
        for (int i = 0; i < 4; i++) {
            key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(app.getString(R.string.page_format_title, "2", "2"), page(activity));
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("wbC006", ((CourseProfile) nextStarted(activity).getSerializableExtra("courseProfile")).getCourse_permission());
    }

    @Test
    public void dialogsForNoPurchaseAndMissingContent() {
        // The only purchase is not in course.xml, so the no-permission dialog shows.
        grant("wbOther001", "forever");
        CourseCategoryActivity activity = open();
        assertEquals(app.getString(R.string.no_permission_course_confirm_from_admini), dialogMessage(latestDialog()));
        // The empty row takes every D-pad key; down, down, down ends on the back button.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.isFinishing());

        grant("wbParrot001;wbVenue001", "2030/12/31 00:00:00;forever");
        // Renaming a purchased course's folder makes its content missing.
        assertTrue(card("wbVenue001").renameTo(card("wbVenue001.old")));
        open();
        assertEquals(app.getString(R.string.course_lack_msg), dialogMessage(latestDialog()));

        grant("wbParrot001", "2030/12/31 00:00:00");
        // A missing course icon also counts as missing content.
        assertTrue(card("icon/wbParrot001.png").delete());
        // Clears the recorded dialog so the assertion reads the new dialog, not the same-message
        // one from the previous open.
        ShadowDialog.reset();
        open();
        assertEquals(app.getString(R.string.course_lack_msg), dialogMessage(latestDialog()));

        // Without course.xml the screen reports it with a toast instead of a dialog.
        card("course.xml").delete();
        open();
        assertEquals(app.getString(R.string.can_not_get_course_data), ShadowToast.getTextOfLatestToast());
    }
}
