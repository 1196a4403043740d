/*
 * Tests the course table helper's save, load and delete calls, reading each result by blocking on
 * the first item its observable emits. All the checks run in one method and in a fixed order,
 * because each step relies on the rows the earlier steps stored.
 */
package com.valtetro.ets.wikidue.database;

import com.valtetro.ets.wikidue.data.Course;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBCourseHelperTest {

    /**
     * Only index, course_index and name vary; the checks below show that saving merges courses
     * that share a course_index.
     */
    private static Course course(String index, String courseIndex, String name) {
        return new Course(0, 0, index, "url", "hash", "icon.png", "perm", name, courseIndex, "md5", "forever");
    }

    private static List<String> names(List<Course> courses) {
        List<String> names = new ArrayList<>();
        for (Course course : courses) {
            names.add(course.getCourse_name());
        }
        return names;
    }

    private static List<Course> save(Course... courses) {
        // toBlocking().first() waits for the first emission, the list of courses that the save
        // answers with.
        return DBCourseHelper.saveCourses(Arrays.asList(courses)).toBlocking().first();
    }

    private static List<Course> all() {
        return DBCourseHelper.loadAllCourse().toBlocking().first();
    }

    // One method: DBCourseHelper keeps the sessions of the first Application it meets.
    @Test
    public void savesOncePerCourseIndexLoadsAndDeletes() {
        // Within the list the first of each course_index is kept.
        assertEquals(Arrays.asList("Parrot", "Venue"),
                names(save(course("b", "1", "Parrot"), course("a", "2", "Venue"), course("c", "1", "Parrot 2"))));
        // Against what is stored, the stored course is answered and nothing is added.
        assertEquals(Arrays.asList("Venue", "Museum"), names(save(course("d", "2", "Venue 2"), course("e", "3", "Museum"))));
        // Loading returns the three rows saved so far, in the order given.
        assertEquals(Arrays.asList("Museum", "Parrot", "Venue"), names(all()));

        // loadSingleCourse looks up by index, and a is Venue's. An unknown index emits null rather
        // than an error.
        assertEquals("Venue", DBCourseHelper.loadSingleCourse("a").toBlocking().first().getCourse_name());
        assertNull(DBCourseHelper.loadSingleCourse("z").toBlocking().first());

        // Rows stored twice under one course_index shrink to the first.
        CourseDao dao = DBManager.getInstance().getWriteSession().getCourseDao();
        // Written straight through the DAO, skipping the helper's merging, so that two stored rows
        // share course_index 9.
        dao.insert(course("f", "9", "Old"));
        dao.insert(course("g", "9", "Older"));
        // Saving h under course_index 9 answers with the first stored row, Old; the load that
        // follows shows Older is gone and New was not added.
        assertEquals(Arrays.asList("Old"), names(save(course("h", "9", "New"))));
        assertEquals(Arrays.asList("Old", "Museum", "Parrot", "Venue"), names(all()));

        // Delete emits one id per removed row, and four rows exist at this point.
        List<Long> deleted = DBCourseHelper.deleteCourses(all()).toBlocking().first();
        assertEquals(4, deleted.size());
        assertTrue(all().isEmpty());
    }
}
