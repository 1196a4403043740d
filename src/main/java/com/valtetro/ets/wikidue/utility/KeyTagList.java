/*
 * Holds the preference file name and the keys SharedPrefWrapper stores its values under.
 */
package com.valtetro.ets.wikidue.utility;

/**
 * 所有Key Tag都放這裡
 */

public class KeyTagList {

    public static final String SHARED_PREF_NAME = "WiParent";
    public static final String LATEST_VERSION = "latestVersion";
    public static final String VIDEO_PROGRESS = "videoProgress";
}
