/*
 * Static helpers built on PackageManager and ActivityManager. They list installed packages and can
 * drop system apps, test an app for system flags, find the name of the calling process, and
 * collect the non-system packages whose broadcast receivers answer a series of intents.
 * isSystemApp is shared by the installed-app filter and the receiver scan, so both treat updated
 * system apps as system apps. Failed lookups are caught, and the affected package is left out of
 * the result instead of an exception reaching the caller.
 */
package com.cyvarix.core.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.analytics.EventTracker;
import com.cyvarix.core.IntentActions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class PackageUtils {

    public static List<PackageInfo> getInstalledApps(Context context, boolean excludeSystem) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pkgInfos = null;
        // retry-- > 0 compares 3, 2, 1 and then 0, so the body runs at most three times in total;
        // the first successful call breaks out.
        int retry = 3; // 获取失败时最多重试3次
        while (retry-- > 0) {
            try {
                pkgInfos = pm.getInstalledPackages(0);
                break;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // After three failures the caller gets an empty, mutable list rather than null, and no
        // count event is sent.
        if (pkgInfos == null) {
            pkgInfos = new ArrayList<>();
        } else {
            // The event reports the unfiltered count, taken before any system apps are removed.
            EventTracker.getInstance().onEvent(context, "app_count", "size", "" + pkgInfos.size());

            if (excludeSystem) {
                List<PackageInfo> filteredAppInfos = new ArrayList<>();
                for (PackageInfo packageInfo : pkgInfos) {
                    String packageName = packageInfo.packageName;
                    ApplicationInfo appInfo = null;
                    try {
                        // Each package is looked up again to read its flags; a package that cannot
                        // be found leaves appInfo null and is dropped from the filtered result.
                        appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (appInfo != null) {
                        if (!isSystemApp(appInfo)) {
                            filteredAppInfos.add(packageInfo);
                        }
                    }
                }
                // The filtered list replaces the original, so with excludeSystem the caller never
                // receives system packages.
                pkgInfos = filteredAppInfos;
            }
        }
        return pkgInfos;
    }

    /**
     * True when either the system flag or the updated-system flag is set, and false for null.
     * Example: flags holding only FLAG_UPDATED_SYSTEM_APP still return true.
     */
    public static boolean isSystemApp(ApplicationInfo appInfo) {
        return appInfo != null
                && ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    /**
     * Matches this process's pid against the running app processes; returns an empty string when
     * the activity service or the list is unavailable, or when no entry matches.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p != null && p.pid == pid) {
                    return p.processName;
                }
            }
        }
        return "";
    }

    public static HashSet<String> getBroadcastReceiverPackages(Context context) {
        // A set, so a package with receivers for several intents appears only once.
        HashSet<String> packages = new HashSet<String>();
        PackageManager pm = context.getPackageManager();

        // Intent batches are requested by increasing index, and the loop ends only when
        // buildIntents returns null for an index.
        int index = 0;
        Intent[] intents = IntentActions.buildIntents(index);
        while (intents != null) {
            for (Intent intent : intents) {
                List<ResolveInfo> infos = null;
                try {
                    // GET_DISABLED_COMPONENTS makes disabled receivers count too; a failing query
                    // is ignored, so that intent adds nothing.
                    infos = pm.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS);
                } catch (Exception e) {
                }

                if (infos != null) {
                    for (ResolveInfo info : infos) {
                        // Only receivers in non-system apps are kept, using the same flag test as
                        // the installed-app filter.
                        if (!isSystemApp(info.activityInfo.applicationInfo)) {
                            packages.add(info.activityInfo.packageName);
                        }
                    }
                }
            }
            index++;
            intents = IntentActions.buildIntents(index);
        }

        return packages;
    }

}
