/*
 * Keeps captured notifications in a SQLite table behind one application-wide helper: saveItem
 * appends rows, getItems and getPendingPackages read them newest first by _id, and the delete
 * methods remove by time, by package or all at once. The database opens on the first
 * get...Database call.
 */
package com.cyvarix.core.notificationcleaner.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvarix.clean.TheApplication;
import com.cyvarix.core.notificationcleaner.bean.NotificationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The captured notifications, one row each, in arrival order (_id).
 */
public class NotificationCleanStore extends SQLiteOpenHelper {

    private static NotificationCleanStore instance;

    private NotificationCleanStore(Context context) {
        super(context, "notification_clean.db", null, 1);
    }

    public static synchronized NotificationCleanStore getInstance() {
        if (instance == null) {
            // Built on the application context, so the helper never holds an activity alive.
            instance = new NotificationCleanStore(TheApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notification(_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, title TEXT, text TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so captured rows do not
        // survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS notification");
        onCreate(db);
    }

    public void saveItem(NotificationItem item) {
        ContentValues values = new ContentValues();
        values.put("package", item.packageName);
        values.put("title", item.title);
        values.put("text", item.text);
        values.put("time", item.timestamp);
        // _id is assigned on insert and only grows, which gives the arrival order the readers sort
        // by.
        getWritableDatabase().insert("notification", null, values);
    }

    public void removeItem(long timestamp) {
        // Matches on time alone, so every row sharing that timestamp goes, whichever app posted
        // it.
        getWritableDatabase().delete("notification", "time=?", new String[]{String.valueOf(timestamp)});
    }

    public void deleteNotifications(String packageName) {
        getWritableDatabase().delete("notification", "package=?", new String[]{packageName});
    }

    public void clearAll() {
        getWritableDatabase().delete("notification", null, null);
    }

    /**
     * Newest first.
     */
    public List<NotificationItem> getItems() {
        List<NotificationItem> items = new ArrayList<>();
        // The projection's order fixes the column indexes read below: 0 package, 1 title, 2 text,
        // 3 time.
        Cursor cursor = getReadableDatabase().query("notification", new String[]{"package", "title", "text", "time"},
                null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                NotificationItem item = new NotificationItem();
                item.packageName = cursor.getString(0);
                item.title = cursor.getString(1);
                item.text = cursor.getString(2);
                item.timestamp = cursor.getLong(3);
                items.add(item);
            }
        } finally {
            // Closing in finally releases the cursor even when a read throws.
            cursor.close();
        }
        return items;
    }

    /**
     * The packages with captured notifications, the one captured last first.
     */
    public List<String> getPendingPackages() {
        List<String> packages = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT package FROM notification GROUP BY package ORDER BY MAX(_id) DESC", null);
        try {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return packages;
    }

    public int getNotificationCount() {
        // queryNumEntries returns a long; the cast to int holds while the table stays under about
        // two billion rows.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "notification");
    }
}
