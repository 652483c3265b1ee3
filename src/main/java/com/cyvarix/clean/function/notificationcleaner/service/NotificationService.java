/*
 * Listens to notifications posted on the device and captures the clearable ones from apps
 * AppFilter allows, saving each to NotificationCleanStore as a NotificationItem and cancelling it
 * from the status bar. It also keeps a pending count and a most-recent-first package list, loaded
 * from the store in onCreate, and mirrors them in the summary notification NotificationCleanHelper
 * draws under id 101. The UI changes that state through EventBus: AppRecord resets it, NameCount
 * subtracts a count and drops a package, and AppMarker subtracts one. Each capture also posts a
 * NameHolder carrying the package name.
 */
package com.cyvarix.clean.function.notificationcleaner.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.cyvarix.clean.function.notificationcleaner.NotificationCleanHelper;
import com.cyvarix.core.notificationcleaner.NotificationCleanManager;
import com.cyvarix.core.notificationcleaner.manager.AppFilter;
import com.cyvarix.core.notificationcleaner.data.NotificationCleanStore;
import com.cyvarix.core.notificationcleaner.event.AppMarker;
import com.cyvarix.core.notificationcleaner.event.AppRecord;
import com.cyvarix.core.notificationcleaner.event.NameCount;
import com.cyvarix.core.notificationcleaner.event.NameHolder;
import com.cyvarix.core.notificationcleaner.bean.NotificationItem;
import com.cyvarix.core.prefs.SettingsPrefs;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("OverrideAbstract")
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {
    private NotificationCleanStore notificationStore;
    private NotificationCleanManager cleaner;
    private AppFilter appFilter;

    /**
     * The front of the list is the package captured most recently; only the first five appear as
     * icons.
     */
    private List<String> pendingPackages;
    /**
     * Number of captured notifications not yet handled, shown as text in the summary notification.
     */
    private int pendingCount;

    @SuppressLint("NewApi")
    private void cancelStatusBarNotification(StatusBarNotification sbn) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelNotification(sbn.getKey());
        } else {
            cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here and unregistering in onDestroy bound the period in which the three
        // @Subscribe handlers receive events on the main thread.
        EventBus.getDefault().register(this);

        appFilter = AppFilter.getInstance();
        notificationStore = NotificationCleanStore.getInstance();
        cleaner = NotificationCleanManager.getInstance();
        // If the store returns null, every capture and handler skips the count bookkeeping, so the
        // summary notification never appears.
        pendingPackages = notificationStore.getPendingPackages();
        pendingCount = notificationStore.getNotificationCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppRecord isRecord) {
        if (pendingPackages != null) {
            pendingCount = 0;
            pendingPackages.clear();
            NotificationCleanHelper.cancelNotification(this, 101);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NameCount nameCount) {
        if (pendingPackages != null) {
            String name = nameCount.name;
            int count = nameCount.count;

            // Example: with pendingCount 5 and count 2 the count becomes 3, the package leaves the
            // list and the summary is redrawn; with count 5 it reaches 0 and the summary is
            // cancelled.
            pendingCount -= count;

            if (pendingCount == 0) {
                pendingPackages.clear();
                NotificationCleanHelper.cancelNotification(this, 101);
            } else {
                if (pendingPackages.contains(name)) pendingPackages.remove(name);
                NotificationCleanHelper.showNotification(this, pendingPackages, pendingCount);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppMarker entry) {
        if (pendingPackages != null) {
            // One item handled: a count of 1 drops to 0 and cancels the summary, while a count of
            // 4 drops to 3 and redraws it with the list unchanged.
            pendingCount--;

            if (pendingCount == 0) {
                pendingPackages.clear();
                NotificationCleanHelper.cancelNotification(this, 101);
            } else {
                NotificationCleanHelper.showNotification(this, pendingPackages, pendingCount);
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Proceeds when access is reported disabled, or when the is_open_notification_clean
        // preference is true, which is its default; the preference therefore stops capture only
        // when access is reported enabled.
        if ((!com.cyvarix.core.notificationcleaner.NotificationCleanManager.getInstance().isNotificationAccessEnabled(this))
                || SettingsPrefs.getInstance().getBoolean("is_open_notification_clean", true)) {
            // Notifications from the system UI package are never captured.
            if (!TextUtils.equals("com.android.systemui", sbn.getPackageName())) {
                int flag = sbn.getNotification().flags;

                // Ongoing and non-clearable notifications are left alone
                if ((flag & Notification.FLAG_ONGOING_EVENT) == 0 && (flag & Notification.FLAG_NO_CLEAR) == 0) {
                    // From API 24 group summaries are skipped, so only their child notifications
                    // are captured; earlier releases make no such check.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !cleaner.isGroupSummary(sbn.getNotification())) {
                        String pkg = sbn.getPackageName();

                        if (appFilter.isAllowed(pkg)) {
                            Bundle extras = sbn.getNotification().extras;

                            // Without extras nothing is saved or cancelled, and the notification
                            // stays visible.
                            if (extras != null) {
                                CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
                                CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
                                // Notification.when becomes the item's timestamp, which
                                // GroupAdapter later passes to removeItem.
                                long timestamp = sbn.getNotification().when;

                                NotificationItem item = new NotificationItem();
                                item.packageName = pkg;
                                item.timestamp = timestamp;
                                item.title = title == null ? cleaner.getAppName(this, pkg) : title.toString();
                                item.text = text == null ? "" : text.toString();

                                // Saved before cancelling, so the content is stored before it
                                // leaves the status bar.
                                notificationStore.saveItem(item);
                                cancelStatusBarNotification(sbn);

                                if (pendingPackages != null) {
                                    pendingCount++;
                                    String packageName = sbn.getPackageName();

                                    // Moves the package to the front: with [a, b, c] and a capture
                                    // from c the list becomes [c, a, b], and the count rises by
                                    // one.
                                    if (pendingPackages.contains(packageName)) {
                                        pendingPackages.remove(packageName);
                                        pendingPackages.add(0, packageName);
                                    } else {
                                        pendingPackages.add(0, packageName);
                                    }

                                    NotificationCleanHelper.showNotification(this, pendingPackages, pendingCount);
                                }

                                EventBus.getDefault().post(new NameHolder(pkg));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removals are not tracked; the count changes only through captures and the three event
     * handlers.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }
}
