/*
 * Checks WiTeachingBox.isClickFast against Robolectric's clock, which ShadowSystemClock moves
 * forward. A click counts as fast only when it is on the same view as the last non-fast click and
 * within two seconds of it. Trace: tile at 0 ms is not fast, tile at 500 is fast, other at 600 is
 * not fast, other at 2500 is fast and other at 2700 is not.
 */
package com.valtetro.ets.wikidue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Instrumented so that its clock is Robolectric's, which the test moves on.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valtetro.ets.wikidue.WiTeachingBox")
public class WiTeachingBoxTest {

    @Test
    public void onlyTheSameViewWithinTwoSecondsIsAFastClick() {
        // Two separate views, so clicks can be told apart by view identity.
        View tile = new View(RuntimeEnvironment.getApplication());
        View other = new View(RuntimeEnvironment.getApplication());
        assertFalse(WiTeachingBox.isClickFast(tile));
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertTrue(WiTeachingBox.isClickFast(tile));
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        // A different view is never fast, and this click restarts the window at 600 ms.
        assertFalse(WiTeachingBox.isClickFast(other));
        // The window counts from the last click that was not fast.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1900));
        // 1900 ms after the click at 600, within two seconds although 2500 ms after the first
        // click: fast.
        assertTrue(WiTeachingBox.isClickFast(other));
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        // 2100 ms after 600, past two seconds: not fast.
        assertFalse(WiTeachingBox.isClickFast(other));
    }
}
