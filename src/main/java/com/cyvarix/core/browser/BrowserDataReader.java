/*
 * Reads bookmarks and search terms from the stock browser provider and from the com.android.chrome
 * provider, and turns rows into BrowserRecord objects. Each per-source getter opens a cursor,
 * walks it from the first row to the last, and closes it on both the normal path and the exception
 * path, returning the rows gathered so far. getBrowserRecords combines one stock list with one
 * com.android.chrome list, removes duplicates, and orders the result by which browser is the
 * default. The shared instance comes from getInstance.
 */
package com.cyvarix.core.browser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BrowserDataReader
{
    private static BrowserDataReader instance;
    /**
     * Icon attached to every record read from the com.android.chrome provider; defaultIcon has the
     * same role for stock browser records.
     */
    private Drawable chromeIcon;
    private Drawable defaultIcon;

    private BrowserDataReader()
    {
    }

    public static synchronized BrowserDataReader getInstance()
    {
        if (instance == null)
        {
            instance = new BrowserDataReader();
        }
        return instance;
    }

    /**
     * A row is kept only if it has a nonzero visit count and a non-empty title and url, so a
     * bookmark that was never visited is skipped.
     */
    private boolean isValidBookmark(Cursor cursor)
    {
        return cursor.getInt(cursor.getColumnIndex("visits")) != 0
                && !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("title")))
                && !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("url")));
    }

    private BrowserRecord readRecord(Cursor cursor)
    {
        BrowserRecord record = new BrowserRecord();
        record.title = cursor.getString(cursor.getColumnIndex("title"));
        record.url = cursor.getString(cursor.getColumnIndex("url"));
        return record;
    }

    /**
     * The close is guarded and its exceptions are printed, so this can be called from a catch
     * block without throwing again.
     */
    private void closeCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns one unselected record per row of the com.android.chrome searches provider, titled
     * with the search column. The list is empty if the package is absent, if the query returns
     * null or no rows, or if reading throws early.
     */
    public List<BrowserRecord> getChromeSearches(Context context)
    {
        List<BrowserRecord> searches = new ArrayList();
        Cursor cursor = null;
        boolean isChrome = BrowserChecker.isChromeInstalled(context);
        try
        {
            if (isChrome)
            {
                Uri chromeSearches = Uri.parse("content://com.android.chrome.browser/searches");
                ContentResolver contentResolver = context.getContentResolver();
                cursor = contentResolver.query(chromeSearches, null, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    while (!cursor.isAfterLast())
                    {
                        BrowserRecord record = new BrowserRecord();
                        record.setIcon(this.chromeIcon);
                        record.title = cursor.getString(cursor.getColumnIndex("search"));
                        record.selected = false;
                        searches.add(record);
                        cursor.moveToNext();
                    }
                }
                closeCursor(cursor);
            }
        }
        catch (Exception e) { closeCursor(cursor); }
        return searches;
    }

    /**
     * Returns bookmarks (search false) or search terms (search true) from both browsers as one
     * list. The getters return new lists on each call, so removing duplicates from them in place
     * affects only this call.
     */
    public List<BrowserRecord> getBrowserRecords(Context context, boolean search)
    {
        List<BrowserRecord> result = new ArrayList();
        List<BrowserRecord> stock = search ? getDefaultSearches(context) : getDefaultBookmarks(context);
        boolean isChromeDefault = false;
        List<BrowserRecord> chrome = null;
        if (BrowserChecker.isChromeInstalled(context))
        {
            chrome = search ? getChromeSearches(context) : getChromeBookmarks(context);
            isChromeDefault = BrowserChecker.isChromeDefault(context);
            List<BrowserRecord> longGroup;
            List<BrowserRecord> shortGroup;
            // When com.android.chrome is the default, stock entries already present in its list
            // are removed. Otherwise, including when neither browser is the default,
            // com.android.chrome entries already in the stock list are removed.
            if (isChromeDefault)
            {
                longGroup = stock;
                shortGroup = chrome;
            }
            else
            {
                longGroup = chrome;
                shortGroup = stock;
            }
            // Drop entries of the non-default browser that already appear in the other list.
            for (int i = longGroup.size() - 1; i >= 0; i--)
            {
                BrowserRecord longItem = longGroup.get(i);
                boolean hasSame = false;
                for (BrowserRecord shortItem : shortGroup)
                {
                    if (longItem.isSameRecord(shortItem))
                    {
                        hasSame = true;
                        break;
                    }
                }
                if (hasSame)
                {
                    longGroup.remove(i);
                }
            }
        }
        // The default browser's records come first: stock default gives stock then
        // com.android.chrome, and com.android.chrome default gives the reverse. When neither is
        // the default, the longer list leads and stock leads on a tie; for example, lists of 7 and
        // 4 put the 7 first. Without com.android.chrome, only stock is returned.
        if (BrowserChecker.isStockBrowserDefault(context))
        {
            result.addAll(stock);
            if (chrome != null)
            {
                result.addAll(chrome);
            }
        }
        else if (isChromeDefault)
        {
            if (chrome != null)
            {
                result.addAll(chrome);
            }
            result.addAll(stock);
        }
        else if (chrome != null)
        {
            if (chrome.size() > stock.size())
            {
                result.addAll(chrome);
                result.addAll(stock);
            }
            else
            {
                result.addAll(stock);
                result.addAll(chrome);
            }
        }
        else
        {
            result.addAll(stock);
        }
        return result;
    }

    /**
     * Reads the stock browser searches provider; each record's title is the search column, or the
     * url column when that is empty.
     */
    public List<BrowserRecord> getDefaultSearches(Context context)
    {
        List<BrowserRecord> searches = new ArrayList();
        Cursor cursor = null;
        try
        {
            Uri SEARCHES_URI = Uri.parse("content://browser/searches");
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(SEARCHES_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                int i = 0;
                while (!cursor.isAfterLast())
                {
                    i++;
                    BrowserRecord record = new BrowserRecord();
                    record.setIcon(this.defaultIcon);
                    String title = cursor.getString(cursor.getColumnIndex("search"));
                    if (TextUtils.isEmpty(title))
                    {
                        title = cursor.getString(cursor.getColumnIndex("url"));
                    }
                    record.title = title;
                    record.selected = false;
                    searches.add(record);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed before the fallback below, which opens its own cursor through
            // getDefaultBookmarks.
            closeCursor(cursor);
            // Fall back to deriving search terms from bookmark titles like "term - Site".
            if (searches.size() == 0)
            {
                List<BrowserRecord> bookmarks = getDefaultBookmarks(context);
                for (BrowserRecord bookmark : bookmarks)
                {
                    if (!TextUtils.isEmpty(bookmark.title))
                    {
                        int pos = bookmark.title.indexOf(" - ");
                        // pos > 0 requires text before the separator: "cats - Images" yields
                        // "cats", while " - Images" has the separator at index 0 and yields
                        // nothing.
                        if (pos > 0)
                        {
                            BrowserRecord record = new BrowserRecord();
                            record.setIcon(this.defaultIcon);
                            record.title = bookmark.title.substring(0, pos);
                            record.selected = false;
                            searches.add(record);
                        }
                    }
                }
            }
        }
        catch (Exception e) { closeCursor(cursor); }
        return searches;
    }

    /**
     * Applies the same row filter and fields as getDefaultBookmarks to the com.android.chrome
     * bookmarks provider, and only when that package is installed.
     */
    public List<BrowserRecord> getChromeBookmarks(Context context)
    {
        List<BrowserRecord> bookmarks = new ArrayList();
        Cursor cursor = null;
        try
        {
            if (BrowserChecker.isChromeInstalled(context))
            {
                Uri chromeBookmarks = Uri.parse("content://com.android.chrome.browser/bookmarks");
                ContentResolver contentResolver = context.getContentResolver();
                cursor = contentResolver.query(chromeBookmarks, null, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    while (!cursor.isAfterLast())
                    {
                        if (isValidBookmark(cursor))
                        {
                            BrowserRecord record = readRecord(cursor);
                            record.setIcon(this.chromeIcon);
                            bookmarks.add(record);
                        }
                        cursor.moveToNext();
                    }
                }
                closeCursor(cursor);
            }
        }
        catch (Exception e) { closeCursor(cursor); }
        return bookmarks;
    }

    /**
     * Returns the valid rows of the stock browser bookmarks provider as records with title, url
     * and defaultIcon; the list is empty when the query yields nothing or fails at once.
     */
    public List<BrowserRecord> getDefaultBookmarks(Context context)
    {
        List<BrowserRecord> bookmarks = new ArrayList();
        Cursor cursor = null;
        try
        {
            Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(BOOKMARKS_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {
                    if (isValidBookmark(cursor))
                    {
                        BrowserRecord record = readRecord(cursor);
                        record.setIcon(this.defaultIcon);
                        bookmarks.add(record);
                    }
                    cursor.moveToNext();
                }
            }
            closeCursor(cursor);
        }
        catch (Exception e) { closeCursor(cursor); }
        return bookmarks;
    }
}
