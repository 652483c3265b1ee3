/*
 * Tests what app start-up sets going: an hourly alarm aimed at AlarmService, and a started
 * CleanService that reacts to battery and power broadcasts with a charging notice and to download
 * changes with a log line. The tests take the intents start-up recorded in the shadows and run the
 * services from them, so each test depends on HostStandIns.startApp being called first.
 */
package com.cyvarix.clean.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.cyvarix.clean.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CleanServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startUpSchedulesTheHourlyReminderAlarm() {
        HostStandIns.startApp();

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // RTC_WAKEUP repeating every 3,600,000 ms (one hour), whose PendingIntent starts a service
        // rather than an activity or broadcast.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(3600000L, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(AlarmService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theServiceStartedAtStartUpPostsChargingNoticesAndHandsOnDownloads() {
        // 90 s per percent measured on AC before
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putLong("charge_step_ac", 90000L).commit();
        // The saved step must be committed before start-up so the service can read it when it
        // first computes the charging time.
        HostStandIns.startApp();
        // The next started service is the one start-up launched; building CleanService from that
        // intent reproduces its start.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CleanService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(CleanService.class, start).create().startCommand(0, 1);

        // Level 40 of 100, charging on AC; sent sticky so that a registration for battery changes
        // made later still gets this state.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 40);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        app.sendStickyBroadcast(battery);
        // The power-connected broadcast, delivered once the main looper is idled, is what leads to
        // the charging notice.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // 60 percent to go at 90 s each
        assertEquals("Fully charged in 1h 30min", AlarmServiceTest.text(notification(17)));

        // A change on a download URI whose last segment is 42; the expected log line ends with
        // that id.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/42"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("OfferProbe").get(0).msg.endsWith("download 42"));
    }

    /**
     * Returns null when no notification with that id was posted.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }
}
