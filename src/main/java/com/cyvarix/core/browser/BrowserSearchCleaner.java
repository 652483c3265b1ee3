/*
 * Deletes stored search terms from the stock browser provider, through Browser.clearSearches by
 * reflection, and from the com.android.chrome provider when that package is installed. Each step
 * catches its own exceptions, so later steps still run.
 */
package com.cyvarix.core.browser;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Browser;
import android.util.Log;

import java.lang.reflect.Method;

public class BrowserSearchCleaner
{
    public static void clearSearchHistory(Context context)
    {
        ContentResolver resolver = context.getContentResolver();
        try
        {
            Uri SEARCHES_URI = Uri.parse("content://browser/searches");
            // A null selection matches every row, so the whole searches table is emptied.
            resolver.delete(SEARCHES_URI, null, null);
            Log.d(">>> browser cleaner", "clearSearch sql ok");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(">>> browser cleaner", "clearSearch error!");
        }
        try
        {
            Method clearSearches = Browser.class.getMethod("clearSearches", ContentResolver.class);
            clearSearches.setAccessible(true);
            clearSearches.invoke(Browser.class, resolver);
            Log.d(">>> browser cleaner", "clearSearch reflection ok");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        boolean isChromeInstalled = BrowserChecker.isChromeInstalled(context);
        if (isChromeInstalled)
        {
            try
            {
                Uri CHROME_SEARCHES = Uri.parse("content://com.android.chrome.browser/searches");
                // The delete returns the number of rows removed, which is only logged.
                int counts = resolver.delete(CHROME_SEARCHES, null, null);
                Log.d(">>> browser cleaner", "clear search count " + counts);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Logged after all three steps, whether or not any of them failed.
        Log.d(">>> browser cleaner", "clear search");
    }
}
