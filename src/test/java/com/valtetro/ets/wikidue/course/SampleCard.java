package com.valtetro.ets.wikidue.course;

import android.content.Context;

import com.valtetro.ets.wikidue.utility.ServiceConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/** The state the content update leaves: the sample share on the card. */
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
}
