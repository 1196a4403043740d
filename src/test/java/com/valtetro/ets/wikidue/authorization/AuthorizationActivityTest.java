/*
 * Tests the authorization screen opened the way the home tile opens it, on a card filled by
 * SampleCard. One test grants three permissions and expects only the two found in course.xml, each
 * with its expiry text. The other grants nothing and expects a dialog, whose button is reached by
 * the D-pad and closes the screen.
 */
package com.valtetro.ets.wikidue.authorization;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.ets.wikidue.AppTestBase;
import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.course.SampleCard;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AuthorizationActivityTest extends AppTestBase {
    @Before
    public void fillCard() throws IOException {
        SampleCard.fill(app);
    }

    /** Opened from the home tile, as Launcher does. */
    private Activity open() {
        // The card must be picked before home opens, so the tile has a course root to read.
        pickSdCard();
        Activity home = home();
        home.findViewById(R.id.authorization_box).performClick();
        // Built from the intent the home tile started, so the screen gets the same extras as in
        // the app.
        return Robolectric.buildActivity(AuthorizationActivity.class, nextStarted(home)).setup().get();
    }

    private static String text(LinearLayout items, int index, int id) {
        return ((TextView) items.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void listsAuthorizedCoursesWithTheirExpiry() {
        // wbBabame001 is not in course.xml
        grant("wbVenue001;wbBabame001;wbParrot001", "forever;2031/01/01 00:00:00;2030/12/31 00:00:00");
        Activity activity = open();

        LinearLayout items = activity.findViewById(R.id.item_linearlayout);
        // Only two rows, because the unknown permission is left out; wbParrot001 comes first.
        assertEquals(2, items.getChildCount());
        assertEquals("鸚鵡學說話", text(items, 0, R.id.course_list_item_layout_main_item_course_name_wikiduetextview));
        // The expiry shows only the date part of the stored end time.
        assertEquals(app.getString(R.string.expiry_date) + " : 2030/12/31",
                text(items, 0, R.id.course_list_item_layout_main_item_status_wikiduetextview));
        assertEquals("場館探索", text(items, 1, R.id.course_list_item_layout_main_item_course_name_wikiduetextview));
        // A "forever" end time is shown with the forever string resource.
        assertEquals(app.getString(R.string.expiry_date) + " : " + app.getString(R.string.forever),
                text(items, 1, R.id.course_list_item_layout_main_item_status_wikiduetextview));
        // One LEFT press leaves the second row selected.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(items.getChildAt(1).isSelected());
    }

    @Test
    public void noAuthorizationGivesADialogAndTheBackButtonCloses() {
        grant("", "");
        Activity activity = open();
        assertEquals(app.getString(R.string.no_permission_course_confirm_from_admini), dialogMessage(latestDialog()));
        // DOWN moves to the dialog's button and CENTER presses it.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.isFinishing());
    }
}
