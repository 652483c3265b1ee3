/*
 * Mutable record for one file found in a size scan, carrying identity, size, type and display
 * data. selected defaults to false, and toString prints only id, title and parentId.
 */
package com.cyvarix.core.bigfile;

import android.graphics.drawable.Drawable;

public class BigFileBean {
	public boolean selected;

    public long id;
    public String title;
    public long size;
    public long lastModified;
    public String mimeType;
    public String thumbnailPath;
    public String path;
    public long parentId;

    public Drawable icon;
    public String category;
    public boolean directory;
    public int type;
    public String extension;

    @Override
    public String toString() {
        return "BigFileBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", parent=" + parentId +
                '}';
    }
    
}
