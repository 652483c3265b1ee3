/*
 * Erases browsing history from the stock browser provider and from the com.android.chrome provider
 * while keeping saved bookmarks. Three independent steps run in order: SQL deletes and updates on
 * the stock provider, a reflective call to Browser.clearHistory, then the com.android.chrome
 * provider if that package is installed. Each step has its own catch, so a failure skips only that
 * step.
 */
package com.cyvarix.core.browser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Browser;
import android.util.Log;

import java.lang.reflect.Method;

public class BrowserHistoryCleaner
{
    public static void clearBrowserHistory(Context context)
    {
        ContentResolver resolver = context.getContentResolver();
        try
        {
            // History rows go; saved bookmarks stay and only lose their visits, as in Chrome's step.
            resolver.delete(Uri.parse("content://browser/bookmarks"), "bookmark = ? and visits > ?", new String[]{"0", "0"});
            ContentValues values = new ContentValues();
            values.put("visits", 0);
            resolver.update(Uri.parse("content://browser/bookmarks"), values, "bookmark = ? and visits > ?", new String[]{"1", "0"});
            Log.d(">>> browser cleaner", "clear default browser SQL");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(">>> browser cleaner", "clearHistory error!");
        }
        try
        {
            // getMethod finds only public methods; if none exists, the exception is printed and
            // the next step still runs. For a static method, invoke ignores the target argument.
            Method clearHistory = Browser.class.getMethod("clearHistory", ContentResolver.class);
            clearHistory.setAccessible(true);
            clearHistory.invoke(Browser.class, resolver);
            Log.d(">>> browser cleaner", "clear default browser history reflection ok");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (BrowserChecker.isChromeInstalled(context))
        {
            try
            {
                int count = 0;
                String BOOKMARKS_URI = "content://com.android.chrome.browser/bookmarks";
                Uri bookmarks = Uri.parse(BOOKMARKS_URI);
                // Rows with bookmark 0 are plain history and are deleted. The next delete also
                // removes visited rows whose bookmark value is neither 0 nor 1. The logged count
                // adds up only the first delete and the update.
                count += resolver.delete(bookmarks, "bookmark = ?", new String[]{"0"});
                resolver.delete(bookmarks, "bookmark != ? and visits > ?", new String[]{"1", "0"});
                ContentValues values = new ContentValues();
                values.put("visits", 0);
                count += resolver.update(bookmarks, values, "bookmark = ? and visits > ?", new String[]{"1", "0"});
                Log.d(">>> browser cleaner", "clear chrome history:" + count);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
