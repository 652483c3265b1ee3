/*
 * Finds each app's cache directory under the Android/data folder on external storage, sums their
 * sizes, and later deletes them. scanAllCaches records the directories and the total, and
 * clearCaches deletes exactly those recorded paths, so a scan must come first. The state field
 * lets reset stop a scan between directories.
 */
package com.cyvarix.core.score;

import android.os.Environment;
import android.text.TextUtils;

import com.cyvarix.core.clean.util.CleanFileUtil;

import java.io.File;
import java.util.ArrayList;

public class AppCacheCleaner
{
    /**
     * The path ends in a separator, so a package name can be appended directly.
     */
    public final String cacheRoot = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Android/data/";
    private ArrayList<String> cacheDirs = new ArrayList();
    // 0 = stopped, 1 = scanning, 2 = scan finished, 3 = cleaning
    private int state;
    private long totalSize;

    /**
     * Sizes the whole Android/data/<package> directory, not only its cache subfolder; returns 0
     * when it is missing or not a directory.
     */
    public long getPackageCacheSize(String packageName)
    {
        File packageDir = new File(cacheRoot + packageName + "/");
        if (packageDir.exists() && packageDir.isDirectory())
        {
            return CleanFileUtil.computeSizeQuick(packageDir);
        }
        return 0L;
    }

    public void reset()
    {
        state = 0;
    }

    public long scanAllCaches()
    {
        cacheDirs.clear();
        totalSize = 0L;
        state = 1;
        File[] dirs = new File(cacheRoot).listFiles();
        if (dirs != null && dirs.length > 0)
        {
            for (File dir : dirs)
            {
                // reset sets state to 0, which ends the loop at the next directory and leaves a
                // partial total.
                if (state != 1)
                {
                    break;
                }
                if (dir.isDirectory())
                {
                    String pathStr = dir.getAbsolutePath() + "/cache";
                    File cacheD = new File(pathStr);
                    if (cacheD.exists() && cacheD.isDirectory())
                    {
                        cacheDirs.add(pathStr);
                        totalSize = totalSize + CleanFileUtil.computeSizeQuick(cacheD);
                    }
                }
            }
        }
        state = 2;
        return totalSize;
    }

    /**
     * An exception ends the loop without notice, leaving the later paths undeleted.
     */
    public void clearCaches()
    {
        state = 3;
        try
        {
            int size = cacheDirs.size();
            for (int i = 0; i < size; i++)
            {
                String pathStr = cacheDirs.get(i);
                if (!TextUtils.isEmpty(pathStr))
                {
                    CleanFileUtil.deleteRecursively(new File(pathStr));
                }
            }
        }
        catch (Exception e) { }
    }
}
