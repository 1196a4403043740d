package com.valtetro.ets.wikidue.data;

import java.io.Serializable;

/**
 * One file entry of a course in course.xml. Serializable because CourseProfile, which holds a
 * list of these, is passed in an intent.
 */
public class CourseFile implements Serializable {
    private String url;
    private String container;
    private String file_path;
    private String file_desc;
    private String file_icon;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getFile_desc() {
        return file_desc;
    }

    public void setFile_desc(String file_desc) {
        this.file_desc = file_desc;
    }

    public String getFile_icon() {
        return file_icon;
    }

    public void setFile_icon(String file_icon) {
        this.file_icon = file_icon;
    }
}
