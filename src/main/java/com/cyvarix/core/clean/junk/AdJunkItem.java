/*
 * A file junk item with type 3 for advertising files, carrying a description; the two-argument
 * constructor leaves size at 0.
 */
package com.cyvarix.core.clean.junk;

/**
 * 广告垃圾项
 * 
 *
 */
public class AdJunkItem extends FileJunkItem {

    private String description;

    public AdJunkItem(String path, long size, String description) {
        this.path = path;
        this.size = size;
        this.type = 3;
        this.description = description;
    }

    public AdJunkItem(String path, String description) {
        this(path, 0, description);
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return " path : " + path + "||sizeString : " + size + "||type : AD||desc : " + description;
    }
}
