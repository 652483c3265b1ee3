/*
 * A started, unbound, sticky service that keeps two listeners alive. A receiver handles power
 * broadcasts: it feeds BatteryTracker and posts charging notifications when the plug state
 * changes. A content observer on the downloads provider passes an id taken from each changed URI
 * to OfferProbe. Both are registered in onCreate and removed in onDestroy, which then starts the
 * service again.
 */
package com.cyvarix.clean.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.notification.NotificationUtils;
import com.cyvarix.core.battery.BatteryTracker;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.probe.OfferProbe;

import java.util.List;

public class CleanService extends Service {

    private static final Uri DOWNLOADS_URI = Uri.parse("content://downloads");
    private DownloadObserver downloadObserver;
    /**
     * The handler is bound to the looper of the thread that creates the service, which is the main
     * thread, so observer callbacks run there.
     */
    private Handler handler = new Handler(Looper.myLooper());

    public static Intent getStartIntent(Context context) {
        return new Intent(context, CleanService.class);
    }

    /**
     * Screen on and off broadcasts also arrive here, but they match no branch and are ignored.
     * Only battery and power actions update BatteryTracker.
     */
    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            BatteryTracker batteryTracker = BatteryTracker.getInstance();
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                batteryTracker.onBatteryChanged(intent);
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                batteryTracker.onBatteryChanged(intent);
                boolean charge = SettingsPrefs.getInstance().getBoolean("is_open_charging_left_reminder", true);
                // When connected, a notice is shown only if BatteryTracker has a non-zero
                // estimate. Ids 15 and 16 differ, so the connect and disconnect notices are
                // separate notifications.
                if (charge && batteryTracker.getRemainSeconds() != 0) {
                    NotificationUtils.showSomeFunctionNotification(context,
                            15,
                            batteryTracker.getRemainTimeDisplay(),
                            null,
                            R.layout.noti_charging_alert
                    );
                }
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                BatteryTracker.getInstance().onBatteryChanged(intent);

                boolean charge = SettingsPrefs.getInstance().getBoolean("is_open_charging_left_reminder", true);
                if (charge) {
                    NotificationUtils.showSomeFunctionNotification(context,
                            16,
                            batteryTracker.getRemainTimeText(),
                            null,
                            R.layout.noti_charging_alert
                    );
                }
            }
        }
    };

    private void registerPowerReceiver() {
        // 监听电量变化和屏幕关闭、打开的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once.
        registerReceiver(powerReceiver, intentFilter);
    }

    private void registerDownloadObserver() {
        if (downloadObserver != null) {
            // Passing true for descendants also reports changes to single download rows under the
            // root URI, not just the root.
            getContentResolver().registerContentObserver(DOWNLOADS_URI, true, downloadObserver);
        }
    }

    private void unregisterDownloadObserver() {
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    public CleanService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerPowerReceiver();
        // The observer is created before registering, because the register and unregister helpers
        // do nothing while it is null.
        downloadObserver = new DownloadObserver(handler);
        registerDownloadObserver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(powerReceiver);

        unregisterDownloadObserver();
        // 服务销毁后重新启动
        Intent intent = new Intent(this, CleanService.class);
        // Starting itself again right after cleanup keeps the listeners running after the system
        // destroys the service.
        startService(intent);
    }

    private class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            List<String> segments = uri.getPathSegments();
            if (segments == null || segments.size() <= 1) {
                return;
            }

            OfferProbe.getInstance().requestOffer(CleanService.this, segments.get(1));
        }
    }
}
