/*
 * Stores and reads Course rows through greenDAO as RxJava 1 observables, using static DBManager
 * sessions: readSession for queries and a write-session RxDao for inserts. saveCourses drops
 * duplicates by course_index and hands each remaining course to saveCourse. saveCourse inserts a
 * course only when no row with that course_index exists, and trims existing duplicates to one.
 * deleteCourses and deleteCourse remove rows by matching every column. Each method that queries
 * first clears readSession's cached entities.
 */
package com.valtetro.ets.wikidue.database;

import android.text.TextUtils;

import com.valtetro.ets.wikidue.data.Course;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.rx.RxDao;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.FuncN;

public class DBCourseHelper {

    public final static String TAG = DBCourseHelper.class.getSimpleName();

    /**
     * These fields are set once, when the class is loaded, so DBManager must be usable by then.
     */
    private static DBManager manager = DBManager.getInstance();
    //讀取用的session
    private static DaoSession readSession = manager.getReadSession();
    //寫入用的 RxDao
    private static RxDao<Course, Void> groupRxDao = manager.getWriteSession().getCourseDao().rx();

    /**
     * 讀取指定的課程
     * @param index 課程id
     * @return 單筆課程資料
     */
    public static Observable<Course> loadSingleCourse(String index) {
        readSession.clear();
        // greenDAO's unique query emits the single matching Course, or null when none matches. It
        // fails when more than one row has this INDEX.
        return readSession.getCourseDao()
                .queryBuilder()
                .where(CourseDao.Properties.Index.eq(index))
                .rx()
                .unique();
    }

    /**
     * 讀取所有課程
     * @return 所有課程
     */
    public static Observable<List<Course>> loadAllCourse() {
        readSession.clear();
        // Observable.just receives an already-built list, so the query runs here on the calling
        // thread when the method is called. INDEX is TEXT, so the descending order is by string:
        // "9" comes before "10".
        return Observable.just(
                readSession.getCourseDao()
                        .queryBuilder()
                        .orderDesc(CourseDao.Properties.Index)
                        .list()
        );
    }

    public static Observable<List<Course>> saveCourses(final List<Course> courses) {

        // 去除 course_index 重複的課程
        final List<Course> newList = new ArrayList<>();
        // Keeps the first course of each course_index; TextUtils.equals counts two null indexes as
        // equal. For example, indexes [A, B, A, null, null] become [A, B, null]. The scan is
        // quadratic in the list size.
        for (Course course : courses) {
            boolean has = false;
            for(Course co : newList) {
                if(TextUtils.equals(co.getCourse_index(), course.getCourse_index())) {
                    has = true;
                    break;
                }
            }
            if(!has) {
                newList.add(course);
            }
        }

        List<Observable<Course>> groupObservables = new ArrayList<>();
        for (Course course : newList) {
            groupObservables.add(saveCourse(course));
        }

        // Rather than zipping zero sources, an empty input yields an empty list directly.
        if (groupObservables.isEmpty()) {
            return Observable.just(new ArrayList<Course>());
        }

        // zip emits one list once every saveCourse observable has emitted a Course. args arrive in
        // newList order, so the result lines up with the deduplicated input.
        return Observable.zip(groupObservables, new FuncN<List<Course>>() {
            @Override
            public List<Course> call(Object... args) {
                List<Course> list = new ArrayList<>();
                for (Object object : args) {
                    list.add((Course) object);
                }
                return list;
            }
        });
    }

    /**
     * 將單筆課程存入資料庫
     * @param course 課程
     * @return 新增成功或更新成功後的課程
     */
    public static Observable<Course> saveCourse(final Course course) {
        readSession.clear();
        // Rows are looked up by their COURSE_INDEX column.
        return readSession.getCourseDao()
                .queryBuilder()
                .where(CourseDao.Properties.Course_index.eq(course.getCourse_index()))
                .rx()
                .list()
                .flatMap(new Func1<List<Course>, Observable<Course>>() {
                    @Override
                    public Observable<Course> call(List<Course> courses) {
                        // Three cases, by how many rows share the course_index: none inserts the
                        // given course, several deletes all but the first, and one keeps it. In
                        // the last two cases the stored row, not the passed course, is emitted, so
                        // the passed course's other fields are not written.
                        if (courses == null || courses.isEmpty()) {
                            // 尚未儲存的課程才新增
                            return groupRxDao.save(course);
                        } else if (courses.size() > 1) {
                            // 只保留第一筆，刪除其餘重複的課程
                            return deleteCourses(courses.subList(1, courses.size())).flatMap(new Func1<List<Long>, Observable<Course>>() {
                                @Override
                                public Observable<Course> call(List<Long> longs) {
                                    // This runs only after deleteCourses has emitted its zipped
                                    // list, so the first row is emitted after the extra rows are
                                    // deleted.
                                    return Observable.just(courses.get(0));
                                }
                            });
                        } else {
                            return Observable.just(courses.get(0));
                        }
                    }
                });
    }

    /**
     * 刪除課程清單
     * @param courses 要刪除的課程清單
     * @return 被刪除的課程 id 清單
     */
    public static Observable<List<Long>> deleteCourses(final List<Course> courses) {

        List<Observable<Long>> groupObservables = new ArrayList<>();

        for (Course course : courses) {
            groupObservables.add(deleteCourse(course));
        }

        if (groupObservables.isEmpty()) {
            return Observable.just(new ArrayList<Long>());
        }

        // The zipped results are the _id values returned by deleteCourse, in input order, not
        // counts of deleted rows.
        return Observable.zip(groupObservables, new FuncN<List<Long>>() {
            @Override
            public List<Long> call(Object... args) {
                List<Long> list = new ArrayList<>();
                for (Object object : args) {
                    list.add((Long) object);
                }
                return list;
            }
        });
    }

    /**
     * 刪除課程
     * @param course 要刪除的課程
     * @return 被刪除的的課程 id
     */
    public static Observable<Long> deleteCourse(final Course course) {
        readSession.clear();
        // Course has no primary key, so greenDAO cannot delete it by entity: one row equal to the
        // course in every column is deleted by its SQLite rowid instead (_id is 0 unless set).
        return Observable.fromCallable(new Callable<Long>() {
            // fromCallable defers the delete until subscription, while readSession.clear above
            // runs when the method is called.
            @Override
            public Long call() {
                // IS is used rather than = so that a null field matches a NULL column, since NULL
                // = NULL is not true in SQL. LIMIT 1 removes one row even when several rows are
                // identical, so n identical copies need n calls.
                manager.getWriteSession().getDatabase().execSQL("DELETE FROM \"COURSE\" WHERE rowid = "
                                + "(SELECT rowid FROM \"COURSE\" WHERE \"_ID\" = ? AND \"USER_ID\" = ?"
                                + " AND \"INDEX\" IS ? AND \"URL\" IS ? AND \"COURSE_HASH\" IS ? AND \"COURSE_ICON\" IS ?"
                                + " AND \"COURSE_PERMISSION\" IS ? AND \"COURSE_NAME\" IS ? AND \"COURSE_INDEX\" IS ?"
                                + " AND \"COURSE_MD5\" IS ? AND \"EXPIRE\" IS ? LIMIT 1)",
                        new Object[]{course.get_id(), course.getUserId(), course.getIndex(), course.getUrl(),
                                course.getCourse_hash(), course.getCourse_icon(), course.getCourse_permission(),
                                course.getCourse_name(), course.getCourse_index(), course.getCourse_md5(),
                                course.getExpire()});
                // execSQL reports no row count, so the course's _id is returned whether or not a
                // row matched.
                return course.get_id();
            }
        });
    }

}
