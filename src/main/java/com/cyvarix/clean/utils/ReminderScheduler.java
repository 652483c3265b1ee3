/*
 * Schedules the repeating alarm that starts AlarmService and supplies the daily 10:30 reminder
 * time, which AlarmService compares with the current time on each start.
 */
package com.cyvarix.clean.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyvarix.clean.service.AlarmService;

import java.util.Calendar;

public class ReminderScheduler {
    // 当天上午10:30的时间
    public static long getNotifyTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The value is epoch milliseconds for 10:30:00.000 local time on today's date.
        return calendar.getTimeInMillis();
    }

    public static void scheduleReminderAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The alarm repeats hourly. triggerAtMillis, the first trigger time, is one interval
        // from now.
        long interval = 3600000L;
        long triggerAtMillis = System.currentTimeMillis() + interval;

        Intent launcher = new Intent(context, AlarmService.class);
        // FLAG_CANCEL_CURRENT with request code 9 cancels any earlier PendingIntent for this
        // service, so repeated scheduling leaves only the new alarm able to start it.
        PendingIntent pendingIntent = PendingIntent.getService(context, 9, launcher, PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC_WAKEUP wakes the device. Inexact repeating lets the system shift each firing, so
        // starts are only roughly hourly.
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, interval, pendingIntent);
    }
}
