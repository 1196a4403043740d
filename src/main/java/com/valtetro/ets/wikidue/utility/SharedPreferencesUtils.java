/*
 * Reads and writes single typed values in the private preference file named by FILE, looking it up
 * on each call. Every setter uses commit, so the value is stored when it returns; every getter
 * returns a fixed default when the key is missing.
 */
package com.valtetro.ets.wikidue.utility;

import android.content.Context;

/**
 * 默认的sharepreference管理类.
 */
public class SharedPreferencesUtils {
    /**
     * A separate file from the one SharedPrefWrapper uses, so clear here leaves that one
     * untouched.
     */
    private final static String FILE = "settings";

    /**
     * Missing keys read as "", which getFileMD5 in FileUtil caches as it is.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * Missing keys read as -1, unlike getLong and getFloat, which give 0.
     */
    public static int getInt(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, -1);
    }


    public static void setInt(Context context, String key, int value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }


    public static long getLong(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void setLong(Context context, String key, long value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static float getFloat(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getFloat(key, 0.0f);
    }

    public static void setFloat(Context context, String key, float value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
    }

    public static void clear(Context context) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
