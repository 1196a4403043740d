package com.valtetro.ets.wikidue.utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Preference and extra keys, folder and file names, and the SD card paths the app reads and
 * writes.
 */
public class ServiceConstants {
    public static final String LOGIN_AUTH_OK = "login_auth_ok";
    public static final String LOGIN_USER_TOKEN = "login_user_token";
    public static final String LOGIN_USER_NAME = "login_user_name";
    public static final String LOGIN_PASSWORD = "login_password";
    public static final String LOGIN_COURSES_AUTH = "login_courses_auth";
    public static final String LOGIN_COURSES_END_TIME = "login_courses_end_time";
    public static final String SDCARD_ROOT = "sdcard_root";
    public static final String FILE_PATH = "file_path";
    public static final String COURSE_ICON_FILE_NAME = "course_icon_file_name";
    public static final String COURSE_PERMISSION = "course_permission";
    public static final String COURSE_CHILD = "course_child";

    /** The cloud share and the SD card folder share this name. */
    public static final String WIKIDUEBOX_FOLDER_NAME = "wikiduebox";
    public static final String COURSE_XML = "course.xml";
    /** The playlist is created as "playlist" with type application/xml; the provider adds ".xml". */
    public static final String PLAYLIST_XML = "playlist.xml";
    public static final String ICON_FOLDER = "icon";
    public static final String INTRO_VIDEO_FOLDER = "introduction_video";
    /** The share's system folder holds the app as SYSTEM_UPDATE_APK_NAME + version + ".apk". */
    public static final String SYSTEM_UPDATE_APK_NAME = "WiKidueBox_v";
    public static final String SYSTEM_UPDATE_APK_PATH = "system" + File.separator + "WiKidueBox.apk";
    /** Folder that FileGettingStartedTask mirrors a share into; it ends with a separator. */
    public static final String DOWNLOAD_COURSE_ROOT_PATH =
            Environment.getExternalStorageDirectory().getPath() + File.separator
                    + Environment.DIRECTORY_DOWNLOADS + File.separator;

    private static final String INTRO_VIDEO_NAME = "introduction.mp4";

    /**
     * Root of the removable SD card, found among the app's external folders, or "" when no
     * removable card is mounted.
     */
    public static String getExtendedMemoryPath(Context context) {
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getPath();
                int appDir = path.indexOf(File.separator + "Android" + File.separator);
                return appDir > 0 ? path.substring(0, appDir) : path;
            }
        }
        return "";
    }

    public static String getSDCardCourseRootPath(Context context) {
        return getExtendedMemoryPath(context) + File.separator + WIKIDUEBOX_FOLDER_NAME + File.separator;
    }

    public static String getSDCardCourseIconPath(Context context) {
        return getSDCardCourseRootPath(context) + ICON_FOLDER + File.separator;
    }

    public static String getWikidueIntroVideoDir(Context context) {
        return getSDCardCourseRootPath(context) + INTRO_VIDEO_FOLDER + File.separator;
    }

    /** The intro video played when course.xml names none for the system language. */
    public static String getWikidueIntroVideoName() {
        return INTRO_VIDEO_NAME;
    }

    /** The system language as course.xml's intro_file/language gives it, e.g. "zh-TW". */
    public static String getSystemSetLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
