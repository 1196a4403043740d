package com.valtetro.ets.wikidue.course;

import android.content.Context;
import android.content.Intent;

import com.valtetro.ets.wikidue.Launcher;
import com.valtetro.ets.wikidue.utility.ServiceConstants;
import com.valtetro.ets.wikidue.utility.SharedPreferencesUtils;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/** The state the content update and sign-in leave: the sample share on the card, the account's auths in prefs. */
public final class SampleCard {
    public static final Path SHARE = Paths.get("stubs/share/wikiduebox");

    private SampleCard() {
    }

    /** Copies the sample share into the card's wikiduebox folder, each playlist stored as playlist.xml. */
    public static void fill(Context app) throws IOException {
        Path root = Paths.get(ServiceConstants.getSDCardCourseRootPath(app));
        try (Stream<Path> files = Files.walk(SHARE)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                String name = SHARE.relativize(from).toString();
                Path to = root.resolve(name.endsWith("playlist") ? name + ".xml" : name);
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to);
                }
            }
        }
    }

    /** The auths and end times as LoginActivity stores them (";"-separated, paired by position). */
    public static void grant(Context app, String auths, String endTimes) {
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_USER_NAME, "teacher01");
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_USER_TOKEN, "token");
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_COURSES_AUTH, auths);
        SharedPreferencesUtils.setString(app, ServiceConstants.LOGIN_COURSES_END_TIME, endTimes);
    }

    /** Home as sign-in opens it. */
    public static Launcher home(Context app) {
        Intent intent = new Intent(app, Launcher.class).putExtra(ServiceConstants.LOGIN_AUTH_OK, true);
        return Robolectric.buildActivity(Launcher.class, intent).setup().get();
    }
}
