/*
 * Stores one boolean per package name in a private preferences file; NotificationCleanManager
 * reads it to mark apps, and updateApp writes the user's choice.
 */
package com.cyvarix.core.notificationcleaner.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvarix.clean.TheApplication;
import com.cyvarix.core.notificationcleaner.bean.NotificationAppBean;

/**
 * The apps whose notifications the cleaner captures, saved per package; an app is left alone until
 * it is added.
 */
public class AppFilter {

    private static AppFilter instance;

    private final SharedPreferences prefs;

    private AppFilter(Context context) {
        prefs = context.getSharedPreferences("notification_clean_apps", Context.MODE_PRIVATE);
    }

    public static synchronized AppFilter getInstance() {
        if (instance == null) {
            instance = new AppFilter(TheApplication.getInstance());
        }
        return instance;
    }

    public boolean isAllowed(String packageName) {
        // A package never saved reads false, so capture is opt-in per app.
        return prefs.getBoolean(packageName, false);
    }

    public void updateApp(NotificationAppBean app) {
        // apply updates the in-memory value at once and writes to disk in the background, so
        // isAllowed sees the change immediately.
        prefs.edit().putBoolean(app.packageName, app.enabled).apply();
    }
}
