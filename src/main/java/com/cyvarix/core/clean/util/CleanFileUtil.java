/*
 * File-system helpers for the junk cleaner: breadth-first size totals, a depth-limited walk that
 * flattens the storage tree into ScanCounter entries named relative to sdcardRoot, breadth-first
 * deletion, a MediaStore query for APK files, and a debug-only log file. computeSize, the walk and
 * collectApkFiles report through CleanProgress, and the first two stop early once its stopped flag
 * is set. The three log methods share logReady and logStream: startLog opens the file, writeLog
 * appends only while it is open, and stopLog closes it.
 */
package com.cyvarix.core.clean.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.cyvarix.core.AppConfig;
import com.cyvarix.core.clean.JunkCleaner;
import com.cyvarix.core.clean.junk.ApkJunkItem;
import com.cyvarix.core.clean.junk.ScanCounter;
import com.cyvarix.core.clean.CleanManager.CleanProgress;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public class CleanFileUtil {

    /**
     * 统计目录文件大小，取消时返回0
     */
    public static long computeSize(File file, CleanProgress reporter) {
        // A missing path gives 0 and a plain file gives its length. A directory is walked level by
        // level, summing file lengths. It returns 0 as soon as stopped is seen, discarding the
        // partial sum.
        long size = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                List<File> folders = new ArrayList<File>();
                folders.add(file);

                while (!folders.isEmpty()) {
                    File[] files = folders.toArray(new File[folders.size()]); // 复制出数据来

                    folders.clear();

                    for (File folder : files) {
                        if (reporter.stopped) {
                            return 0;
                        }

                        // A step of 0 only updates the shown path; the progress count does not
                        // move.
                        reporter.onProgress(folder.getAbsolutePath(), 0);

                        // Reassigning files does not disturb the for-each, which keeps iterating
                        // the array captured when the loop began. A null listing (an unreadable
                        // folder) adds nothing.
                        files = folder.listFiles();
                        if (files == null) {
                            continue;
                        }
                        for (File f : files) {
                            if (f.isDirectory()) {
                                folders.add(f);
                            } else {
                                size += f.length();
                            }
                        }
                    }
                }
            } else {
                size = file.length();
            }
        }
        return size;
    }

    /**
     * Builds one ScanCounter per subfolder and inserts each at the head of flatTree after its own
     * subtree, so every folder is followed directly by its whole subtree. For A with subfolders a1
     * and a2, then B with b1, the list becomes B, b1, A, a2, a1. It returns null whenever stopped,
     * and each caller passes that upward.
     */
    private static ScanCounter buildFileTree(File file, int depth, List<ScanCounter> flatTree, CleanProgress reporter) {
        if (reporter.stopped) {
            return null;
        }

        ScanCounter root = new ScanCounter(file.getAbsolutePath());

        File[] list = file.listFiles();

        int childDepth = depth - 1;
        // Depth 0, a plain file, or an empty or unreadable folder yields a bare counter with no
        // children; a negative depth keeps descending.
        if (depth != 0 && file.isDirectory() && list != null && list.length != 0) {
            for (File f : list) {
                if (reporter.stopped) {
                    return null;
                }

                reporter.onProgress(f.getAbsolutePath(), 0);
                // Only directories become entries; files are summed later, when an entry is
                // measured.
                if (f.isDirectory()) {
                    String path = f.getAbsolutePath();
                    // 排除微信的目录
                    if (path.contains("tencent/MicroMsg") || path.contains("Tencent/MicroMsg")) {
                        continue;
                    }

                    ScanCounter counter;
                    if (path.contains("Android/data/")) {
                        // An app cache folder becomes a selected leaf without descending, so it is
                        // measured as one item.
                        if (Pattern.compile(".*/Android/data/[^/]*/cache$").matcher(path).matches()) { // 包名下的缓存目录

                            counter = new ScanCounter(path);
                            counter.setSelected(true);

                        } else {
                            // Inside Android/data the depth switches to a negative countdown. A
                            // package folder gets -2, its subfolders -1 and theirs 0, so the walk
                            // stops three levels in, whatever positive depth remained outside.
                            counter = buildFileTree(f, childDepth < 0 ? childDepth + 2 : -2, flatTree, reporter);
                        }

                    } else {
                        counter = buildFileTree(f, childDepth, flatTree, reporter);
                    }
                    // 子目录扫描被取消
                    if (counter == null) {
                        return null;
                    }
                    if (counter.getCount() != 0) {
                        root.setCount(root.getCount() + counter.getCount());
                    }
                    root.increment();

                    flatTree.add(0, counter);
                }
            }
        } else {
            return root;
        }

        return root;
    }

    /**
     * 扫描指定目录
     */
    public static List<ScanCounter> scanDirectory(String startPath, int maxDepth, CleanProgress reporter) {
        List<ScanCounter> flatTree = new ArrayList<ScanCounter>();

        // The start folder's own counter goes in at index 0 only to be removed after the stop
        // check.
        flatTree.add(0, buildFileTree(new File(startPath), maxDepth, flatTree, reporter));
        if (reporter.stopped) {
            return null;
        }

        flatTree.remove(0);
        // Every path must start with sdcardRoot, since names are cut by its length. With a root of
        // /storage/emulated/0 (19 characters), /storage/emulated/0/Download becomes /Download.
        int basePathLength = JunkCleaner.getInstance().sdcardRoot.length();
        for (ScanCounter c : flatTree) {
            String fName = c.getName();
            c.setName(fName.substring(basePathLength));
        }
        // The empty-named entry takes the removed root's place, so every other entry keeps its
        // index.
        flatTree.add(0, new ScanCounter(""));
        return flatTree;
    }

    private static final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "CoolBattery";

    private static AtomicBoolean logReady = new AtomicBoolean(false);
    private static BufferedOutputStream logStream;

    /**
     * Closes any open log first. Then, only when AppConfig.debug is set, it opens cleanJunk.log
     * and truncates it. getAndSet lets only one caller open the stream, and a failed open clears
     * the flag again.
     */
    public static void startLog() {
        stopLog();

        if (!AppConfig.debug) {
            return;
        }

        if (!logReady.getAndSet(true)) {
            File folder = new File(logDir);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File file = new File(logDir + File.separator + "cleanJunk.log");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                logStream = new BufferedOutputStream(new FileOutputStream(file, false));
            } catch (FileNotFoundException e) {
                logReady.set(false);
            }
        }
    }

    public static void stopLog() {
        if (!AppConfig.debug) {
            return;
        }

        // getAndSet(false) turns a second call into a no-op. logStream keeps its closed reference,
        // so writeLog relies on logReady being false.
        if (logReady.getAndSet(false)) {
            try {
                if (logStream != null) {
                    logStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void writeLog(String text) {
        if (!AppConfig.debug) {
            return;
        }

        if (logReady.get() && logStream != null) {
            // hh is a 12-hour clock with no AM/PM marker, so a line such as "03.07.09 : text" fits
            // either morning or afternoon. Each line is flushed at once.
            SimpleDateFormat format = new SimpleDateFormat("hh.mm.ss : ", Locale.getDefault());
            String line = format.format(new Date()) + text + "\n";
            // getBytes() uses the platform default charset.
            byte[] bytes = line.getBytes();
            try {
                logStream.write(bytes, 0, bytes.length);
                logStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void collectApkFiles(Context context, CleanProgress reporter) {
        ApkJunkItem apk;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        List<ApkJunkItem> apkList = new ArrayList<ApkJunkItem>();

        try {
            // Asks MediaStore for external files whose path ends in .apk, largest first; each
            // usable row is reported as soon as it is read.
            cursor = resolver.query(
                    MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.TITLE,
                            MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE}, "("
                            + MediaStore.Files.FileColumns.DATA + " LIKE '%.apk')", null,
                    MediaStore.Files.FileColumns.SIZE + " DESC");

            while (cursor != null && cursor.moveToNext()) {
                // apk文件
                apk = new ApkJunkItem();
                apk.setApkName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
                apk.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
                apk.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
                // Rows with an empty path, or whose file no longer exists, are skipped.
                if (TextUtils.isEmpty(apk.getPath())) {
                    continue;
                }

                if (!new File(apk.getPath()).exists()) {
                    continue;
                }
                apk.loadInfo();
                reporter.onItemFound(apk);
                apkList.add(apk);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CleanFileUtil", "getAllApkList error:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * 彻底删除指定目录及其下文件
     */
    public static void deleteRecursively(File dir) {
        if (!dir.exists()) {
            return;
        }

        if (!dir.isDirectory()) { // 单个文件
            dir.delete();

        } else {
            // Walks level by level: files and empty subfolders are deleted at once, while
            // non-empty subfolders are queued and also recorded in temps, to be deleted after
            // their contents. For dir/a/b/f, a and then b go into temps, f is deleted, and then b,
            // a and dir are removed in that order. A subfolder whose listing is null is neither
            // queued nor deleted.
            List<File> folders = new ArrayList<File>();
            List<File> temps = new ArrayList<File>();
            folders.add(dir);

            while (!folders.isEmpty()) {
                File[] files = folders.toArray(new File[folders.size()]); // 复制出数据来

                folders.clear();

                for (File folder : files) {
                    files = folder.listFiles();

                    if (files == null) {
                        continue;
                    }
                    for (File f : files) {
                        if (f.isDirectory()) {
                            if (f.listFiles() != null) {
                                if (f.listFiles().length == 0) {
                                    f.delete();
                                } else {
                                    folders.add(f);
                                    temps.add(f);
                                }
                            }
                        } else {
                            f.delete();
                        }
                    }
                }
            }

            for (int i = temps.size() - 1; i >= 0; --i) { // 删除顺序，先删除文件，再删除目录，目录按照深度遍历越来越低的顺序删除(下标大的层级低)
                temps.get(i).delete();
            }

            temps.clear();
            dir.delete();
        }
    }

    /**
     * 计算目录文件大小
     */
    public static long computeSizeQuick(File dir) {
        // Same breadth-first sum as computeSize, but with no progress or cancellation. A plain
        // file or a missing path gives 0, since listFiles returns null for both.
        long size = 0;
        List<File> folders = new ArrayList<File>();
        folders.add(dir);
        while (!folders.isEmpty()) {

            File[] files = folders.toArray(new File[folders.size()]); // 复制出数据来
            folders.clear();
            for (File folder : files) {
                files = folder.listFiles();

                if (files == null) {
                    continue;
                }
                for (File f : files) {
                    if (f.isDirectory()) {
                        folders.add(f);
                    } else {
                        size += f.length();
                    }
                }
            }
        }
        return size;
    }

}
