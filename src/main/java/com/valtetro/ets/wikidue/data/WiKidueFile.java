/*
 * Describes one media file by its WiKidueMediaType, description, name, content, icon and md5
 * string, as a mutable bean with one getter and setter per field.
 */
package com.valtetro.ets.wikidue.data;

public class WiKidueFile {
    /**
     * Null until set; WiKidueMediaType.getTypeOfValue can turn a stored int back into this value.
     */
    private WiKidueMediaType type;
    private String file_Desc;
    private String file_name;
    private String content;
    private String file_icon;
    /**
     * Held as text; nothing here computes it or checks it against the file.
     */
    private String file_md5;

    public WiKidueMediaType getType() {
        return type;
    }

    public void setType(WiKidueMediaType type) {
        this.type = type;
    }

    public String getFile_Desc() {
        return file_Desc;
    }

    public void setFile_Desc(String file_Desc) {
        this.file_Desc = file_Desc;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFile_icon() {
        return file_icon;
    }

    public void setFile_icon(String file_icon) {
        this.file_icon = file_icon;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public void setFile_md5(String file_md5) {
        this.file_md5 = file_md5;
    }
}
