/*
 * Joins the system's notification-listener access, the launchable apps with their capture flag
 * from AppFilter, and the rows in NotificationCleanStore. Screens ask whether access is granted,
 * send the user to Settings when it is not, list apps to toggle, and read back captured
 * notifications grouped by app. Labels and icons fall back to the package name and the default
 * icon, so removed apps still show.
 */
package com.cyvarix.core.notificationcleaner;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.cyvarix.core.notificationcleaner.bean.AppGroup;
import com.cyvarix.core.notificationcleaner.bean.NotificationAppBean;
import com.cyvarix.core.notificationcleaner.bean.NotificationItem;
import com.cyvarix.core.notificationcleaner.data.NotificationCleanStore;
import com.cyvarix.core.notificationcleaner.manager.AppFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Notification access, the apps the cleaner can capture, and the captured notifications grouped
 * per app.
 */
public class NotificationCleanManager {

    private static NotificationCleanManager instance;

    private NotificationCleanManager() {
    }

    public static synchronized NotificationCleanManager getInstance() {
        if (instance == null) {
            instance = new NotificationCleanManager();
        }
        return instance;
    }

    /**
     * True when the user has granted this app notification access in Settings.
     */
    public boolean isNotificationAccessEnabled(Context context) {
        // The enabled listener packages come from Settings; this app counts as granted only when
        // its own package is among them.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public void openNotificationAccessSettings(Activity activity) {
        // Opens the system screen listing notification listeners; the user grants access there,
        // and isNotificationAccessEnabled reflects it on the next check.
        activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * Never null: an app that is gone gets the default icon.
     */
    public Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    /**
     * The app's label, or the package name when the app is gone.
     */
    public String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public boolean isGroupSummary(Notification notification) {
        // Tests one bit of flags: a group's summary notification reports true whatever other flags
        // are set.
        return (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
    }

    /**
     * The stored notifications per app, the app captured last first, each group newest first.
     */
    public List<AppGroup> getNotificationGroups() {
        // LinkedHashMap keeps first-seen order, and the store lists rows newest first, so an app's
        // first sighting is its newest row: rows A3, B2, A1 give groups A then B, with A holding
        // A3 then A1.
        Map<String, AppGroup> groups = new LinkedHashMap<>();
        for (NotificationItem item : NotificationCleanStore.getInstance().getItems()) {
            AppGroup group = groups.get(item.packageName);
            if (group == null) {
                group = new AppGroup();
                group.name = item.packageName;
                groups.put(item.packageName, group);
            }
            group.items.add(item);
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * The launchable apps, by name, each marked with whether its notifications are captured.
     */
    public List<NotificationAppBean> getNotificationApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        AppFilter filter = AppFilter.getInstance();
        Map<String, NotificationAppBean> apps = new LinkedHashMap<>();
        // One app can have several launcher activities; containsKey keeps only its first, so each
        // package appears once.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!apps.containsKey(packageName)) {
                NotificationAppBean app = new NotificationAppBean();
                app.packageName = packageName;
                app.appName = getAppName(context, packageName);
                // AppFilter answers false for any package never saved, so new apps start
                // uncaptured.
                app.enabled = filter.isAllowed(packageName);
                apps.put(packageName, app);
            }
        }
        List<NotificationAppBean> list = new ArrayList<>(apps.values());
        Collections.sort(list, new Comparator<NotificationAppBean>() {
            @Override
            public int compare(NotificationAppBean o1, NotificationAppBean o2) {
                // appName is never null here, since getAppName falls back to the package name;
                // case is ignored, so "bank" comes before "Camera".
                return o1.appName.compareToIgnoreCase(o2.appName);
            }
        });
        return list;
    }
}
