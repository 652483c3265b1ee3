/*
 * Singleton that lists running apps, measures their memory, kills their background processes and
 * keeps a per-package cache of label and size. init must run before getInstance returns anything
 * but null. The constructor starts a background task that fills appCache from every installed
 * package, so getAppCache can miss entries until that task finishes. getRunningApps chooses its
 * source by platform level: running services grouped by the package part of their process name, or
 * process entries from the processes library grouped by package name. getRunningMemorySize,
 * getRunningAppIcons and killRunningApps all build on getRunningApps.
 */
package com.cyvarix.core.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import com.cyvarix.core.AppConfig;
import com.cyvarix.core.clean.util.AppInfoUtil;
import com.cyvarix.core.score.AppCacheCleaner;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessManager {

    public static final String TAG = "ProcessManager";

    private ActivityManager activityManager;

    private PackageManager packageManager;

    public Context context;

    private AppCacheCleaner sizeCache;

    /**
     * Package name to label and size. It is synchronized because the background loader writes to
     * it while callers on other threads read, add and remove entries.
     */
    private Map<String, LabelSizeEntry> appCache;

    /**
     * Set once by init and never cleared; null until init is called.
     */
    private static ProcessManager instance;

    public static ProcessManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Calls after the first are ignored, so the first context passed is the one kept.
        if (instance == null) {
            instance = new ProcessManager(context);
        }
    }

    private ProcessManager(Context context) {
        this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = context.getPackageManager();
        sizeCache = new AppCacheCleaner();
        appCache = Collections.synchronizedMap(new HashMap<String, LabelSizeEntry>());
        // Started last because the background task uses sizeCache and appCache, which must already
        // exist.
        loadAppCache();
    }

    private void logOptimizableApps(List<RunningAppInfo> optimizableApps) {
        Log.d(TAG, "****** 需要优化的App总数 = " + optimizableApps.size());
        for (RunningAppInfo appInfo : optimizableApps) {
            Log.d(TAG, "****** 需要优化的App: " + appInfo.packageName);
        }
    }

    /**
     * Runs on an AsyncTask thread over all installed packages, system ones included. The stored
     * size is the cache size reported by sizeCache. If the package lookup fails, the entry still
     * gets the package name as its label and the unchanged cache size.
     */
    private void loadAppCache() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                PackageManager pm = context.getPackageManager();
                List<PackageInfo> packageInfoList = PackageUtils.getInstalledApps(context, false);
                for (PackageInfo packageInfo : packageInfoList) {
                    long cacheSize = sizeCache.getPackageCacheSize(packageInfo.packageName);
                    ApplicationInfo appInfo = null;
                    String appName = packageInfo.packageName;
                    try {
                        appInfo = pm.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
                        appName = pm.getApplicationLabel(appInfo).toString();
                        // Falls back to the length of the APK file when no cache size is reported.
                        // Example: a cache size of 0 with a 5 MB base APK stores 5 MB; a non-zero
                        // cache size is kept as is.
                        if (cacheSize == 0) {
                            cacheSize = new File(appInfo.sourceDir).length();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    appCache.put(packageInfo.packageName, new LabelSizeEntry(appName, cacheSize));
                }
                return null;
            }
        }.execute();
    }

    /**
     * Resident set size read from the process's statm data; any read failure yields 0.
     */
    private long getProcessSize(AndroidAppProcess process) {
        long memorySize = 0;
        try {
            memorySize = process.statm().getResidentSetSize();
        } catch (Exception e) {
        }
        return memorySize;
    }

    /**
     * Groups process entries by package name, so a package with several processes yields one
     * RunningAppInfo holding all their pids. Packages that PackageManager cannot resolve are
     * skipped, and system apps are dropped only when removeSystemApp is true.
     */
    private List<RunningAppInfo> getRunningAppsByProcesses(boolean removeSystemApp) {
        HashMap<String, RunningAppInfo> appsByName = new HashMap<String, RunningAppInfo>();
        List<RunningAppInfo> runningAppInfos = new ArrayList<RunningAppInfo>();
        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
        for (AndroidAppProcess process : processes) {
            String processName = process.getPackageName();
            RunningAppInfo runningAppInfo = appsByName.get(processName);
            if (runningAppInfo != null) {
                long size = getProcessSize(process);
                // For a package already seen, the smaller of the stored and new readings is kept,
                // so memory holds the minimum over its processes, not the sum. Example: readings
                // of 30 and 12 leave 12.
                if (size < runningAppInfo.memory) {
                    runningAppInfo.memory = size;
                }

                runningAppInfo.pids.add(process.pid);
                continue;
            }

            PackageManager pm = packageManager;
            ApplicationInfo appInfo = null;
            try {
                // A failed lookup only prints a stack trace and leaves appInfo null, so the
                // process is skipped.
                appInfo = pm.getApplicationInfo(processName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (appInfo != null) {
                boolean isSystem = PackageUtils.isSystemApp(appInfo);
                if (!isSystem || !removeSystemApp) {
                    RunningAppInfo info = new RunningAppInfo();
                    info.label = pm.getApplicationLabel(appInfo).toString();
                    info.pids.add(process.pid);
                    info.packageName = appInfo.packageName;
                    info.system = isSystem;
                    info.appInfo = appInfo;
                    Intent launchIntent = pm.getLaunchIntentForPackage(appInfo.packageName);
                    info.hasLaunchIntent = launchIntent != null;
                    info.memory = getProcessSize(process);
                    runningAppInfos.add(info);
                    // Keyed by package name so that later processes of the same package merge into
                    // this entry.
                    appsByName.put(processName, info);

                    if (AppConfig.debug) {
                        Log.d(TAG, "添加到正在运行程序列表 - [" + info.label + "|" + processName + "]");
                    }
                }
            }
        }

        if (AppConfig.debug) {
            logOptimizableApps(runningAppInfos);
        }
        return runningAppInfos;
    }

    public List<RunningAppInfo> getRunningApps(boolean removeSystemApp) {
        List<RunningAppInfo> runningAppInfos = null;
        // VERSION_CODES.M is API 23, so API 24 and later use the service list, and API 23 and
        // older use the process list.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            runningAppInfos = getRunningAppsByServices(removeSystemApp);
        } else {
            runningAppInfos = getRunningAppsByProcesses(removeSystemApp);
        }

        return runningAppInfos;
    }

    public void killBackgroundProcess(String packageName) {
        activityManager.killBackgroundProcesses(packageName);
    }

    /**
     * Overwrites any existing entry for the package; whichever put runs last wins, so a loader
     * that is still running can replace this entry.
     */
    public void putAppCache(String packageName, String appName, long cacheSize) {
        appCache.put(packageName, new LabelSizeEntry(appName, cacheSize));
    }

    /**
     * 获取运行中的应用的内存占用
     *
     * @return 运行中的应用的内存占用 byte
     */
    public long getRunningMemorySize(Context context) {
        // Sums PSS over the pids of every running non-system app except this app itself.
        // getTotalPss is in kilobytes, so it is multiplied by 1024 to give bytes.
        long memSize = 0;

        List<RunningAppInfo> runningAppInfos = getRunningApps(true);
        // The context passed in, not the stored one, supplies both the ActivityManager and the
        // own-package name.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningAppInfo runningAppInfo : runningAppInfos) {
            if (!TextUtils.equals(context.getPackageName(), runningAppInfo.packageName)) {
                List<Integer> pids = runningAppInfo.pids;
                int[] pids2 = new int[pids.size()];
                int i = 0;
                for (Integer pid : pids) {
                    pids2[i] = pid;
                    i++;
                }
                Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(pids2);
                // Example: two pids with total PSS of 20000 kB and 5000 kB give 25,600,000 bytes
                // for that app.
                int appMemSize = 0;
                for (int j = 0; j < memInfos.length; j++) {
                    appMemSize += memInfos[j].getTotalPss() * 1024;
                }
                if (appMemSize == 0) {
                    continue;
                }
                memSize += appMemSize;
            }
        }

        return memSize;
    }

    /**
     * Returns null for packages that are not yet loaded or have been removed.
     */
    public LabelSizeEntry getAppCache(String packageName) {
        return appCache.get(packageName);
    }

    /**
     * Asks for all running services and groups them by the part of the process name before the
     * first colon. memory is not set on this path and stays 0. Process names that do not resolve
     * to an installed package are skipped.
     */
    public List<RunningAppInfo> getRunningAppsByServices(boolean removeSystemApp) {
        HashMap<String, RunningAppInfo> appsByName = new HashMap<String, RunningAppInfo>();
        List<RunningAppInfo> runningAppInfos = new ArrayList<>();
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
            String processName = runningServiceInfo.process;
            // Example: a process named com.example.app:push gives com.example.app.
            String serviceName = processName.split(":")[0];
            Log.d(TAG, "Running Service:" + serviceName);
            RunningAppInfo info = appsByName.get(serviceName);
            if (info != null) {
                // The same pid can be added more than once when several services run in one
                // process.
                info.pids.add(runningServiceInfo.pid);
                continue;
            }
            ApplicationInfo appInfo = null;
            try {
                appInfo = packageManager.getApplicationInfo(serviceName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (appInfo != null) {
                boolean isSystem = PackageUtils.isSystemApp(appInfo);
                if (!isSystem || !removeSystemApp) {
                    info = new RunningAppInfo();
                    info.label = packageManager.getApplicationLabel(appInfo).toString();
                    info.pids.add(runningServiceInfo.pid);
                    info.packageName = appInfo.packageName;
                    info.system = isSystem;
                    info.appInfo = appInfo;
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(appInfo.packageName);
                    info.hasLaunchIntent = launchIntent != null;
                    runningAppInfos.add(info);
                    appsByName.put(serviceName, info);

                    if (AppConfig.debug) {
                        Log.d(TAG, "添加到正在运行程序列表 - [" + info.label + "|" + serviceName + "]");
                    }
                }
            }
        }

        if (AppConfig.debug) {
            logOptimizableApps(runningAppInfos);
        }
        return runningAppInfos;
    }

    /**
     * Returns the removed entry, or null if the package had none.
     */
    public LabelSizeEntry removeAppCache(String packageName) {
        return appCache.remove(packageName);
    }

    /**
     * Only apps that have a launch intent, other than this app, contribute, and any app whose icon
     * comes back null is left out.
     */
    public List<Drawable> getRunningAppIcons(Context context) {
        List<Drawable> icons = new ArrayList<>();
        List<RunningAppInfo> infos = getRunningApps(true);
        for (RunningAppInfo info : infos) {
            if (info.hasLaunchIntent && !context.getPackageName().equals(info.packageName)) {
                Drawable icon = AppInfoUtil.getAppIcon(context, info.packageName);
                if (icon != null) {
                    icons.add(icon);
                }
            }
        }
        return icons;
    }

    /**
     * Runs off the main thread. The flag is passed to getRunningApps as removeSystemApp, so with
     * true, system apps are excluded both there and by the system check in the loop. With false,
     * every listed app, system ones included, is asked to stop its background processes.
     */
    public void killRunningApps(final boolean keepSystemApps) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                List<RunningAppInfo> runningAppInfos = getRunningApps(keepSystemApps);
                if (keepSystemApps) {
                    for (RunningAppInfo runningAppInfo : runningAppInfos) {
                        if (!runningAppInfo.system) {
                            activityManager.killBackgroundProcesses(runningAppInfo.packageName);
                            Log.d(TAG, "Kill :" + runningAppInfo.packageName);
                        }
                    }
                } else {
                    for (RunningAppInfo runningAppInfo : runningAppInfos) {
                        activityManager.killBackgroundProcesses(runningAppInfo.packageName);
                        Log.d(TAG, "Kill :" + runningAppInfo.packageName);
                    }
                }
                return null;
            }
        }.execute();
    }
}
