package com.valtetro.ets.wikidue.system;

import com.valtetro.ets.wikidue.AppTestBase;
import com.valtetro.ets.wikidue.utility.ServiceConstants;
import com.valtetro.ets.wikidue.utility.SharedPreferencesUtils;

import org.junit.Test;

import java.util.List;

import stubs.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WikidueSystemLogTest extends AppTestBase {

    @Test
    public void rowsComeBackHeaderFirstInTheOrderWritten() {
        WikidueSystemLog log = WikidueSystemLog.getInstance(app);
        assertTrue(log.getHistoryLog().isEmpty());

        log.writeEventLog("teacher01", "login", "");
        // Tabs and line breaks would split the row: they become spaces.
        log.writeEventLog("teacher01", "content\tupdate\n", "v1");

        List<String[]> rows = log.getHistoryLog();
        assertEquals(3, rows.size());
        assertArrayEquals(new String[]{"id", "description", "time", "extra"}, rows.get(0));
        assertEquals("teacher01", rows.get(1)[0]);
        assertEquals("login", rows.get(1)[1]);
        assertTrue(rows.get(1)[2].matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("content update ", rows.get(2)[1]);
        assertEquals("v1", rows.get(2)[3]);
    }

    @Test
    public void syncSendsCodeAndNoteWithTheLoginToken() {
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_USER_TOKEN, "token-42");
        WikidueSystemLog.getInstance(app).syncUserLogToServer(20, "Content Update, Update cancel");

        waitFor(() -> !host.api.getUserLogs().isEmpty());
        ApiServer.UserLogEntry entry = host.api.getUserLogs().get(0);
        assertEquals("token-42", entry.token);
        assertEquals(20, entry.code);
        assertEquals("Content Update, Update cancel", entry.content);
    }
}
