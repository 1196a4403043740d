package com.valtetro.ets.wikidue.utility;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharedPrefWrapperKeepsVersionAndVideoProgressUntilCleared() {
        SharedPrefWrapper prefs = SharedPrefWrapper.getInstance(app);
        assertSame(prefs, SharedPrefWrapper.getInstance(app));
        prefs.clear();
        assertEquals("", prefs.getLatestVersion());
        assertEquals(0, prefs.getVideoProgress());

        prefs.setLatestVersion("1.0");
        prefs.setVideoProgress(42000L);
        assertEquals("1.0", SharedPrefWrapper.getInstance(app).getLatestVersion());
        assertEquals(42000L, SharedPrefWrapper.getInstance(app).getVideoProgress());
        // Its own file: the settings of SharedPreferencesUtils do not see it.
        assertEquals("", SharedPreferencesUtils.getString(app, KeyTagList.LATEST_VERSION));

        prefs.clear();
        assertEquals("", prefs.getLatestVersion());
        assertEquals(0, prefs.getVideoProgress());
    }

    @Test
    public void sharedPreferencesUtilsDefaultsAndRoundTrips() {
        assertEquals("", SharedPreferencesUtils.getString(app, "k"));
        assertFalse(SharedPreferencesUtils.getBoolean(app, "k"));
        assertEquals(-1, SharedPreferencesUtils.getInt(app, "k"));
        assertEquals(0, SharedPreferencesUtils.getLong(app, "k"));
        assertEquals(0f, SharedPreferencesUtils.getFloat(app, "k"), 0f);

        SharedPreferencesUtils.setString(app, "s", "teacher01");
        SharedPreferencesUtils.setBoolean(app, "b", true);
        SharedPreferencesUtils.setInt(app, "i", 7);
        SharedPreferencesUtils.setLong(app, "l", 1L << 40);
        SharedPreferencesUtils.setFloat(app, "f", 1.5f);
        assertEquals("teacher01", SharedPreferencesUtils.getString(app, "s"));
        assertTrue(SharedPreferencesUtils.getBoolean(app, "b"));
        assertEquals(7, SharedPreferencesUtils.getInt(app, "i"));
        assertEquals(1L << 40, SharedPreferencesUtils.getLong(app, "l"));
        assertEquals(1.5f, SharedPreferencesUtils.getFloat(app, "f"), 0f);

        SharedPreferencesUtils.clear(app);
        assertEquals("", SharedPreferencesUtils.getString(app, "s"));
        assertEquals(-1, SharedPreferencesUtils.getInt(app, "i"));
    }
}
