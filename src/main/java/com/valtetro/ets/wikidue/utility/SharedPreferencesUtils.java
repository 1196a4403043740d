package com.valtetro.ets.wikidue.utility;

import android.content.Context;

/**
 * 默认的sharepreference管理类.
 */
public class SharedPreferencesUtils {
    /**
     * Every value goes to "settings", a file separate from the one SharedPrefWrapper uses.
     */
    private final static String FILE = "settings";

    /**
     * A missing key reads as "". The other getters default to false or 0, except getInt.
     */
    public static String getString(Context mActivity, String key) {
        return mActivity.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setString(Context mActivity, String key, String value) {
        // Every setter here uses commit(), which writes synchronously on the calling thread.
        mActivity.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context mActivity, String key) {
        return mActivity.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setBoolean(Context mActivity, String key, boolean value) {
        mActivity.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context mActivity, String key) {
        // A missing key reads as -1 here rather than 0.
        return mActivity.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, -1);
    }


    public static void setInt(Context mActivity, String key, int value) {
        mActivity.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }


    public static long getLong(Context mActivity, String key) {
        return mActivity.getSharedPreferences(FILE, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void setLong(Context mActivity, String key, long value) {
        mActivity.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static float getFloat(Context mActivity, String key) {
        return mActivity.getSharedPreferences(FILE, Context.MODE_PRIVATE).getFloat(key, 0.0f);
    }

    public static void setFloat(Context mActivity, String key, float value) {
        mActivity.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
    }

    public static void clear(Context mActivity) {
        mActivity.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
