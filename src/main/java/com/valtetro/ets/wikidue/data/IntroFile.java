package com.valtetro.ets.wikidue.data;

/**
 * One intro_file entry of course.xml: the intro video for a language, and its MD5.
 */
public class IntroFile {
    private String language;
    private String filename;
    private String md5;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
