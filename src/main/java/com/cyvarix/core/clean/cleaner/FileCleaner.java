/*
 * Runs the file part of a scan or a clean over one index range of a list handed in from outside.
 * For scanning, setScanRange supplies flattened ScanCounter entries, and scan sorts each entry
 * into a selected app cache folder, a database-known cache, an ad folder, or leftovers of an
 * uninstalled package; matches are measured and reported through CleanProgress. For cleaning,
 * setCleanRange supplies junk items and clean deletes each path. Both setters write the same
 * startIndex and endIndex, so the matching setter must be called right before each run.
 */
package com.cyvarix.core.clean.cleaner;

import com.cyvarix.core.clean.JunkCleaner;
import com.cyvarix.core.clean.db.AdResidueRow;
import com.cyvarix.core.clean.db.CacheRow;
import com.cyvarix.core.clean.db.CleanDataManager;
import com.cyvarix.core.clean.db.PackageNames;
import com.cyvarix.core.clean.junk.AdJunkItem;
import com.cyvarix.core.clean.junk.CacheJunkItem;
import com.cyvarix.core.clean.junk.FileJunkItem;
import com.cyvarix.core.clean.junk.JunkItem;
import com.cyvarix.core.clean.junk.ResidueItem;
import com.cyvarix.core.clean.junk.ScanCounter;
import com.cyvarix.core.clean.CleanManager.CleanProgress;
import com.cyvarix.core.clean.util.CleanFileUtil;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 清理文件
 */

public class FileCleaner {

    /**
     * Captures the folder name just before a trailing /cache:
     * "/Android/data/com.example.app/cache" gives "com.example.app", and other paths leave
     * packageName empty.
     */
    private final Pattern CACHE_PATTERN = Pattern.compile(".*/([^/]*)/cache$");
    private CleanProgress reporter;
    private List<JunkItem> cleanItems;
    private List<ScanCounter> scanItems;
    private int startIndex; // scan or clean
    private int endIndex; // scan or clean

    public FileCleaner(CleanProgress reporter) {
        this.reporter = reporter;
    }

    /**
     * 计算大小并且添加JunkItem
     */
    private int measureAndReport(int count, int i, FileJunkItem junkItem) {
        // Skips the next count entries, which in CleanFileUtil's flat list are this folder's
        // descendants, so a folder measured as one item is not measured again piece by piece. The
        // skip happens even when nothing is reported. Only a system cache of size 0 is dropped;
        // other matches are reported even at size 0.
        i += count;
        long size = CleanFileUtil.computeSize(new File(junkItem.getPath()), reporter);
        if (size != 0 || !(junkItem instanceof CacheJunkItem) || !((CacheJunkItem) junkItem).isSystemCache())
        {
            junkItem.setSize(size);
            reporter.onItemFound(junkItem);
        }
        return i;
    }

    /**
     * scan file entries
     */
    public void scan() {
        JunkCleaner cleaner = JunkCleaner.getInstance();
        List<String> packageNames = cleaner.installedPackages;
        CleanDataManager database = CleanDataManager.getInstance();

        int i = startIndex, count;
        while (i < endIndex && !reporter.stopped) {
            int itemIndex = i;
            ScanCounter scanCounter = scanItems.get(i);
            String rawPath = scanCounter.getName();
            String filePath = cleaner.sdcardRoot + rawPath;

            File file = new File(filePath);

            count = scanCounter.getCount();

            // Selected entries are the Android/data package cache folders marked by CleanFileUtil;
            // each is measured whole as system cache.
            if (scanCounter.isSelected()) {
                // 从缓存路径中取出包名
                Matcher matcher = CACHE_PATTERN.matcher(rawPath);
                String packageName = "";
                if (matcher.find()) {
                    packageName = matcher.group(1);
                }
                CacheJunkItem cleanItem = new CacheJunkItem(filePath, packageName, 0);
                cleanItem.setSystemCache(true);
                i = measureAndReport(count, i, cleanItem);

            } else {
                // The lookup uses the path relative to sdcardRoot, and a known cache counts only
                // if its normalized package is installed.
                CacheRow entry = database.getApkEntry(rawPath);
                boolean found = false;
                if (entry != null && entry.packageName != null) {
                    String standardName = PackageNames.toStandardName(entry.packageName);
                    if (packageNames.contains(standardName)) {
                        i = measureAndReport(count, i, new CacheJunkItem(filePath, standardName, entry.actionType));
                        found = true;
                    }
                }
                // Otherwise the residue table decides: fileType 0 is an ad folder, and any other
                // type is leftovers, reported only when its package is not installed.
                if (!found) {
                    AdResidueRow adEntry = database.getResidueEntry(rawPath);
                    if (adEntry != null) {
                        if (adEntry.fileType == 0) { // 广告
                            i = measureAndReport(count, i, new AdJunkItem(filePath, adEntry.description));

                        } else { // 已卸载应用的残留
                            String standardName = PackageNames.toStandardName(adEntry.packageName);
                            if (!packageNames.contains(standardName)) {
                                i = measureAndReport(count, i, new ResidueItem(filePath, adEntry.appName, standardName));
                            }
                        }
                    }
                }
            }

            if (reporter.stopped) {
                break;
            }
            // The step covers the entry plus any skipped descendants. itemIndex 10 with count 4
            // leaves i at 14 and adds 5; with endIndex 12 the step is capped at 11 - 10 + 1 = 2.
            reporter.onProgress(filePath, (i >= endIndex ? endIndex - 1 : i) - itemIndex + 1);

            i++;
        }
        // Called after the loop ends, including when stopped.
        reporter.onTypeDone(1);
    }

    /**
     * 设置扫描范围
     */
    public void setScanRange(List<ScanCounter> list, int start, int end) {
        scanItems = list;
        startIndex = start;
        endIndex = end;
    }

    /**
     * 清理路径
     */
    public void clean() {
        // Needs setCleanRange first. Every non-null item in the range must be a FileJunkItem, or
        // the cast fails.
        if (cleanItems == null || endIndex > cleanItems.size()) {
            return;
        }
        for (int i = startIndex; i < endIndex && !reporter.stopped; i++) {
            FileJunkItem junkItem = (FileJunkItem) cleanItems.get(i);
            if (junkItem != null) {
                File file = new File(junkItem.getPath());
                CleanFileUtil.deleteRecursively(file);
                if (reporter.stopped) {
                    break;
                }
                // Reported only after deletion, so only deleted paths count; a stop during
                // deletion skips the report.
                reporter.onItemFound(junkItem);
                reporter.onProgress(file.getPath(), 1);
            }
        }
        reporter.onTypeDone(1);
    }

    /**
     * 设置清理范围
     */
    public void setCleanRange(List<JunkItem> list, int start, int end) {
        cleanItems = list;
        startIndex = start;
        endIndex = end;
    }
}
