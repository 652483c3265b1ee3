/*
 * Finds running apps and the memory their processes use, and reports them as MemJunkItems together
 * with APK files found on storage; later it kills the chosen packages. Killed package names are
 * stamped in the static recentlyCleaned map, which all instances share, so a scan within five
 * minutes of a kill skips them. Both scanRunningApps and cleanProcesses report completion as type
 * 0.
 */
package com.cyvarix.core.clean.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.cyvarix.core.clean.junk.JunkItem;
import com.cyvarix.core.clean.junk.MemJunkItem;
import com.cyvarix.core.clean.CleanManager.CleanProgress;
import com.cyvarix.core.clean.util.CleanFileUtil;
import com.cyvarix.core.process.ProcessManager;
import com.cyvarix.core.process.RunningAppInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 清理进程
 */

public class ProcessCleaner {

    /**
     * Maps a package name to the System.currentTimeMillis() of its last kill. An entry older than
     * five minutes is removed when a scan next meets that package.
     */
    private static HashMap<String, Long> recentlyCleaned = new HashMap<>();
    private CleanProgress reporter;
    private List<JunkItem> processes;

    public ProcessCleaner(CleanProgress reporter) {
        this.reporter = reporter;
    }

    /**
     * 扫描正在运行的APP
     */
    public void scanRunningApps() {
        List<RunningAppInfo> apps = ProcessManager.getInstance().getRunningApps(true);

        ActivityManager am = (ActivityManager) ProcessManager.getInstance().context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // A live view of the map's keys, so the remove below is reflected in it.
        Set<String> names = recentlyCleaned.keySet();

        for (RunningAppInfo app : apps) {
            if (reporter.stopped) {
                break;
            }
            // 不能包括自己
            if (app.packageName.equals(ProcessManager.getInstance().context.getPackageName())) {
                continue;
            }
            // 5分钟内清理过就跳过，超过5分钟则移出记录
            if (names.contains(app.packageName)) {
                long time = recentlyCleaned.get(app.packageName);
                // 5 * 60 * 1000 = 300,000 ms, so a package killed at time t is skipped until t +
                // 300,000.
                if (System.currentTimeMillis() - time < 5 * 60 * 1000) {
                    continue;
                }

                recentlyCleaned.remove(app.packageName);
            }
            List<Integer> tmp = app.pids;
            int[] pids = new int[tmp.size()];
            int i = 0;
            for (int j : tmp) {
                pids[i++] = j;
            }

            int mem = 0;
            for (Debug.MemoryInfo memInfo : am.getProcessMemoryInfo(pids)) {
                // getTotalPss is in kB, so multiplying by 1024 gives bytes. Two processes at
                // 30,000 kB and 20,000 kB give 51,200,000.
                mem += memInfo.getTotalPss() * 1024;
            }
            // Apps with zero total PSS are not reported.
            if (mem != 0) {
                MemJunkItem junkItem = new MemJunkItem(app.packageName, mem, app.system);
                reporter.onItemFound(junkItem);
            }
        }

        // 扫描APK文件，查找并且收集
        CleanFileUtil.collectApkFiles(ProcessManager.getInstance().context, reporter);

        reporter.onTypeDone(0);
    }

    /**
     * 设置进程
     */
    public void setProcessList(List<JunkItem> list) {
        processes = list;
    }

    /**
     * 清理进程
     */
    public void cleanProcesses() {
        if (processes == null) {
            reporter.onTypeDone(0);
            return;
        }

        int count = processes.size();
        for (int i = 0; i < count && !reporter.stopped; i++) {
            // count is fixed before the loop and each pass removes the head, so the list is
            // drained in order. On stop, the items not yet killed stay in the list. The item path
            // holds the package name.
            MemJunkItem item = (MemJunkItem) processes.remove(0);
            ProcessManager.getInstance().killBackgroundProcess(item.getPath());
            // Stamped here so that scans in the next five minutes skip the package.
            recentlyCleaned.put(item.getPath(), System.currentTimeMillis());
            reporter.onItemFound(item);
            reporter.onItemScanned();
        }
        reporter.onTypeDone(0);
    }
}
