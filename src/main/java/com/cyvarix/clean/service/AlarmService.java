/*
 * Runs each time the service is started, normally by the hourly alarm from ReminderScheduler. When
 * the time of day is within 30 minutes of the 10:30 reminder time and no reminder was posted in
 * the last hour, it picks one of the enabled reminder types at random and posts its notification.
 * All three notification methods first ask CardManager whether the feature ran recently and stay
 * silent if so. The boost and junk reminders measure sizes on a background thread and post from
 * onPostExecute on the main thread. The pref last_notification_time is the state shared between
 * runs.
 */
package com.cyvarix.clean.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.card.CardManager;
import com.cyvarix.clean.function.notification.NotificationUtils;
import com.cyvarix.clean.utils.ReminderScheduler;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.core.prefs.SystemInfo;
import com.cyvarix.core.process.ProcessManager;
import com.cyvarix.core.score.AppCacheCleaner;
import com.cyvarix.core.temperature.TemperatureReader;

import java.util.ArrayList;

public class AlarmService extends Service {

    public AlarmService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int pickRandom(ArrayList<Integer> list) {
        // A random value in [0, 10) taken modulo the size always lies in [0, size), and the cast
        // floors it to an index. For example, with size 2 and a random value of 0.73, 7.3 % 2 =
        // 1.3, which gives index 1. The list must not be empty, and onStartCommand checks this
        // before calling.
        double index = Math.random() * 10 % list.size();
        return list.get((int) index);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Taking both times modulo one day (86,400,000 ms) leaves only the milliseconds since
        // midnight, so today's reminder time can be compared with the current time whatever the
        // date.
        long curTime = System.currentTimeMillis() % 86400000L;
        long notifyTime = ReminderScheduler.getNotifyTimeMillis() % 86400000L;
        long offset = System.currentTimeMillis() - SettingsPrefs.getInstance().getLong("last_notification_time", 0L);
        // 3,600,000 ms is one hour. Without this guard, a second hourly start inside the same ±30
        // minute (1,800,000 ms) window could post a second reminder.
        boolean notifiedRecently = offset <= 3600000;

        if (Math.abs(notifyTime - curTime) <= 1800000L && !notifiedRecently) {
            SettingsPrefs prefs = SettingsPrefs.getInstance();
            // The index order here must match the branches below: 0 is CPU cooler, 1 is phone
            // boost and 2 is junk clean. Each reminder is on unless turned off.
            boolean[] mask = new boolean[]{
                    prefs.getBoolean("is_open_cpu_cooler_reminder", true),
                    prefs.getBoolean("is_open_phone_boost_reminder", true),
                    prefs.getBoolean("is_open_junk_clean_reminder", true)
            };

            ArrayList<Integer> okList = new ArrayList<>();
            for (int i = 0; i < mask.length; i++) {
                if (mask[i]) {
                    okList.add(i);
                }
            }

            if (okList.size() > 0) {
                int pos = pickRandom(okList);
                if (pos == 0) {
                    showCpuCoolNotification();
                } else if (pos == 1) {
                    showPhoneBoostNotification();
                } else {
                    showJunkCleanNotification();
                }
                // The timestamp is saved even when the chosen method posts nothing because its
                // feature ran recently, so no reminder follows for at least an hour.
                SettingsPrefs.getInstance().putLong("last_notification_time", System.currentTimeMillis());

            }
        }


        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    public void showCpuCoolNotification() {
        if (!CardManager.wasRecentlyRun("last_cool_down_time")) {
            TemperatureReader temperatureReader = TemperatureReader.getInstance();

            String title;
            // Fahrenheit is the default. The title is a format string matching the unit, and the
            // content is the current reading, converted when Fahrenheit is chosen. 13 is the
            // notification id.
            boolean fahrenheit = SettingsPrefs.getInstance().getBoolean("is_fahrenheit", true);
            if (fahrenheit) {
                title = getResources().getString(R.string.str_fahrenheit_format);
            } else {
                title = getResources().getString(R.string.str_celsius_format);
            }

            NotificationUtils.showSomeFunctionNotification(this,
                    13,
                    String.valueOf(fahrenheit ? temperatureReader.toFahrenheit(temperatureReader.getTemperature()) : temperatureReader.getTemperature()),
                    title,
                    R.layout.noti_cpu_cool
            );
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void showPhoneBoostNotification() {
        if (!CardManager.wasRecentlyRun("last_phone_boost_time")) {
            new AsyncTask<Object, Integer, Long>() {
                @Override
                protected Long doInBackground(Object... objects) {
                    // This runs on a pool thread, because measuring running memory should not
                    // block the main thread. The result is handed to onPostExecute.
                    return ProcessManager.getInstance().getRunningMemorySize(AlarmService.this);
                }

                @Override
                protected void onPostExecute(Long aLong) {
                    super.onPostExecute(aLong);
                    float mem = aLong;
                    float total = SystemInfo.getTotalMemory();
                    String content = SizeFormat.formatSize((long) mem);
                    // The percentage is truncated to an integer. For example, 1.5 GB used of 4 GB
                    // gives 37.
                    String title = String.valueOf((int) ((mem / total) * 100));
                    NotificationUtils.showSomeFunctionNotification(AlarmService.this, 12, content, title, R.layout.noti_phone_boost);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void showJunkCleanNotification() {
        if (!CardManager.wasRecentlyRun("last_clean_junk")) {
            new AsyncTask<Void, Long, Long>() {

                @Override
                protected Long doInBackground(Void... voids) {
                    // The junk total is the running memory plus all scanned app caches, in bytes.
                    return ProcessManager.getInstance().getRunningMemorySize(AlarmService.this) +
                            new AppCacheCleaner().scanAllCaches();
                }

                @Override
                protected void onPostExecute(Long bytes) {
                    // A zero total means there is nothing to report, so no notification is posted.
                    if (bytes != 0) {
                        NotificationUtils.showSomeFunctionNotification(AlarmService.this, 14,
                                SizeFormat.formatSize(bytes), null, R.layout.noti_junk_clean);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
