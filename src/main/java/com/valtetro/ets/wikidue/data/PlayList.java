/*
 * Wraps a single WiKidueFile, which stays null until setFile is called.
 */
package com.valtetro.ets.wikidue.data;

public class PlayList {

    private WiKidueFile file;

    public WiKidueFile getFile() {
        return file;
    }

    public void setFile(WiKidueFile file) {
        this.file = file;
    }
}
