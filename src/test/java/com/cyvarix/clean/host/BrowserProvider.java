/*
 * An in-memory SQLite database stands in for the browser's history store, with one table per path
 * name. Every call passes the caller's projection, selection, arguments and sort order to SQLite
 * unchanged, so the app's queries run as real SQL. The first path segment of the URI picks the
 * table for every operation. The database lives only as long as this provider instance.
 */
package com.cyvarix.clean.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Host stand-in for a browser's history provider (authority "browser"), which Robolectric lacks:
 * the tables bookmarks (history rows have visits > 0, saved bookmarks bookmark = 1) and searches.
 * It starts empty; its rows are the ones a test or run inserts through the resolver. Queries,
 * deletes and updates run as SQL on content://browser/<table>.
 */
public class BrowserProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Passing a null path gives a database held only in memory, so each new provider instance,
        // and so each test, starts with both tables empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                + " visits INTEGER DEFAULT 0, date INTEGER, created INTEGER, bookmark INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE searches (_id INTEGER PRIMARY KEY AUTOINCREMENT, search TEXT, url TEXT,"
                + " date INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row cannot be stored, and that -1 is then
        // appended as the id.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are reported for these URIs.
        return null;
    }

    /** "bookmarks" or "searches", from content://browser/<table>. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }
}
