package com.cyvarix.clean;

import android.app.Application;

import com.cyvarix.core.battery.BatteryPredictManager;
import com.cyvarix.core.battery.BatteryTracker;
import com.cyvarix.core.clean.JunkCleaner;
import com.cyvarix.core.clean.db.CleanDataManager;
import com.cyvarix.core.db.DuplicatePhotoDatabase;
import com.cyvarix.core.duplicate.DuplicatePhotoManager;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.process.ProcessManager;

/**
 * Starts what the screens and services expect to be running, in the order they need it.
 */
public class TheApplication extends Application {

    private static TheApplication instance;

    public static TheApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        SettingsPrefs.init(this);
        SettingsPrefs prefs = SettingsPrefs.getInstance();
        // The rate-us and remove-ads prompts count their days from the first run.
        if (prefs.getLong("start_up_time", 0L) == 0L) {
            prefs.putLong("start_up_time", System.currentTimeMillis());
        }

        ProcessManager.init(this);
        // BatteryTracker reads the capacity that BatteryPredictManager works out.
        BatteryPredictManager.initSingleton(this);
        BatteryTracker.create(this);
        // JunkCleaner must listen before the junk database posts its one "loaded" event.
        JunkCleaner.getInstance().register2();
        CleanDataManager.init(this, getPackageName());
        DuplicatePhotoDatabase.init(this);
        DuplicatePhotoManager.init(this);
    }
}
