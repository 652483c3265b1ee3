/*
 * An in-memory files table stands in for the device's media index. query and delete first call
 * sync, which walks external storage, drops rows whose file no longer exists and adds rows for
 * paths not yet indexed, sorted so that folders come first. The URI's table segment and a trailing
 * numeric id become WHERE terms through restrict. Audio album queries read a grouped view over the
 * same table. insert and update write straight to the table and do not sync.
 */
package com.cyvarix.clean.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Host stand-in for the device's media index (authority "media"), which Robolectric lacks. Its rows
 * come from the real files on the emulated external storage: before each call it indexes files that
 * appeared and drops rows of files that are gone, as the media scanner would. Queries, inserts and
 * deletes run as SQL on that index, so the app's selections and sort orders (with their "limit")
 * behave as on a device. A delete also removes the file, as MediaStore does.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Maps a lower-case file extension to a MIME type; row looks extensions up here, and an
     * extension that is not listed gives a null MIME type and media_type 0.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();
    static {
        String[] pairs = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "webp", "image/webp", "mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska",
                "mp3", "audio/mpeg", "ogg", "audio/ogg", "m4a", "audio/mp4", "aac", "audio/aac",
                "wav", "audio/x-wav", "apk", "application/vnd.android.package-archive", "txt", "text/plain",
                "zip", "application/zip", "pdf", "application/pdf"};
        // The array alternates extension and type, so it must have an even length or pairs[i + 1]
        // runs past the end.
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Because _data is UNIQUE, a second row for the same path is refused and insert returns
        // -1. This is also why sync compares paths to decide what is already indexed.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _size INTEGER,"
                + " title TEXT, _display_name TEXT, mime_type TEXT, media_type INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, parent INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, album_id INTEGER, album TEXT, artist TEXT, width INTEGER,"
                + " height INTEGER, orientation INTEGER, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        sync();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String table = table(uri);
        // Albums are derived from the audio rows (media_type 2): one row per album_id, with
        // album_art always NULL.
        if (table.equals("albums")) {
            builder.setTables("(SELECT album_id AS _id, album, artist, NULL AS album_art FROM files"
                    + " WHERE media_type = 2 GROUP BY album_id)");
            // A numeric last segment, as in .../audio/albums/12, narrows the result to that one
            // album.
            if (uri.getLastPathSegment().matches("\\d+")) {
                builder.appendWhere("_id = " + uri.getLastPathSegment());
            }
        } else {
            builder.setTables("files");
            restrict(builder, uri, table);
        }
        // SQLiteQueryBuilder places sortOrder after ORDER BY, so a sort order such as
        // "date_modified DESC limit 5" also limits the rows.
        return builder.query(db, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are stored as given, without sync and without checking the file. A row with a
        // null _data is never dropped by sync; a row with a path that does not exist is dropped at
        // the next sync.
        long id = db.insert("files", null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Syncing first lets a delete reach files that were written since the last call.
        sync();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        restrict(builder, uri, table(uri));
        // The matching rows are read first and then removed one by one, each together with its
        // file. The count sums only the rows actually deleted; whether the file deletion succeeds
        // is not checked.
        Cursor cursor = builder.query(db, new String[]{"_id", "_data"}, selection, args, null, null, null);
        int count = 0;
        while (cursor.moveToNext()) {
            new File(cursor.getString(1)).delete();
            count += db.delete("files", "_id = ?", new String[]{cursor.getString(0)});
        }
        cursor.close();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The URI is ignored here: only the selection limits which rows of the files table change,
        // and no sync runs first.
        return db.update("files", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** "file", "images", "video", "audio" or "albums", from content://media/external/<table>/... */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(1);
        return table.equals("audio") && uri.getPathSegments().get(2).equals("albums") ? "albums" : table;
    }

    private static void restrict(SQLiteQueryBuilder builder, Uri uri, String table) {
        // The same codes as row assigns: images 1, audio 2, video 3. Any other table, such as
        // "file", gets 0 and is not limited by media type.
        int mediaType = table.equals("images") ? 1 : table.equals("audio") ? 2 : table.equals("video") ? 3 : 0;
        if (mediaType != 0) {
            builder.appendWhere("media_type = " + mediaType);
        }
        String last = uri.getLastPathSegment();
        if (last.matches("\\d+")) {
            // appendWhere only concatenates text, so the " AND " is needed after a media-type
            // term. For example, .../video/media/9 gives "media_type = 3 AND _id = 9".
            builder.appendWhere((mediaType != 0 ? " AND " : "") + "_id = " + last);
        }
    }

    /**
     * Indexes the files on external storage that are not indexed yet and drops rows of gone files.
     * A device indexes each file as it is written, so new files get ids in the order of their times
     * (folders first, each after its parent).
     */
    private void sync() {
        Set<String> indexed = new HashSet<>();
        // Rows are kept or dropped by path alone, so a file that changes after it is indexed keeps
        // its old size and dates. A null _data is kept, and its null is added to the set.
        Cursor cursor = db.query("files", new String[]{"_data"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path != null && !new File(path).exists()) {
                db.delete("files", "_data = ?", new String[]{path});
            } else {
                indexed.add(path);
            }
        }
        cursor.close();
        List<File> found = new ArrayList<>();
        // The walk starts at the storage root itself, so the root folder also gets a row.
        collect(Environment.getExternalStorageDirectory(), indexed, found);
        // Folders sort before files and among themselves by path. A parent's path is a prefix of
        // its child's path and so sorts first. Files sort by modification time, with ties broken
        // by path.
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                int byTime = a.isDirectory() ? 0 : Long.compare(a.lastModified(), b.lastModified());
                return byTime != 0 ? byTime : a.getPath().compareTo(b.getPath());
            }
        });
        for (File file : found) {
            ContentValues values = row(file);
            // Thanks to that order, a parent folder is inserted earlier in this loop and idOf
            // finds it. The root's parent is never indexed, so the root gets parent 0.
            values.put("parent", idOf(file.getParentFile()));
            db.insert("files", null, values);
        }
    }

    /**
     * Visits every file and folder under file, depth first, including the children of folders that
     * are already indexed; for a plain file, listFiles returns null and the recursion stops.
     */
    private static void collect(File file, Set<String> indexed, List<File> found) {
        if (!indexed.contains(file.getAbsolutePath())) {
            found.add(file);
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                collect(child, indexed, found);
            }
        }
    }

    private long idOf(File file) {
        Cursor cursor = db.query("files", new String[]{"_id"}, "_data = ?", new String[]{file.getAbsolutePath()},
                null, null, null);
        // A path with no row yields 0.
        long id = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return id;
    }

    private static ContentValues row(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Examples: "Photo.JPG" gives extension "jpg", MIME image/jpeg, media_type 1 and title
        // "Photo". A name with no dot gets an empty extension and keeps its full name as the
        // title.
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        String mime = file.isDirectory() ? null : MIME_TYPES.get(extension);
        int mediaType = mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2
                : mime.startsWith("video/") ? 3 : 0;
        File parent = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", dot < 0 ? name : name.substring(0, dot));
        values.put("_size", file.isDirectory() ? 0 : file.length());
        values.put("mime_type", mime);
        values.put("media_type", mediaType);
        // date_added and date_modified are in seconds, while datetaken keeps milliseconds.
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        // Both values come from the parent folder's path. bucket_id hashes the lower-cased path
        // and can be negative; album_id masks off the sign bit, so it is never negative.
        values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.US).hashCode());
        values.put("bucket_display_name", parent.getName());
        values.put("album_id", parent.getAbsolutePath().hashCode() & 0x7fffffff);
        values.put("album", parent.getName());
        values.put("orientation", 0);
        if (mediaType == 1) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the image header is read to get the size; no pixels are decoded.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            values.put("width", bounds.outWidth);
            values.put("height", bounds.outHeight);
        }
        return values;
    }
}
