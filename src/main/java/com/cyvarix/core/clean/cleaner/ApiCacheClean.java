/*
 * Clears and measures app caches through PackageManager methods looked up by reflection, and
 * reports through a CleanProgress. Nothing runs until the static checkFuncAvailable sets the
 * shared flag, which it does unconditionally before posting a CleanStateEvent. onScan sends one
 * size query per installed package, and a single StatsObserver turns each callback into a
 * CacheJunkItem, finishing the type once every package has answered. onClean makes one request to
 * free storage and then advances progress once per installed package.
 */
package com.cyvarix.core.clean.cleaner;

import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.cyvarix.core.clean.JunkCleaner;
import com.cyvarix.core.clean.event.CleanStateEvent;
import com.cyvarix.core.clean.junk.CacheJunkItem;
import com.cyvarix.core.clean.CleanManager.CleanProgress;
import com.cyvarix.core.process.ProcessManager;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

/**
 * 基于api的缓存清理
 */

public class ApiCacheClean {

    /**
     * Static, so every instance sees it; while it is false, onScan and onClean return at once and
     * getCleanSum gives 0.
     */
    private static boolean mIsFuncAvailable = false;

    private CleanProgress mReporter = null;

    public ApiCacheClean(CleanProgress reporter) {
        mReporter = reporter;
    }

    /**
     * 检测功能是否可用
     */
    public static void checkFuncAvailable() {
        mIsFuncAvailable = true;

        EventBus.getDefault().post(new CleanStateEvent(mIsFuncAvailable));
    }

    public static int getCleanSum() {
        if (mIsFuncAvailable) {
            // This is the progress total for the type: one step per installed package, matching
            // the steps that onClean and StatsObserver emit.
            return JunkCleaner.getInstance().installedPackages.size();
        }
        return 0;
    }

    public void onClean() {
        if (!mIsFuncAvailable) {
            return;
        }
        PackageManager packageManager = ProcessManager.getInstance().context.getPackageManager();

        try {
            Method method = PackageManager.class.getMethod("freeStorageAndNotify",
                    new Class[]{Long.TYPE, IPackageDataObserver.class});
            method.setAccessible(true);
            // Long.MAX_VALUE asks the system to free as much as it can. RemoveObserver ignores the
            // reply, so the finally block reports progress without waiting for it.
            method.invoke(packageManager, Long.MAX_VALUE, new RemoveObserver());

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs even when the reflective call fails, so progress still advances one step per
            // installed package; the API clean counts once toward the disk threshold.
            int count = getCleanSum();
            for (int i = 0; i < count; i++) {
                if (!mReporter.stopped) {
                    mReporter.onProgress("", 1);
                    mReporter.onItemScanned();
                }
            }
            mReporter.onTypeDone(1);
        }
    }

    public void onScan() {
        if (!mIsFuncAvailable) {
            return;
        }
        Iterator<String> it = JunkCleaner.getInstance().installedPackages.iterator();
        // One observer serves every query, so its counter totals callbacks across all packages.
        StatsObserver statsObserver = new StatsObserver();
        while (it.hasNext()) {
            if (!mReporter.stopped) {
                String packageName = it.next();
                try {

                    // The size arrives later through statsObserver.onGetStatsCompleted, not as the
                    // return value of invoke.
                    PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class).invoke(
                        ProcessManager.getInstance().context.getPackageManager(), packageName, statsObserver);

                } catch (Exception e) {
                    e.printStackTrace();
                    // No callback comes for a failed query; it counts as a package without cache.
                    statsObserver.onGetStatsCompleted(new PackageStats(packageName), false);
                }
            } else {
                // Once stopped, the remaining packages are not queried.
                return;
            }
        }
    }

    private class StatsObserver extends IPackageStatsObserver.Stub {
        private int scannedCount = 0;
        /**
         * Fixed when the observer is built. onTypeDone fires only when this many callbacks have
         * arrived (onScan makes one for a failed query), so a missing callback keeps the type
         * from finishing.
         */
        private int totalCount = JunkCleaner.getInstance().installedPackages.size();

        /**
         * Turns one package's stats into a reported cache item and a progress step. It is
         * synchronized so that concurrent callbacks update scannedCount one at a time.
         */
        @Override
        public synchronized void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            if (!mReporter.stopped) {
                // 小于50K的缓存按0计算
                long size = stats.cacheSize < 50 * 1024 ? 0 : stats.cacheSize;
                CacheJunkItem item = new CacheJunkItem(stats.packageName, size, stats.packageName, 0);
                mReporter.onItemFound(item);

                mReporter.onProgress(stats.packageName, 1); // 扫描到了就算一次扫描
                // With 3 installed packages, the third counted callback fires onTypeDone;
                // callbacks that arrive after stop are not counted.
                if (++scannedCount == totalCount) {
                    mReporter.onTypeDone(1);
                }
            }
        }
    }

    // 清理缓存的回调，不做处理
    private static class RemoveObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
        }
    }
}
