/*
 * Wraps one private preference file named by KeyTagList behind a singleton, with getters and
 * setters for the latest version string and a saved video progress. The preferences and the single
 * editor all setters share are static and created only on the first getInstance call.
 */
package com.valtetro.ets.wikidue.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Management of all SharedPreference
 */

public class SharedPrefWrapper {

    private static SharedPrefWrapper mInstance;
    private static SharedPreferences mPref;
    private static SharedPreferences.Editor mEditor;

    /**
     * Returns the singleton; preferences are opened from the given context on the first call.
     */
    public static SharedPrefWrapper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefWrapper();
            mPref = context.getSharedPreferences(KeyTagList.SHARED_PREF_NAME, Context.MODE_PRIVATE);
            mEditor = mPref.edit();
        }
        return mInstance;
    }

    // 清除全部SP紀錄
    public void clear() {
        // commit writes at once, while the setters below use apply, which writes in the
        // background.
        mEditor.clear().commit();
    }

    // KEY:Latest version
    public void setLatestVersion(String version) {
        mEditor.putString(KeyTagList.LATEST_VERSION, version);
        mEditor.apply();
    }

    public String getLatestVersion() {
        // Missing values read as "" for the version and 0 for the progress.
        return mPref.getString(KeyTagList.LATEST_VERSION, "");
    }

    public void setVideoProgress(long duration) {
        mEditor.putLong(KeyTagList.VIDEO_PROGRESS, duration);
        mEditor.apply();
    }

    public long getVideoProgress() {
        return mPref.getLong(KeyTagList.VIDEO_PROGRESS, 0);
    }
}
