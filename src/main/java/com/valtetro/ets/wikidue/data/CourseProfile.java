/*
 * Holds a course's descriptive fields together with a list of its CourseFile entries, as a mutable
 * bean marked Serializable. It carries the course fields of Course except url and course_md5, and
 * it has no id or user id. Java serialization of an instance succeeds only if the list and its
 * elements are serializable too.
 */
package com.valtetro.ets.wikidue.data;

import java.io.Serializable;
import java.util.List;

public class CourseProfile implements Serializable {
    private String course_index;
    private String course_hash;
    private String course_icon;
    private String course_permission;
    private String course_name;
    private String expire;
    /**
     * Stays null until setCourseFiles is called. The setter stores the given list reference, so
     * later changes made through that list show up here.
     */
    private List<CourseFile> courseFiles;

    public String getCourse_index() {
        return course_index;
    }

    public void setCourse_index(String course_index) {
        this.course_index = course_index;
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

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public List<CourseFile> getCourseFiles() {
        return courseFiles;
    }

    public void setCourseFiles(List<CourseFile> courseFiles) {
        this.courseFiles = courseFiles;
    }
}
