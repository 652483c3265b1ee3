/*
 * Reads the battery level from the sticky battery broadcast and turns durations, given as
 * fractional hours or whole seconds, into text. Each piece of text is a number followed by the
 * hour or minute suffix string from resources, and every method is static and keeps no state.
 */
package com.cyvarix.core.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.cyvarix.core.ResIds;

public class BatteryUtils {

    /**
     * Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
     * intent without subscribing. Any exception, including one from a missing intent, yields 0,
     * and so does a missing level extra.
     */
    public static int getBatteryLevel(Context context) {
        try {
            Intent batteryStatus = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String formatHoursMinutes(Context context, double totalHours) {
        int hours = (int) Math.floor(totalHours);
        // Minutes are truncated, not rounded: 2.75 gives 2 hours and 45 minutes. Under one minute
        // with zero hours gives an empty string, and an hours-only value keeps its trailing space.
        int minutes = (int) ((totalHours - hours) * 60);
        StringBuilder sb = new StringBuilder(5);
        if (hours > 0) {
            sb.append(String.valueOf(hours));
            sb.append(context.getString(ResIds.StringIds.time_hour));
            sb.append(" ");
        }
        if (minutes > 0) {
            sb.append(String.valueOf(minutes));
            sb.append(context.getString(ResIds.StringIds.time_minute));
        }
        return sb.toString();
    }

    public static String formatSeconds(Context context, int totalSeconds) {
        String result;
        if (totalSeconds == 0) {
            result = "0" + context.getString(ResIds.StringIds.time_minute);
        } else {
            // For example, 3725 s gives 1 hour and 2 minutes, and the leftover 5 seconds are
            // dropped.
            int hours = totalSeconds / 3600;
            int minutes = (totalSeconds % 3600) / 60;
            // A nonzero time under an hour never shows zero minutes: 30 s shows 1 minute, while
            // 7200 s shows 2 hours.
            if (hours == 0 && minutes < 1) {
                minutes = 1;
            }
            StringBuilder sb = new StringBuilder(5);
            if (hours > 0) {
                sb.append(String.valueOf(hours));
                sb.append(context.getString(ResIds.StringIds.time_hour));
                sb.append(" ");
            }
            if (minutes > 0) {
                sb.append(String.valueOf(minutes));
                sb.append(context.getString(ResIds.StringIds.time_minute));
            }
            result = sb.toString();
        }
        return result;
    }
}
