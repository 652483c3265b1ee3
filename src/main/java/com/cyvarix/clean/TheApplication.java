/*
 * Runs once per process start and brings up the app's singletons: settings first, since later
 * steps read them, then the process, battery, cleaning and duplicate-photo managers, then the ad
 * networks, the ad facade and the campaign SDK, and last the background service, the reminder
 * alarm and the ongoing notification. Moving a step earlier than something it depends on breaks
 * the order the later code relies on.
 */
package com.cyvarix.clean;

import android.app.Application;

import com.bralavo.core.SdkInitializer;
import com.cyvarix.clean.function.notification.NotificationUtils;
import com.cyvarix.clean.service.CleanService;
import com.cyvarix.clean.utils.ReminderScheduler;
import com.cyvarix.core.battery.BatteryPredictManager;
import com.cyvarix.core.battery.BatteryTracker;
import com.cyvarix.core.clean.JunkCleaner;
import com.cyvarix.core.clean.db.CleanDataManager;
import com.cyvarix.core.db.DuplicatePhotoDatabase;
import com.cyvarix.core.duplicate.DuplicatePhotoManager;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.process.ProcessManager;
import com.cyvarix.publisher.AdManager;
import com.cyvarix.publisher.AppConfig;
import com.cyvarix.publisher.admob.AdmobAdManager;
import com.cyvarix.publisher.ads.BaiduAdManager;
import com.cyvarix.publisher.facebook.FacebookAdManager;

/**
 * Starts what the screens and services expect to be running, in the order they need it.
 */
public class TheApplication extends Application {

    /**
     * Null until onCreate runs; set before anything else so later steps can use getInstance.
     */
    private static TheApplication instance;

    public static TheApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Must come first: getInstance and every later pref read depend on it.
        SettingsPrefs.init(this);
        SettingsPrefs prefs = SettingsPrefs.getInstance();
        // The rate-us and remove-ads prompts count their days from the first run.
        if (prefs.getLong("start_up_time", 0L) == 0L) {
            // Written only while the stored value is 0, so later launches keep the first-run time.
            prefs.putLong("start_up_time", System.currentTimeMillis());
        }

        ProcessManager.init(this);
        // BatteryTracker reads the capacity that BatteryPredictManager works out.
        BatteryPredictManager.initSingleton(this);
        BatteryTracker.create(this);
        // JunkCleaner must listen before the junk database posts its one "loaded" event.
        JunkCleaner.getInstance().register();
        CleanDataManager.init(this, getPackageName());
        DuplicatePhotoDatabase.init(this);
        DuplicatePhotoManager.init(this);

        // The ad networks before the ad facade, which asks them; the facade follows the saved pro
        // state until billing answers. Keys and ids are placeholders.
        AdmobAdManager.initialize(this, "YOUR_ADMOB_APP_ID");
        FacebookAdManager.init();
        AppConfig appConfig = new AppConfig();
        appConfig.duCallerKey = "YOUR_DUCALLER_KEY";
        BaiduAdManager.init(this, appConfig);
        // A missing "is_pro" value counts as not pro, so ads show until the stored state says
        // otherwise.
        AdManager.getInstance().setPro(prefs.getBoolean("is_pro", false));
        // The app wall opens only once the campaign SDK is set up.
        SdkInitializer.init(this, "YOUR_APPWALL_KEY", "YOUR_APPWALL_SALT");

        // The clean service is started on every process start.
        startService(CleanService.getStartIntent(this));
        ReminderScheduler.scheduleReminderAlarm(this);
        // The notification is shown unless the toggle was stored as false; absent counts as on.
        if (prefs.getBoolean("is_open_notification_toolbar_toggle", true)) {
            NotificationUtils.showFlagNoClearNotification(this);
        }
    }
}
