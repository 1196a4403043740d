/*
 * Parses the sample share's course.xml and a decrypted playlist with SimpleXMLParser and the two
 * handlers, checking what each result slot holds. The course handler's array carries courses at
 * index 0, two version strings at 1 and 2, and intro files at 3. The playlist handler's array
 * carries its files at index 0. The last test serves course.xml from a local HTTP server to check
 * that parsing from a URL makes exactly one request.
 */
package com.valtetro.ets.wikidue.parser;

import com.valtetro.ets.wikidue.data.CourseFile;
import com.valtetro.ets.wikidue.data.CourseProfile;
import com.valtetro.ets.wikidue.data.IntroFile;
import com.valtetro.ets.wikidue.data.WiKidueFile;
import com.valtetro.ets.wikidue.data.WiKidueMediaType;
import com.valtetro.ets.wikidue.utility.AESUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class XMLParsingHandlerTest {
    private static final File SHARE = new File("stubs/share/wikiduebox");

    @Test
    public void courseXmlGivesVersionsIntroFilesAndCoursesWithTheirFiles() throws Exception {
        // The result is an Object array whose slots are cast by position below.
        Object[] data = new SimpleXMLParser(new CourseXMLParsingHandler())
                .getData(new FileInputStream(new File(SHARE, "course.xml")));
        assertEquals("1.0", data[1]);
        assertEquals("1", data[2]);

        // Intro files come in document order, and index 1 is the en-US one.
        IntroFile[] intros = (IntroFile[]) data[3];
        assertEquals(2, intros.length);
        assertEquals("en-US", intros[1].getLanguage());
        assertEquals("introduction_en-US.mp4", intros[1].getFilename());
        assertEquals("19560ebaa388f5f516a18f854095d240", intros[1].getMd5());

        // Courses come in document order, so index 1 is the course with course_index 2.
        CourseProfile[] courses = (CourseProfile[]) data[0];
        assertEquals(2, courses.length);
        CourseProfile venue = courses[1];
        assertEquals("2", venue.getCourse_index());
        assertEquals("wbVenue001", venue.getCourse_permission());
        assertEquals("場館探索", venue.getCourse_name());
        assertEquals("wbVenue001.png", venue.getCourse_icon());
        assertEquals("2dae753cf864228e758bebfce78b6a32", venue.getCourse_hash());
        assertEquals("forever", venue.getExpire());
        // Each course has its own files.
        assertEquals(2, courses[0].getCourseFiles().size());
        // Index 1 of Venue's list is its second unit; its url is the share folder joined with the
        // permission and the unit's file_path.
        CourseFile unit02 = venue.getCourseFiles().get(1);
        assertEquals("unit02", unit02.getFile_path());
        assertEquals("wikiduebox/wbVenue001/unit02", unit02.getUrl());
        assertEquals("第二課 場館地圖", unit02.getFile_desc());
        assertEquals("wbVenue001_unit02.png", unit02.getFile_icon());
    }

    @Test
    public void decryptedPlaylistGivesTypedFilesWithTheirMd5s() throws Exception {
        // The playlist is stored encrypted on the share, so it is decrypted to a stream before
        // parsing.
        Object[] data = new SimpleXMLParser(new PlayerListXMLParsingHandler())
                .getData(AESUtils.decryptFileToInputStream(new File(SHARE, "wbVenue001/unit02/playlist")));
        WiKidueFile[] files = (WiKidueFile[]) data[0];

        assertEquals(3, files.length);
        // Each item's type is parsed into the enum and compared in order as one array.
        assertArrayEquals(new WiKidueMediaType[]{WiKidueMediaType.VIDEO, WiKidueMediaType.PPT, WiKidueMediaType.PDF},
                new WiKidueMediaType[]{files[0].getType(), files[1].getType(), files[2].getType()});
        assertEquals("slides.zip", files[1].getFile_name());
        assertEquals("場館地圖 投影片", files[1].getFile_Desc());
        assertEquals("slide.png", files[1].getFile_icon());
        assertEquals("e984dbff0ce02401c649a1be7c030538", files[1].getFile_md5());
        assertEquals("6bb4ebfe07a3230c630d51f1cbc4ca22", files[2].getFile_md5());
    }

    @Test
    public void courseXmlFromAUrlIsFetchedWithOneRequest() throws Exception {
        byte[] xml = Files.readAllBytes(new File(SHARE, "course.xml").toPath());
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 uses the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Counts every request, so the test can show the parser fetches the document only
            // once.
            requests.incrementAndGet();
            // Sends the exact length and the whole body, then closes, so the client reads a
            // complete response.
            exchange.sendResponseHeaders(200, xml.length);
            exchange.getResponseBody().write(xml);
            exchange.close();
        });
        server.start();
        try {
            Object[] data = new SimpleXMLParser(new CourseXMLParsingHandler())
                    .getData("http://127.0.0.1:" + server.getAddress().getPort() + "/course.xml");
            assertEquals(2, ((CourseProfile[]) data[0]).length);
            assertEquals(1, requests.get());
        } finally {
            // Stopped in finally with no delay, so a failed assertion does not leave the port
            // bound.
            server.stop(0);
        }
    }
}
