/*
 * Holds one course record as eleven mutable fields whose constructor order matches the COURSE
 * table columns that CourseDao writes and reads. CourseDao builds new instances through the full
 * constructor when reading a row and fills existing ones through the setters. Field, constructor
 * parameter and column positions must therefore stay aligned.
 */
package com.valtetro.ets.wikidue.data;

public class Course {

    /**
     * Stored in the _ID column, but CourseDao does not treat it as a primary key, and the table
     * declares no uniqueness for it.
     */
    private long _id;
    private long userId;
    private String index;

    private String url;
    private String course_hash;
    private String course_icon;
    private String course_permission;
    private String course_name;
    private String course_index;
    private String course_md5;
    /**
     * Kept as text both here and in the EXPIRE column; nothing in this class parses or compares
     * it.
     */
    private String expire;

    /**
     * Parameter order is the column order 0 to 10 used by CourseDao.readEntity, so swapping two
     * parameters of the same type silently swaps those columns.
     */
    public Course(long _id, long userId, String index, String url, String course_hash,
            String course_icon, String course_permission, String course_name,
            String course_index, String course_md5, String expire) {
        this._id = _id;
        this.userId = userId;
        this.index = index;
        this.url = url;
        this.course_hash = course_hash;
        this.course_icon = course_icon;
        this.course_permission = course_permission;
        this.course_name = course_name;
        this.course_index = course_index;
        this.course_md5 = course_md5;
        this.expire = expire;
    }

    /**
     * Leaves both longs at 0 and every string null until the setters run.
     */
    public Course() {
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCourse_hash() {
        return course_hash;
    }

    public void setCourse_hash(String course_hash) {
        this.course_hash = course_hash;
    }

    public String getCourse_icon() {
        return course_icon;
    }

    public void setCourse_icon(String course_icon) {
        this.course_icon = course_icon;
    }

    public String getCourse_permission() {
        return course_permission;
    }

    public void setCourse_permission(String course_permission) {
        this.course_permission = course_permission;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getCourse_index() {
        return course_index;
    }

    public void setCourse_index(String course_index) {
        this.course_index = course_index;
    }

    public String getCourse_md5() {
        return course_md5;
    }

    public void setCourse_md5(String course_md5) {
        this.course_md5 = course_md5;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public long get_id() {
        return this._id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
