package com.valtetro.ets.wikidue.system;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.valtetro.ets.wikidue.AppTestBase;
import com.valtetro.ets.wikidue.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SystemHistoryActivityTest extends AppTestBase {

    private static String cell(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheEventLogNewestLastWithoutItsHeader() {
        ActivityController<SystemHistoryActivity> controller = Robolectric.buildActivity(SystemHistoryActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.listViewHistory);
        assertEquals(0, list.getAdapter().getCount());

        // events written while the screen is away show when it comes back
        controller.pause().stop();
        WikidueSystemLog log = WikidueSystemLog.getInstance(app);
        log.writeEventLog("teacher01", "login", "");
        log.writeEventLog("teacher01", "update", "");
        log.writeEventLog("pupil01", "logout", "");
        controller.restart().resume();

        ListAdapter rows = list.getAdapter();
        assertEquals(3, rows.getCount());
        assertEquals("teacher01", cell(list, 0, R.id.id_textview));
        assertEquals("login", cell(list, 0, R.id.decrip_textview));
        assertTrue(cell(list, 0, R.id.record_time_textview).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("pupil01", cell(list, 2, R.id.id_textview));
        assertEquals("logout", cell(list, 2, R.id.decrip_textview));
    }
}
