/*
 * Holds one CleanManager and drives it through a state machine: startScan moves to scanning, a
 * CleanEvent ends the current phase, startClean cleans a finished scan, and the stop methods
 * cancel and return to idle. Phase ends arrive as EventBus events, so register must be called for
 * the CleanEvent and ResultEvent handlers to run. Results are read back through getItems,
 * getSizeText and getTotalSize.
 */
package com.cyvarix.core.clean;

import android.content.Context;
import android.os.Environment;

import com.cyvarix.core.AppConfig;
import com.cyvarix.core.clean.db.CleanDataManager;
import com.cyvarix.core.clean.event.CleanEvent;
import com.cyvarix.core.clean.event.CleanStateEvent;
import com.cyvarix.core.clean.event.CountEvent;
import com.cyvarix.core.clean.event.ResultEvent;
import com.cyvarix.core.clean.junk.JunkItem;
import com.cyvarix.core.clean.util.CleanFileUtil;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.prefs.SizeFormat;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Clean algorithm.
 */
public class JunkCleaner {
    /**
     * Created lazily on the first getInstance call, without locking.
     */
    private static JunkCleaner instance = null;
    /**
     * Replaced by startScan for each fresh scan, so readers always see the latest results.
     */
    private CleanManager scanner;
    /**
     * Installed package names, filled in by the scan before directory scanning starts.
     */
    public List<String> installedPackages;
    /**
     * External storage path with a trailing separator, used as the scan root.
     */
    public final String sdcardRoot;

    /**
     * Constructor.
     */
    private JunkCleaner() {
        state = 0;
        sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        scanner = new CleanManager();
    }

    /**
     * Instance Get.
     *
     * @return JunkCleaner
     */
    public static JunkCleaner getInstance() {
        if (null == instance) {
            instance = new JunkCleaner();
        }
        return instance;
    }

    /**
     * Set when a fresh scan starts; used for the 60 second reuse window and for the logged
     * durations.
     */
    private long startTime;
    /**
     * 0 is idle, 2 is scanning, 1 is scan finished, 4 is cleaning and 3 is cleaned. isInScanPhase
     * treats anything below 3 as the scan phase.
     */
    private int state;

    /**
     * Acts only while scanning, and sets state back to idle.
     */
    private void stopScanIfRunning() {
        if (state == 2) {
            if (AppConfig.debug) {
                CleanFileUtil.writeLog("-------- stopScan --------");
            }
            scanner.cancelScan();
            state = 0;
        }
    }

    private void stopCleanIfRunning() {
        if (state == 4) {
            if (AppConfig.debug) {
                CleanFileUtil.writeLog("-------- stopClean --------");
            }
            scanner.cancelClean();
            state = 0;
        }
    }

    /**
     * index must be 0 to 4; formats that type's byte total with the pattern "#0.#".
     */
    public String getSizeText(int index) {
        return SizeFormat.formatSizeWithPattern(scanner.sizesByType[index], "#0.#");
    }

    /**
     * Only a finished scan (state 1) can be cleaned; in any other state the call is ignored.
     */
    public void startClean(Context context) {
        if (state == 1) {
            CleanFileUtil.startLog();
            if (AppConfig.debug) {
                CleanFileUtil.writeLog("-------- startClean --------");
            }
            state = 4;
            scanner.startClean();
        }
    }

    public void addItems(List<JunkItem> items, int type) {
        scanner.addItems(items, type);
    }

    /**
     * A user stop during the scan phase cancels the scan. Any other call only cancels a running
     * clean, so a stop that is not from the user does nothing while scanning.
     */
    public void stopTask(boolean byUser) {
        if (isInScanPhase() && byUser) {
            stopScanIfRunning();
        } else {
            stopCleanIfRunning();
        }
    }

