/*
 * Mutable holder that pairs a long size with a selected flag, both public fields.
 */
package com.cyvarix.clean.function.duplicatephotos.model;

public class FileEntry {
    public long size;
    public boolean selected;

    public FileEntry(long size, boolean selected) {
        this.size = size;
        this.selected = selected;
    }
}
