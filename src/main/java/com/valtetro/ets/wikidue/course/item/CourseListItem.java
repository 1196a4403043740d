/*
 * Pairs a category name with a video file and a PDF file as one mutable item. The constructor
 * fills all three, and each getter and setter reads or replaces one field without checking for
 * null or whether the files exist.
 */
package com.valtetro.ets.wikidue.course.item;

import java.io.File;

public class CourseListItem {
    private String categoryName;
    private File videoFile;
    private File pdfFile;

    public CourseListItem(String categoryName, File videoFile, File pdfFile) {
        this.categoryName = categoryName;
        this.videoFile = videoFile;
        this.pdfFile = pdfFile;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public File getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(File videoFile) {
        this.videoFile = videoFile;
    }

    public File getPdfFile() {
        return pdfFile;
    }

    public void setPdfFile(File pdfFile) {
        this.pdfFile = pdfFile;
    }
}
