/*
 * Holds one listed item: name, path, size, selection flag and two date fields.
 */
package com.cyvarix.clean.function.fbclean.bean;

public class FbCleanEntry {
    public String name;
    public String path;
    public long size;
    public boolean selected;
    public long dateAdded;
    public String date;
}
