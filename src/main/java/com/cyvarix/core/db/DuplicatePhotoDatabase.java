/*
 * Keeps a single SQLite helper that stores photo records in one table named "duplicate", so they
 * can be saved in bulk, deleted one at a time, cleared, and read back as PhotoBean objects. init
 * must run before getInstance returns anything other than null. Every read and write holds the
 * same per-instance lock. Opening the database with that lock held can call onCreate or onUpgrade,
 * which take the lock again; this works because Java monitors are reentrant. loadAll rebuilds the
 * beans from the columns written by fillValues and leaves out any whose file has gone from disk.
 */
package com.cyvarix.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvarix.core.photo.PhotoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DuplicatePhotoDatabase extends SQLiteOpenHelper {

    /**
     * Stays null until init runs, so getInstance returns null before then.
     */
    private static volatile DuplicatePhotoDatabase instance = null;

    /**
     * Serializes database work within this instance; it does not coordinate with other helper
     * instances created by repeated init calls.
     */
    private final Object lock = new Object();

    /**
     * The column order here fixes the cursor indices 0 to 4 that loadAll reads.
     */
    private static final String[] columns = new String[]{"size", "path", "time", "quality","cate"
    };

    private boolean created = false;

    private DuplicatePhotoDatabase(Context context) {
        // Version 1; raising it makes onUpgrade drop the table, which loses every stored row.
        super(context, "u_clean_duplicate_photos.db", null, 1);
    }

    public static synchronized DuplicatePhotoDatabase getInstance(){
        return instance;
    }

    /**
     * The same ContentValues object is reused for each bean, and every key is overwritten on each
     * call, so no value carries over from the previous photo.
     */
    private void fillValues(final ContentValues values, final PhotoBean photo) {
        values.put("size", photo.getSize());
        values.put("path", photo.getPath());
        values.put("time", photo.getTimestamp());
        values.put("quality",photo.getQuality());
        // The row index is stored in the "cate" column.
        values.put("cate",photo.getRowIndex());
    }

    /**
     * Each call replaces the instance with a new helper.
     */
    public static synchronized void init(Context context) {
        instance = new DuplicatePhotoDatabase(context);
    }

    /**
     * Removes every row with this path, including repeated inserts of it; any exception is
     * swallowed.
     */
    public void deletePhoto(PhotoBean photoBean) {
        if (photoBean == null)
            return;
        synchronized (lock) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                database.delete("duplicate", "path=?", new String[]{photoBean.getPath()});
            } catch (Exception e) {
            }
        }
    }

    /**
     * An empty list returns before the database is opened. No duplicates are checked, so inserting
     * the same path twice stores two rows.
     */
    public void insertPhotos(List<PhotoBean> beans) {
        if (beans.size() == 0)
            return;
        synchronized (lock) {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            try {
                for (PhotoBean photo : beans) {
                    fillValues(values, photo);
                    database.insert("duplicate", null, values);
                }
                // An exception in the loop skips this step, so endTransaction rolls back every row
                // from this batch.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns a new list each call; on an error it returns whatever rows were read before the
     * failure.
     */
    public List<PhotoBean> loadAll() {
        synchronized (lock) {
            List<PhotoBean> result = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = getReadableDatabase().query("duplicate", columns, null, null,
                        null, null, null);
                // moveToFirst is false for an empty table, which leaves the result empty.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        PhotoBean bean = new PhotoBean();
                        bean.setSize(cursor.getLong(0));
                        bean.setPath(cursor.getString(1));
                        bean.setTimestamp(cursor.getLong(2));
                        bean.setQuality(cursor.getDouble(3));
                        bean.setRowIndex(cursor.getInt(4));
                        // skip entries whose file no longer exists
                        if (new File(bean.getPath()).exists())
                            result.add(bean);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    }

    /**
     * Deletes all rows but keeps the table and its autoincrement counter.
     */
    public void clearAll() {
        synchronized (lock) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                database.delete("duplicate", null, null);
            } catch (Exception e) {
                //Nothing to do
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (lock) {
            db.execSQL("CREATE TABLE IF NOT EXISTS duplicate(_id INTEGER PRIMARY KEY AUTOINCREMENT, size REAL, path TEXT, time REAL, quality REAL, cate INTEGER );");
            created = true;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized (lock) {
            db.execSQL("DROP TABLE IF EXISTS duplicate");
            db.execSQL("CREATE TABLE IF NOT EXISTS duplicate(_id INTEGER PRIMARY KEY AUTOINCREMENT, size REAL, path TEXT, time REAL, quality REAL, cate INTEGER );");
            created = true;
        }
    }
}