    public List<JunkItem> getItems(int type) {
        return scanner.itemsByType.get(type);
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * True within 60 seconds of a scan's start, but only while that scan is finished and no clean
     * has begun.
     */
    public boolean isRecentScanReady() {
        return System.currentTimeMillis() - startTime < 60000 && state == 1;
    }

    /**
     * Reads the last clean time, defaulting to 0, and reports whether it was under 5 minutes ago.
     */
    public boolean wasCleanedRecently() {
        long lastTime = SettingsPrefs.getInstance().getLong("last_clean_junk", 0);
        return System.currentTimeMillis() - lastTime < 300000;
    }

    /**
     * Does nothing while a scan or clean is running, or within 5 minutes of the last clean.
     */
    public void startScan() {
        boolean inProgress = state == 4 || state == 2;
        if (inProgress || wasCleanedRecently()) {
            return;
        }
        // Checked before the state switches to scanning, which would hide a finished scan.
        boolean recentScanReady = isRecentScanReady();
        state = 2;
        // A finished scan under a minute old is reused. The CleanEvent handler runs on this thread
        // and sets state 1, and the next line sets it again in case no handler is registered.
        if (recentScanReady) {
            if (AppConfig.debug) {
                CleanFileUtil.writeLog("in save time");
            }
            EventBus.getDefault().post(new CleanEvent());
            state = 1;
        } else {
            // A new manager drops earlier results before the scan starts.
            scanner = new CleanManager();
            CleanFileUtil.startLog();
            if (AppConfig.debug) {
                CleanFileUtil.writeLog("");
                CleanFileUtil.writeLog("-------- startScan --------");
            }
            startTime = System.currentTimeMillis();
            scanner.startScan();
        }
    }

    public void cancelTask() {
        if (isInScanPhase()) {
            stopScanIfRunning();
        } else {
            stopCleanIfRunning();
        }
    }

    public long getTotalSize() {
        return scanner.totalSize;
    }

    /**
     * States 0 to 2: idle, scanning, or scanned.
     */
    public boolean isInScanPhase() {
        return state < 3;
    }

    public boolean isScanReady() {
        return state == 1;
    }

    /**
     * Raises both completion thresholds when the event reports API cleaning as available.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(CleanStateEvent event) {
        scanner.raiseThresholds(event.available);
        if (AppConfig.debug) {
            CleanFileUtil.writeLog("check apiClean --- " + event.available);
        }
    }

    /**
     * Runs on a background thread and only logs phase timings.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(CountEvent event) {
        switch (event.count) {
            case 0:
                if (AppConfig.debug) {
                    CleanFileUtil.writeLog("Mem during -- " + ((System.currentTimeMillis() - startTime) / 1000f) + "s");
                    CleanFileUtil.writeLog("-------- Mem complete --------");
                }
                break;
            case 1:
                if (AppConfig.debug) {
                    CleanFileUtil.writeLog("Disk during -- " + ((System.currentTimeMillis() - startTime) / 1000f) + "s");
                    CleanFileUtil.writeLog("-------- Disk complete --------");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ends the current phase: scanning moves to state 1, ready to clean, and cleaning to 3.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(CleanEvent event) {
        if (isInScanPhase()) {
            state = 1;
            if (AppConfig.debug) {
                CleanFileUtil.writeLog("Scan during -- " + ((System.currentTimeMillis() - startTime) / 1000f) + "s");
                CleanFileUtil.writeLog("-------- Scan complete --------");
            }
        } else {
            state = 3;
            if (AppConfig.debug) {
                CleanFileUtil.writeLog("-------- Clean complete --------");
            }
        }
    }

    /**
     * File scanning starts once, when package collection has finished and CleanDataManager is
     * ready; both post this event from their own threads.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public synchronized void onMessageEvent(ResultEvent event) {
        // Clearing the flag inside this synchronized handler keeps prepareScan from running twice
        // when both posters arrive together.
        if (scanner.scanCompleted && CleanDataManager.getInstance().isReady()) {
            scanner.scanCompleted = false;
            scanner.prepareScan();
        }
    }
}
