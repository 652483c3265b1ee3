/*
 * Runs the browser-history, browser-search and clipboard cleaners in that order on the calling
 * thread, through one shared instance that keeps no state.
 */
package com.cyvarix.core.browser;

import android.content.Context;

/**
 * The privacy wipe: browser history, browser searches and the clipboard.
 */
public class CleanRecorder
{
    private static CleanRecorder instance;

    private CleanRecorder()
    {
    }

    public static synchronized CleanRecorder getInstance()
    {
        if (instance == null)
        {
            instance = new CleanRecorder();
        }
        return instance;
    }

    public void clean(Context context)
    {
        // The order is fixed; a cleaner that throws stops the ones after it.
        BrowserHistoryCleaner.clearBrowserHistory(context);
        BrowserSearchCleaner.clearSearchHistory(context);
        ClipboardCleaner.clearClipboard(context);
    }
}
