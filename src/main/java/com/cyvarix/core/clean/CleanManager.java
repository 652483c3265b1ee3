/*
 * Runs a junk scan and a later clean on numbered AsyncTaskManager slots, and holds the results.
 * startScan collects installed package names and directory groups on slot 1 and running apps on
 * slot 2. Once the ResultEvent handler calls prepareScan, slot 0 scans API-reported caches and the
 * directory groups are split over worker slots from 3 up. Workers report through a CleanProgress
 * (memoryProgress while scanning, diskProgress while cleaning), which fills or drains itemsByType,
 * sizesByType and diskItems and posts EventBus events. startClean reuses the same slots on
 * diskItems.
 */
package com.cyvarix.core.clean;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.cyvarix.core.AppConfig;
import com.cyvarix.core.clean.cleaner.ApiCacheClean;
import com.cyvarix.core.clean.cleaner.FileCleaner;
import com.cyvarix.core.clean.cleaner.ProcessCleaner;
import com.cyvarix.core.clean.event.CleanEvent;
import com.cyvarix.core.clean.event.CleanProgressEvent;
import com.cyvarix.core.clean.event.CountEvent;
import com.cyvarix.core.clean.event.ResultEvent;
import com.cyvarix.core.clean.event.ScanEvent;
import com.cyvarix.core.clean.junk.CacheJunkItem;
import com.cyvarix.core.clean.junk.JunkItem;
import com.cyvarix.core.clean.junk.ScanCounter;
import com.cyvarix.core.clean.util.AsyncTaskManager;
import com.cyvarix.core.clean.util.CleanFileUtil;
import com.cyvarix.core.process.ProcessManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Scanner.
 */
public class CleanManager {
    /**
     * Items with a positive size found during the scan, keyed by type 0 to 4. The constructor
     * seeds every key with an empty list, and cleaning removes items from these lists again.
     */
    ConcurrentHashMap<Integer, List<JunkItem>> itemsByType;
    /**
     * Running byte total per type, indexed by item type, so a type outside 0 to 4 throws.
     * JunkCleaner.getSizeText formats these values.
     */
    long[] sizesByType;

    /**
     * Package-private: JunkCleaner builds a fresh instance for each new scan, which drops every
     * result of the previous one.
     */
    CleanManager() {
        sizesByType = new long[5];
        pathIndex = new ConcurrentHashMap<>();
        itemsByType = new ConcurrentHashMap<>(5);
        memoryProgress = new CleanProgress();
        diskProgress = new CleanProgress();
        diskItems = new SparseArray<>();
        for (int i = 0; i < 5; i++) {
            itemsByType.put(i, new ArrayList<>());
        }
        executor = AsyncTaskManager.getInstance();
    }

    /**
     * One less than the processor count, or 7 on a single-core device; for example, 4 cores give 3
     * and 2 cores give 1. It is both the number of file workers and the base threshold of
     * onTypeDone reports.
     */
    private static final int threadCount;

    static {
        int num = Runtime.getRuntime().availableProcessors();
        threadCount = (num == 1 ? 8 : num) - 1;
    }

    /**
     * Appends to the clean list under the given key, creating the list on first use. onItemFound
     * sends items whose size is not positive here.
     */
    private void addItem(JunkItem item, int type) {
        List<JunkItem> items = diskItems.get(type);
        if (null == items) {
            items = new ArrayList<>();
        }
        items.add(item);
        diskItems.put(type, items);
    }

    /**
     * Items queued for cleaning by key: startClean hands key 0 to ProcessCleaner and key 1 to the
     * file workers.
     */
    private SparseArray<List<JunkItem>> diskItems;
    private AsyncTaskManager executor;
    /**
     * Directory groups set by the slot 1 task; they must exist before prepareScan dispatches the
     * scan workers.
     */
    private List<ScanCounter> scanGroups;
    /**
     * The total that progress events report against: the work count plus
     * ApiCacheClean.getCleanSum().
     */
    private int totalCount;
    long totalSize;
    /**
     * Maps a package name to the position of its merged cache item in the type 0 list of
     * itemsByType.
     */
    private ConcurrentHashMap<String, Integer> pathIndex;

