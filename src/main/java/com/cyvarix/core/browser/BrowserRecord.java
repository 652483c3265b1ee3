/*
 * One bookmark or search entry, with a title, an optional url, an icon and a selection flag.
 */
package com.cyvarix.core.browser;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class BrowserRecord
{
    public Drawable icon;
    public boolean selected = false;
    public String title;
    public String url;

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    /**
     * Matches by url when this record has one, and otherwise by title, as search records do.
     */
    boolean isSameRecord(BrowserRecord item)
    {
        if (!TextUtils.isEmpty(this.url))
        {
            return TextUtils.equals(this.url, item.url);
        }
        return TextUtils.equals(this.title, item.title);
    }
}
