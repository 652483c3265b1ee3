/*
 * Reads memory and storage figures: total RAM from the kernel's /proc/meminfo text, available RAM
 * from ActivityManager, and free external-storage bytes from StatFs.
 */
package com.cyvarix.core.prefs;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class SystemInfo {

    /**
     * Total RAM in bytes, from the MemTotal line of /proc/meminfo; 0 when it cannot be read.
     */
    public static long getTotalMemory() {
        String content = FileUtils.readFile("/proc/meminfo");
        if (content != null) {
            for (String line : content.split("\n")) {
                if (line.startsWith("MemTotal:")) {
                    // A line such as "MemTotal:  2048 kB" splits into "MemTotal:", "2048" and
                    // "kB"; the value is in kB, so 2048 becomes 2097152 bytes.
                    String[] parts = line.trim().split("\\s+");
                    return Long.parseLong(parts[1]) * 1024;
                }
            }
        }
        return 0;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    public static long getExternalFreeBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Counts only the blocks available to apps, which can be fewer than all free blocks.
        return stat.getAvailableBytes();
    }
}