    /**
     * In scan mode the range is scanGroups, otherwise the key 1 clean list; each worker gets a
     * FileCleaner over one contiguous slice.
     */
    private void dispatchCleanTasks(final boolean scan) {
        int total;
        if (scan) {
            total = scanGroups.size();
        } else {
            List<JunkItem> items = diskItems.get(1);
            total = items != null ? items.size() : 0;
        }
        // With nothing to process, no worker would call onTypeDone, so the disk side is marked
        // cancelled and postFinish posts the completion events directly.
        if (total == 0) {
            totalCount = 0;
            diskProgress.cancel();
            diskProgress.postFinish();
            return;
        }
        totalCount = total;
        totalCount += ApiCacheClean.getCleanSum();
        // Split the range across threadCount workers on task slots 3 and up.
        int step = total / threadCount;
        for (int i = 0; i < threadCount; i++) {
            final int index = i;
            final int fromIndex = i * step;
            // Integer division leaves the remainder to the last worker: a total of 10 over 3
            // workers gives step 3 and slices [0,3), [3,6), [6,10). When total is below
            // threadCount, step is 0 and only the last slice is non-empty, covering everything.
            final int toIndex = (i == threadCount - 1) ? total : (step * (i + 1));
            // Every worker runs, even on an empty range, since each one counts toward the
            // threshold of onTypeDone calls.
            AsyncTaskManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    // Scan workers report to memoryProgress and clean workers to diskProgress,
                    // matching the progress object each phase resets.
                    if (scan) {
                        FileCleaner fileCleaner = new FileCleaner(memoryProgress);
                        fileCleaner.setScanRange(scanGroups, fromIndex, toIndex);
                        fileCleaner.scan();
                    } else {
                        FileCleaner fileCleaner = new FileCleaner(diskProgress);
                        fileCleaner.setCleanRange(diskItems.get(1), fromIndex, toIndex);
                        fileCleaner.clean();
                    }
                }
            }, index + 3);
        }
    }

    /**
     * Merges items supplied from outside into the clean list for a type; a null list is ignored.
     */
    void addItems(List<JunkItem> items, int type) {
        if (items != null) {
            List<JunkItem> currItems = diskItems.get(type);
            if (null == currItems) {
                currItems = new ArrayList<>();
            }
            currItems.addAll(items);
            diskItems.put(type, currItems);
        }
    }

    /**
     * When API cache cleaning is usable, both progress objects wait for one more onTypeDone report
     * before the disk side counts as done.
     */
    void raiseThresholds(boolean apiCleanAvailable) {
        if (apiCleanAvailable) {
            diskProgress.raiseThreshold();
            memoryProgress.raiseThreshold();
        }
    }

    /**
     * Process progress.
     */
    public class CleanProgress {
        /**
         * Set by cancel when there was nothing to dispatch; it moves progress reporting from
         * onProgress to onItemScanned.
         */
        private boolean scanCancelled = false;
        /**
         * Number of onTypeDone reports with a non-zero type that mark the disk side done;
         * raiseThreshold adds one.
         */
        private int threshold = threadCount;
        private int progressCount = 0;
        private int itemCount = 0;
        private boolean diskDone = false;
        /**
         * Volatile, so a cancel on another thread reaches the workers. Once true, every callback
         * returns without posting, and reset does not clear it.
         */
        public volatile boolean stopped = false;
        private boolean memoryDone = false;

        /**
         * Maps types 0 to 3 to clean list key 1 and every other type to key 0.
         */
        private int typeToIndex(int type) {
            switch (type) {
                case 2:
                case 0:
                case 1:
                case 3:
                    return 1;
                default:
                    return 0;
            }
        }

        void raiseThreshold() {
            threshold = threadCount + 1;
        }

        /**
         * Completion has two sides: a type 0 report marks the memory side, and the threshold count
         * of other reports marks the disk side. Whichever side finishes second posts CleanEvent.
         * With threshold 3, the third non-zero report posts CountEvent, and also CleanEvent if
         * type 0 has already arrived.
         */
        public synchronized void onTypeDone(int type) {
            if (stopped) {
                return;
            }
            if (type == 0) {
                EventBus.getDefault().post(new CountEvent(type));
                memoryDone = true;
                if (diskDone) {
                    EventBus.getDefault().post(new CleanEvent());
                }
                return;
            }
            // The test is ==, so reports beyond the threshold post nothing more.
            itemCount++;
            if (itemCount == threshold) {
                EventBus.getDefault().post(new CountEvent(type));
                diskDone = true;
                if (memoryDone) {
                    EventBus.getDefault().post(new CleanEvent());
                }
            }
        }

        /**
         * In the scan phase a found item is added to the totals, and then to itemsByType or, when
         * its size is not positive, to the clean lists. In the clean phase its size is subtracted
         * and it is removed from itemsByType. Each accepted call posts a ScanEvent.
         */
        public synchronized void onItemFound(JunkItem item) {
            if (stopped) {
                return;
            }
            long size = item.getSize();
            int stageType = item.getType();
            if (JunkCleaner.getInstance().isInScanPhase()) {
                totalSize += size;
                sizesByType[stageType] += size;
                if (stageType == 0) {
                    List<JunkItem> cacheItems = itemsByType.get(0);
                    if (cacheItems == null) {
                        return;
                    }
                    CacheJunkItem cacheItem = (CacheJunkItem) item;
                    String packageName = cacheItem.getPackageName();
                    // Cache items of one package are merged: an indexed package has the new size
                    // added to its first item, so 200 and then 50 bytes leave one item of 250.
                    if (pathIndex.containsKey(packageName)) {
                        Integer idx = pathIndex.get(packageName);
                        if (null == idx) {
                            return;
                        }
                        JunkItem localItem = cacheItems.get(idx);
                        localItem.setSize(cacheItem.getSize() + localItem.getSize());
                    } else if (cacheItem.getSize() > 0) {
                        pathIndex.put(cacheItem.getPackageName(), cacheItems.size());
                        cacheItems.add(cacheItem);
                    } else {
                        addItem(item, typeToIndex(stageType));
                    }
                } else if (item.getSize() > 0) {
                    List<JunkItem> itemList = itemsByType.get(stageType);
                    if (itemList == null) {
                        return;
                    }
                    itemList.add(item);
                } else {
                    addItem(item, typeToIndex(stageType));
                }
                if (AppConfig.debug) {
                    CleanFileUtil.writeLog("scanning -- \n" + item + "\n now/" + sizesByType[stageType] + " - total/" + totalSize);
                }
            } else {
                totalSize -= size;
                sizesByType[stageType] -= size;
                List<JunkItem> itemList = itemsByType.get(stageType);
                if (itemList == null) {
                    return;
                }
                itemList.remove(item);
                if (AppConfig.debug) {
                    CleanFileUtil.writeLog("cleaning -- \n" + item + "\n now/" + sizesByType[stageType] + " - total/" + totalSize);
                }
            }
            EventBus.getDefault().post(new ScanEvent());
        }

        /**
         * Adds to the running progress and posts it against totalCount only when a subscriber
         * exists, so no event is built without a receiver.
         */
        public synchronized void onProgress(String path, int add) {
            if (!scanCancelled && !stopped) {
                progressCount += add;
                if (EventBus.getDefault().hasSubscriberForEvent(CleanProgressEvent.class)) {
                    EventBus.getDefault().post(new CleanProgressEvent(path, progressCount, totalCount));
                }
            }
        }

        /**
         * Clears the per-run counters and flags; stopped and threshold keep their values.
         */
        void reset() {
            progressCount = 0;
            itemCount = 0;
            memoryDone = false;
            diskDone = false;
            scanCancelled = false;
        }

        /**
         * Marks the disk side finished without any worker reporting, and routes progress to
         * onItemScanned.
         */
        void cancel() {
            diskDone = true;
            scanCancelled = true;
        }

        /**
         * Reports only while scanCancelled is set, adding one unit per call.
         */
        public synchronized void onItemScanned() {
            if (scanCancelled && !stopped) {
                EventBus.getDefault().post(new CleanProgressEvent("", ++progressCount, totalCount));
            }
        }

        /**
         * For a phase with nothing to process, posts for both sides the completion events that
         * onTypeDone would otherwise post.
         */
        void postFinish() {
            if (!stopped) {
                EventBus.getDefault().post(new CountEvent(1));
                EventBus.getDefault().post(new CountEvent(0));
                EventBus.getDefault().post(new CleanEvent());
            }
        }
    }

    /**
     * Called from the ResultEvent handler once the directory groups exist: slot 0 scans
     * API-reported caches and the file workers split scanGroups.
     */
    void prepareScan() {
        if (!memoryProgress.stopped) {
            CleanFileUtil.writeLog("-------- onScanPrepare --------");
            executor.executeTask(new Runnable() {
                @Override
                public void run() {
                    new ApiCacheClean(memoryProgress).onScan();
                }
            }, 0);
            dispatchCleanTasks(true);
        }
    }

    private CleanProgress memoryProgress;
    private CleanProgress diskProgress;
    /**
     * Set by the slot 1 task when package and directory collection finish; JunkCleaner clears it
     * so prepareScan runs once per scan.
     */
    boolean scanCompleted = false;

    /**
     * Slot 1 gathers installed package names for JunkCleaner.installedPackages and the directory
     * groups, then posts ResultEvent; slot 2 scans running apps at the same time.
     */
    public void startScan() {
        memoryProgress.reset();
        executor.executeTask(new Runnable() {
            @Override
            public void run() {
                ApiCacheClean.checkFuncAvailable();
                List<PackageInfo> packageInfoList = ProcessManager.getInstance().context.getPackageManager()
                        .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                List<String> packageFilter = new ArrayList<>(packageInfoList.size());
                for (PackageInfo pi : packageInfoList) {
                    packageFilter.add(pi.packageName);
                }
                JunkCleaner.getInstance().installedPackages = packageFilter;
                scanGroups = CleanFileUtil.scanDirectory(JunkCleaner.getInstance().sdcardRoot, 3, memoryProgress);
                // A cancelled scan posts no ResultEvent, so the file workers are never dispatched.
                if (!memoryProgress.stopped) {
                    scanCompleted = true;
                    EventBus.getDefault().post(new ResultEvent());
                }
            }
        }, 1);
        executor.executeTask(new Runnable() {
            @Override
            public void run() {
                new ProcessCleaner(memoryProgress).scanRunningApps();
            }
        }, 2);
    }

    /**
     * Cancels every slot this class uses: 0 to 2 and each worker slot from 3 to threadCount plus
     * 2.
     */
    private void cancelTasks() {
        executor.cancelTask(1);
        executor.cancelTask(2);
        executor.cancelTask(0);
        for (int i = 0, j = threadCount; i < j; i++) {
            executor.cancelTask(i + 3);
        }
    }

    /**
     * Callbacks are stopped before the tasks are cancelled, so any task still running posts
     * nothing.
     */
    public void cancelScan() {
        memoryProgress.stopped = true;
        cancelTasks();
    }

    /**
     * Slot 2 kills the processes queued under key 0, slot 0 runs the API cache clean, and the
     * workers delete key 1 items; all of them report to diskProgress.
     */
    public void startClean() {
        diskProgress.reset();
        executor.executeTask(new Runnable() {
            @Override
            public void run() {
                List<JunkItem> appProcesses = diskItems.get(0);
                if (appProcesses != null && appProcesses.size() > 0) {
                    ProcessCleaner processCleaner = new ProcessCleaner(diskProgress);
                    processCleaner.setProcessList(appProcesses);
                    processCleaner.cleanProcesses();
                }
            }
        }, 2);
        executor.executeTask(new Runnable() {
            @Override
            public void run() {
                new ApiCacheClean(diskProgress).onClean();
            }
        }, 0);
        dispatchCleanTasks(false);
    }

    /**
     * Stops the clean phase the same way cancelScan stops the scan, but on diskProgress.
     */
    public void cancelClean() {
        diskProgress.stopped = true;
        cancelTasks();
    }
}
