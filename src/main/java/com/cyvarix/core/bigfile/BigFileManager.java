/*
 * Finds files on shared storage larger than a fixed size threshold by querying the MediaStore
 * files table of the "external" volume, and lets callers count, list, total, group by parent
 * folder, delete and open them. Each query method builds a selection on size, and sometimes on
 * parent id, walks the cursor row by row, and closes the cursor in a finally block. Most of them
 * keep a row only when its path is non-empty and the file still exists on disk. Errors are logged
 * and swallowed, so callers get an empty or partial result instead of an exception. Opening picks
 * a view intent from the file extension and starts it only when some activity can handle it.
 */
package com.cyvarix.core.bigfile;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.cyvarix.core.media.MediaHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BigFileManager {

    /**
     * Shared by every call to formatTime; the pattern gives second precision in the device's
     * default locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    // files larger than 10 MB count as big files
    private static final String MEDIA_IGNORE_FILTER_SIZE = "10485760";
    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    private static BigFileManager instance = null;

    private BigFileManager() {

    }

    /**
     * Lazy singleton: the check and the creation both run under the class lock, so two threads
     * calling this at once still get the same object. The constructor is private, so this is the
     * only way to get one.
     */
    public static BigFileManager getInstance() {
        synchronized (BigFileManager.class) {
            if (instance == null) {
                instance = new BigFileManager();
            }
        }
        return instance;
    }

    /**
     * Used to drop MediaStore rows whose file has been removed from disk but whose index entry is
     * still present.
     */
    private boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Counts indexed files over the threshold that still exist on disk. For example, if the query
     * returns three rows and one has an empty path and another names a missing file, the result is
     * 1. Any failure, including a null resolver result, yields the count reached so far, or 0.
     */
    public int getBigFileCount(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        String[] column = {MediaStore.Files.FileColumns.DATA};
        String where = MediaStore.Files.FileColumns.SIZE + "> ?";
        String[] args = {MEDIA_IGNORE_FILTER_SIZE};
        int count = 0;
        try {
            // The threshold is bound as a string argument to the "size > ?" selection. No sort
            // order is given, since only the number of rows matters here.
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), column, where , args, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                // Both checks are needed: TextUtils.isEmpty covers null and "", and fileExists
                // filters out stale index entries.
                if (!TextUtils.isEmpty(path) && fileExists(path)) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BigFileManger", "getBigFileCount error:" + e.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Builds one BigFileBean per qualifying row with id, title, path, size, MIME type,
     * modification time and parent id. Rows with an empty or missing path are read but not added.
     * If an exception occurs partway through, the beans collected so far are returned.
     */
    public List<BigFileBean> getBigFiles(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        String[] column = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.PARENT, "album_id"};
        String where = MediaStore.Files.FileColumns.SIZE + "> ?";
        String[] args = {MEDIA_IGNORE_FILTER_SIZE};
        List<BigFileBean> list = new ArrayList<>();
        try {
            BigFileBean mediaBean = null;
            // Sorting by parent id descending keeps files from the same folder next to each other
            // in the returned list.
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), column, where , args, MediaStore.Files.FileColumns.PARENT + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                mediaBean = new BigFileBean();
                mediaBean.id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                mediaBean.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                mediaBean.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                mediaBean.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                mediaBean.extension = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                mediaBean.lastModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                mediaBean.parentId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.PARENT));
                // The raw "album_id" column value is stored as is in the bean's type field.
                // getColumnIndexOrThrow throws if the column is absent, which ends the loop
                // through the catch block.
                mediaBean.type = cursor.getInt(cursor.getColumnIndexOrThrow("album_id"));
                if (!TextUtils.isEmpty(mediaBean.path) && fileExists(mediaBean.path)) {
                    list.add(mediaBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BigFileManger", "getBigFileList error:" + e.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Same filter as getBigFileCount, but it returns the surviving paths in cursor order instead
     * of just counting them.
     */
    public List<String> getBigFilePaths(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        String[] column = {MediaStore.Files.FileColumns.DATA};
        String where = MediaStore.Files.FileColumns.SIZE + "> ?";
        String[] args = {MEDIA_IGNORE_FILTER_SIZE};
        List<String> list = new ArrayList<>();
        try {
            String path = null;
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), column, where , args, null);
            while (cursor != null && cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                if (!TextUtils.isEmpty(path) && fileExists(path)) {
                    list.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BigFileManger", "getBigFilePathList error:" + e.toString());
        }finally {
           if (cursor != null) {
               cursor.close();
           }
        }
        return list;
    }

    /**
     * Like getBigFiles, but it restricts rows to one parent folder id as well as to the size
     * threshold. For example, folderId 42 produces the selection arguments {"42", threshold}, in
     * that order, matching the two placeholders.
     */
    public List<BigFileBean> getFolderFiles(Context context, long folderId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        String[] column = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.PARENT, "album_id"};
        String where = MediaStore.Files.FileColumns.PARENT + "= ? AND " + MediaStore.Files.FileColumns.SIZE + "> ?";
        String[] args = {String.valueOf(folderId), MEDIA_IGNORE_FILTER_SIZE};
        List<BigFileBean> list = new ArrayList<>();
        try {
            BigFileBean mediaBean = null;
            // Largest files come first within the folder.
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), column, where , args, MediaStore.Files.FileColumns.SIZE + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                mediaBean = new BigFileBean();
                mediaBean.id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                mediaBean.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                mediaBean.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                mediaBean.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                mediaBean.extension = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                mediaBean.lastModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                mediaBean.parentId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.PARENT));
                mediaBean.type = cursor.getInt(cursor.getColumnIndexOrThrow("album_id"));
                if (!TextUtils.isEmpty(mediaBean.path) && fileExists(mediaBean.path)) {
                    list.add(mediaBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BigFileManger", "getFolderFiles error:" + e.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the big-file paths in one folder, keeping any non-empty path without checking the
     * disk. deleteFolderFiles uses it, and its own delete step tests existence before touching a
     * file.
     */
    private List<String> getFolderFilePaths(Context context, long folderId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        String[] column = {MediaStore.Files.FileColumns.DATA};
        String where = MediaStore.Files.FileColumns.PARENT + "= ? AND " + MediaStore.Files.FileColumns.SIZE + "> ?";
        String[] args = {String.valueOf(folderId), MEDIA_IGNORE_FILTER_SIZE};
        List<String> list = new ArrayList<>();
        try {
            String path = null;
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), column, where , args, null);
            while (cursor != null && cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                if (!TextUtils.isEmpty(path)) {
                    list.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BigFileManger", "getFolderFilesPath error:" + e.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns a bean for the folder with its id, selected set to true, and a title taken from the
     * name of the directory that holds one of its indexed entries. No size filter is applied here,
     * so a folder with only small files still gets a name.
     */
    public BigFileBean getFolderInfo(Context context, long folderId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        String[] column = {MediaStore.Files.FileColumns.DATA};
        String where = MediaStore.Files.FileColumns.PARENT + "= ?";
        String[] args = {String.valueOf(folderId)};
        BigFileBean bean = new BigFileBean();
        bean.id = folderId;
        bean.selected = true;
        try {
            String path = null;
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), column, where , args, null);
            // Only the first row is read; any entry in the folder is enough to find the directory
            // name.
            if (cursor != null && cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            }
            if (!TextUtils.isEmpty(path)) {
                // For the path "/storage/emulated/0/Movies/a.mp4" the title becomes "Movies". A
                // path with no parent makes getParentFile return null, and the resulting exception
                // is caught and logged, leaving the title unset.
                bean.title = new File(path).getParentFile().getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BigFileManger", "getBigFileFolderName error:" + e.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bean;
    }

    /**
     * Sums the MediaStore sizes of big files in one folder that still exist on disk. For example,
     * rows of 20 MB and 30 MB plus one missing 15 MB file give 50 MB in bytes. The sum uses the
     * indexed size, not the on-disk length.
     */
    public long getFolderSize(Context context, long folderId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        String[] column = {MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATA};
        String where = MediaStore.Files.FileColumns.PARENT + "= ? AND " + MediaStore.Files.FileColumns.SIZE + "> ?";
        String[] args = {String.valueOf(folderId), MEDIA_IGNORE_FILTER_SIZE};
        long size = 0l;
        try {
            String path = null;
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), column, where , args, null);
            while (cursor != null && cursor.moveToNext()) {
                long subSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                if (!TextUtils.isEmpty(path) && fileExists(path)) {
                    size += subSize;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BigFileManger", "getFolderSize error:" + e.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return size;
    }

    /**
     * Deletes the index row first and then the file itself. The file is removed only when at least
     * one row matched the exact path, so a file that MediaStore does not index is left alone. The
     * result of file.delete is not reported to the caller.
     */
    public void deleteFile(Context context, String path) {

        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String where = MediaStore.Files.FileColumns.DATA + " = ?";
        String[] args = {path};
        // Matches on the DATA column by exact string equality, so the path must be written the
        // same way as in the index.
        int count = resolver.delete(uri, where, args);
        File file = new File(path);
        if (count > 0 && file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes every big file in the folder, one path at a time, using the same row-then-file order
     * as deleteFile. Files at or under the threshold in that folder are not touched. An empty path
     * list makes this a no-op.
     */
    public void deleteFolderFiles(Context context, long folderId) {
        List<String> paths = getFolderFilePaths(context, folderId);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String where = MediaStore.Files.FileColumns.DATA + " = ?";
        String[] args = null;
        int count = 0;
        File file = null;
        for (String path: paths) {
            // A fresh argument array is built for each path because each delete binds a single
            // value.
            args = new String[] {path};
            file = new File(path);
            count = resolver.delete(uri, where, args);
            if (count > 0 && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Takes a time in seconds, as stored in the MediaStore DATE_MODIFIED column, and converts it
     * to milliseconds for Date. For example, 1 becomes 1000 ms after the epoch.
     */
    public String formatTime(long time) {

        return dateFormat.format(new Date(time*1000));
    }

    /**
     * Reads the icon from an uninstalled APK file. Returns null when the archive cannot be parsed,
     * so callers need a fallback image.
     */
    public Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // point the archive's info at the file so its resources can be loaded
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            return pm.getApplicationIcon(appInfo);
        }

        return null;
    }

    /**
     * Looks up the album art path for an audio album id by querying that album's content URI. It
     * returns null when the cursor is null, has no rows or no columns, or when the query throws.
     */
    public String getAlbumArtPath(Context context, int albumId) {
        String artPath = null;
        String[] projection = new String[] { "album_art" };
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(
                    Uri.parse("content://media/external/audio/albums/" + Integer.toString(albumId)),
                    projection, null, null, null);
            if (cur != null) {
                // Both counts are checked so that moveToNext and getString(0) have a row and a
                // column to read.
                if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
                    cur.moveToNext();
                    artPath = cur.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return artPath;
    }

    /**
     * Returns null when the file is missing. The extension is the text after the last dot,
     * lowercased, so "Clip.MP4" gives "mp4" and a video intent. A name without a dot makes
     * lastIndexOf return -1, so the whole name is compared. A name like "readme" therefore falls
     * through to the any-type intent.
     */
    private Intent openFileIntent(String path) {
        File file = new File(path);
        if (!file.exists())
            return null;
        /* 取得扩展名 */
        String end = file.getName()
                .substring(file.getName().lastIndexOf(".") + 1,
                        file.getName().length()).toLowerCase();
        /* 依扩展名的类别决定MimeType */
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
                end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            // Extensions not listed in any branch, such as "docx" or "mkv", reach the final
            // wildcard intent instead.
            return buildAudioIntent(path);
        } else if (end.equals("3gp") || end.equals("mp4")) {
            return buildVideoIntent(path);
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
                end.equals("jpeg") || end.equals("bmp")) {
            return buildImageIntent(path);
        } else if (end.equals("apk")) {
            return buildApkIntent(path);
        } else if (end.equals("ppt")) {
            return buildPowerPointIntent(path);
        } else if (end.equals("xls")) {
            return buildExcelIntent(path);
        } else if (end.equals("doc")) {
            return buildWordIntent(path);
        } else if (end.equals("pdf")) {
            return buildPdfIntent(path);
        } else if (end.equals("chm")) {
            return buildChmIntent(path);
        } else if (end.equals("txt")) {
            return buildTextIntent(path, false);
        } else {
            return buildAnyTypeIntent(path);
        }
    }

    /**
     * Views the file with a wildcard audio type so that any audio player can match it. The two
     * extras are attached as given and are only read by receivers that look for them.
     */
    private Intent buildAudioIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");
        return intent;
    }

    private Intent buildVideoIntent(String path) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("oneshot", 0);
        i.putExtra("configchange", 0);
        i.setDataAndType(Uri.fromFile(new File(path)), "video/*");
        return i;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-Activity context. The
     * package-archive MIME type routes it to the system installer.
     */
    private Intent buildApkIntent(String path) {
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(android.content.Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        return i;
    }

    private Intent buildImageIntent(String path) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.addCategory("android.intent.category.DEFAULT");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        return i;
    }

    private Intent buildPowerPointIntent(String path) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.addCategory("android.intent.category.DEFAULT");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.ms-powerpoint");
        return i;
    }

    private Intent buildExcelIntent(String path) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.addCategory("android.intent.category.DEFAULT");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.ms-excel");
        return i;
    }

    private Intent buildWordIntent(String path) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.addCategory("android.intent.category.DEFAULT");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(new File(path)),
                "application/msword");
        return i;
    }

    private Intent buildPdfIntent(String path) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.addCategory("android.intent.category.DEFAULT");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(new File(path)),
                "application/pdf");
        return i;
    }

    private Intent buildChmIntent(String path) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.addCategory("android.intent.category.DEFAULT");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(new File(path)),
                "application/x-chm");
        return i;
    }

    /**
     * When isUrl is true, the string is parsed as a URI instead of being wrapped as a file path.
     * openFileIntent always passes false.
     */
    private Intent buildTextIntent(String path, boolean isUrl) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.addCategory("android.intent.category.DEFAULT");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isUrl) {
            i.setDataAndType(Uri.parse(path), "text/plain");
        } else {
            i.setDataAndType(Uri.fromFile(new File(path)), "text/plain");
        }
        return i;
    }

    private Intent buildAnyTypeIntent(String path) {
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(path)), "*/*");
        return i;
    }

    /**
     * Does nothing when the file is missing, since no intent is built in that case. It also does
     * nothing when no activity resolves the intent.
     */
    public void openFile(Context context, String file) {
        Intent i = openFileIntent(file);
        if (i != null) {
            PackageManager manager = context.getPackageManager();
            // Checking the resolve list first prevents startActivity from failing when no
            // installed app handles the MIME type.
            List<ResolveInfo> infos = manager.queryIntentActivities(i, 0);
            if (infos != null && !infos.isEmpty()) {
                context.startActivity(i);
            }
        }
    }

    /**
     * Computes the count and total size of big files in a single query, applying the same
     * existence filter as getBigFileCount. For example, files of 12 MB and 40 MB that exist give
     * count 2 and a total of 52 MB in bytes.
     */
    public MediaHelper.MediaTotals getBigFileStats(Context context) {
        MediaHelper.MediaTotals totals = new MediaHelper.MediaTotals();

        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        final String[] FIELDS = new String[] { MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATA };
        final String where = MediaStore.Files.FileColumns.SIZE + "> ?";
        final String[] args = { MEDIA_IGNORE_FILTER_SIZE };

        try {
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), FIELDS, where , args, null);
            String path = null;
            while (cursor != null && cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                if (!TextUtils.isEmpty(path) && fileExists(path)) {
                    totals.count++;
                    // The size is added only after the path check passes, so the total always
                    // covers exactly the files that were counted.
                    totals.totalSize += cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BigFileManger", "getFolderFiles error:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return totals;
    }

}
