package com.valtetro.ets.wikidue.utility;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File write(String path, String text) throws Exception {
        File file = new File(temp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void copyKeepsTheMd5AndMissingFilesAreReported() throws Exception {
        File src = write("a/hello.txt", "hello");
        assertEquals("5d41402abc4b2a76b9719d911017c592", FileUtil.getHash(src.getPath(), "MD5"));
        assertNull(FileUtil.getHash(temp.getRoot() + "/none", "MD5"));

        // The target folder is made on the way.
        File dest = new File(temp.getRoot(), "b/c/hello.txt");
        assertEquals(5, FileUtil.copyFile(src.getPath(), dest.getPath()));
        assertEquals(FileUtil.getHash(src.getPath(), "MD5"), FileUtil.getHash(dest.getPath(), "MD5"));
        assertEquals(-2, FileUtil.copyFile(temp.getRoot() + "/none", dest.getPath()));
    }

    @Test
    public void listsSizesAndEmptiesATreeAtEveryDepth() throws Exception {
        File a = write("tree/a.txt", "12345");
        File b = write("tree/sub/deeper/b.txt", "123");
        File tree = a.getParentFile();

        assertEquals(new HashSet<>(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())),
                new HashSet<>(FileUtil.getFiles(tree)));
        assertEquals(8, FileUtil.getDirSize(tree));
        assertEquals(0, FileUtil.getDirSize(new File(tree, "none")));

        FileUtil.deleteFolder(tree.getPath() + File.separator);
        assertTrue(tree.isDirectory());
        assertEquals(0, tree.list().length);
    }

    @Test
    public void unzipsPlainAndPasswordProtectedArchives() throws Exception {
        // The slide package of the sample share, as the slide player unpacks it.
        File slides = temp.newFolder("slides");
        FileUtil.unCompressPasswordProtectedFiles("stubs/share/wikiduebox/wbVenue001/unit01/slides.zip",
                slides.getPath(), "", "UTF-8");
        assertEquals(3, FileUtil.getFiles(slides).size());

        File lesson = write("lesson.txt", "secret lesson");
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword("kid5678");
        File zip = new File(temp.getRoot(), "lesson.zip");
        new ZipFile(zip).addFile(lesson, parameters);

        File out = temp.newFolder("out");
        FileUtil.unCompressPasswordProtectedFiles(zip.getPath(), out.getPath(), "kid5678", "UTF-8");
        assertArrayEquals(Files.readAllBytes(lesson.toPath()), Files.readAllBytes(new File(out, "lesson.txt").toPath()));

        try {
            FileUtil.unCompressPasswordProtectedFiles(lesson.getPath(), out.getPath(), "", "UTF-8");
            fail("not a zip");
        } catch (Exception expected) {
            assertEquals("zip file is inValid", expected.getMessage());
        }
        assertEquals("a/b.c", FileUtil.getFileName("a/b.c.zip"));
    }
}
