/*
 * A Robolectric shadow of ActivityManager that reports per-process memory and records kills.
 * Static tables link the two sides: run installs a launchable package, lists a running service for
 * it and stores its PSS under its pid, and getProcessMemoryInfo answers from that table. Every
 * call to killBackgroundProcesses is appended to killed. The statics outlive a test, so reset must
 * be called to clear them.
 */
package com.cyvarix.clean.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Host stand-in for the running processes' memory, registered for every test and the start runner
 * (robolectric.properties): Robolectric's ActivityManager has no getProcessMemoryInfo and keeps only
 * the last package given to killBackgroundProcesses. This one answers each pid's PSS from the apps a
 * test starts with {@link #run} (or puts in {@link #pssKb}) and records every kill.
 */
@Implements(ActivityManager.class)
public class ShadowRunningApps extends ShadowActivityManager {

    /**
     * Maps pid to PSS in kB; a pid without an entry reports 0.
     */
    public static final Map<Integer, Integer> pssKb = new ConcurrentHashMap<>();
    /**
     * Holds every service added by run since the last reset; the whole list is handed to the
     * shadow each time.
     */
    private static final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
    public static final List<String> killed = new CopyOnWriteArrayList<>();

    /** Installs a non-system app with a launcher activity and runs a service of it in a process of pssKb. */
    public static void run(String pkg, int pid, int kb) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Only FLAG_INSTALLED is set, without FLAG_SYSTEM, so the package looks like an app the
        // user installed.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The MAIN/LAUNCHER filter lets the package manager resolve the package as a launchable
        // app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = pkg;
        service.pid = pid;
        service.service = new ComponentName(pkg, pkg + ".Sync");
        running.add(service);
        // The full list is passed again so that services from earlier run calls stay listed.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        pssKb.put(pid, kb);
    }

    public static void reset() {
        pssKb.clear();
        running.clear();
        killed.clear();
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer kb = pssKb.get(pids[i]);
            // Only otherPss is filled and the other PSS fields stay zero, so the whole amount for
            // the pid is held in that one field.
            infos[i].otherPss = kb == null ? 0 : kb;
        }
        return infos;
    }

    @Override
    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        // Calling super keeps Robolectric's own record of the last package; killed keeps every
        // call in order, repeats included.
        super.killBackgroundProcesses(packageName);
        killed.add(packageName);
    }
}
