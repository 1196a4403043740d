/*
 * Application subclass that stores itself as a static instance when constructed, and offers a
 * shared check that flags a repeat click on the same view within two seconds.
 */
package com.valtetro.ets.wikidue;

import android.app.Application;
import android.view.View;

public class WiTeachingBox extends Application {
    private static WiTeachingBox mInstance;

    private static View mClickFastView;
    private static long lastClickTime;
    private static final long CLICK_FAST_THRESHOLD = 2000;

    {
        mInstance = this;
    }

    public static WiTeachingBox getInstance() {
        return mInstance;
    }

    /**
     * Gives true only for the same view clicked again more than 0 and under 2000 ms after the last
     * recorded click, and a true result leaves the record unchanged. Example: clicks at 1000 and
     * 2500 return false then true, while a third click at 3500 returns false because 3500 - 1000
     * is 2500.
     */
    public static boolean isClickFast(View view) {
        long time = System.currentTimeMillis();
        long timeRange = time - lastClickTime;
        if (0 < timeRange && timeRange < CLICK_FAST_THRESHOLD
                && mClickFastView == view) {
            return true;
        }
        mClickFastView = view;
        lastClickTime = time;
        return false;
    }
}
