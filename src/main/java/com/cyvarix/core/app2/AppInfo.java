/*
 * Plain mutable holder for one app's sizes, paths, label and icon; checked starts false.
 */
package com.cyvarix.core.app2;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public long dataSize;
    public long cacheSize;
    public long size;
    public String sourceDir;
    public String packageName;
    public String label;
    public Drawable icon;
    public boolean checked = false;
}
