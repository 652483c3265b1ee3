/*
 * Queries MediaStore for external images whose path contains DCIM/camera, newest first by date
 * added, and returns them as FbCleanEntry objects that carry the path and the date added. Rows
 * with an empty path, or whose file is no longer on disk, are dropped. Any exception stops the
 * scan and is logged, and the entries collected so far are returned. The cursor is closed in every
 * case.
 */
package com.cyvarix.clean.function.fbclean;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.cyvarix.clean.function.fbclean.bean.FbCleanEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FbMediaScanner {

    public static List<FbCleanEntry> queryCameraImages(Context context) {
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        List<FbCleanEntry> entries = new ArrayList<>();
        try {
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                    MediaStore.Images.Media.DATA + " like '%DCIM/camera%'",
                    null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");

            // A null cursor from the resolver skips the loop, so the result is an empty list.
            while (cursor != null && cursor.moveToNext()) {
                FbCleanEntry entry = new FbCleanEntry();
                entry.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                entry.dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                // MediaStore rows can outlive their files, so each path is checked on disk before
                // the entry is kept.
                if (!TextUtils.isEmpty(entry.path) && fileExists(entry.path)) {
                    entries.add(entry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FbUtils", "getFbGallery error:" + e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entries;
    }

    private static boolean fileExists(String path) {
        return new File(path).exists();
    }
}
