/*
 * String helpers: a null-to-empty default, Gson conversions between JSON arrays and integer or
 * string lists, and splitting a file name at its last dot.
 */
package com.valtetro.ets.wikidue.utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 專門用來弄字串的地方
 */
public class UtilString {
    public static final String TAG = UtilString.class.getSimpleName();
    public static final String DEFAULT_STRING = "";
    /**
     * One space, whereas DEFAULT_STRING is empty.
     */
    public static final String DEFAULT_EMPTY_STRING = " ";

    public static String setNullStringDefaultValue(String str) {
        return str == null ? UtilString.DEFAULT_STRING : str;
    }

    public static List<Integer> fromStringToIntList(String str) {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the element type, so Gson builds Integer elements instead
        // of numbers read as Double.
        return gson.fromJson(str, new TypeToken<ArrayList<Integer>>() {
        }.getType());
    }

    public static List<String> fromStringToStringList(String str) {
        Gson gson = new Gson();
        return gson.fromJson(str, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static String fromIntListToJsonString(List<Integer> intList) {
        Gson gson = new Gson();
        return gson.toJson(intList);
    }

    public static String removeExtensionFromFileName(String fileName) {
        // Cuts at the last dot: "a.tar.gz" gives "a.tar"; a name without a dot throws.
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    public static String getExtensionFromFileName(String fileName) {
        // Text after the last dot, "gz" for "a.tar.gz"; without a dot the index is -1 + 1 = 0 and
        // the whole name comes back.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }
}
