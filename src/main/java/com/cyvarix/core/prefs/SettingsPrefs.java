/*
 * Wraps one SharedPreferences file named "settings" with typed getters and setters; init creates
 * the shared instance, and every later getInstance returns it.
 */
package com.cyvarix.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store. init must run once, from the Application, before any getInstance.
 */
public class SettingsPrefs {

    private static SettingsPrefs instance;

    private final SharedPreferences prefs;

    private SettingsPrefs(Context context) {
        // MODE_PRIVATE keeps the file to this app's own user id.
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context outlives any screen, so the singleton holds no activity; a
        // second init replaces the instance with a new one over the same file.
        instance = new SettingsPrefs(context.getApplicationContext());
    }

    public static SettingsPrefs getInstance() {
        // Null until init has run.
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // Each put goes through apply: readers see the value at once while the disk write happens
        // in the background.
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
