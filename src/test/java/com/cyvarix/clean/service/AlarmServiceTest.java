/*
 * Robolectric tests that run AlarmService the way the hourly alarm does and check which reminder
 * notification it posts. Each test starts the app, sets the JVM default time zone so the local
 * clock lands inside or outside the reminder window, and starts the service with the intent saved
 * in the scheduled alarm. It then reads the shadow NotificationManager and the
 * "last_notification_time" preference. The fake running app from setUp sizes the boost and junk
 * texts, and the time zone is global state that tearDown restores.
 */
package com.cyvarix.clean.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvarix.clean.function.clean.CleanActivity;
import com.cyvarix.clean.function.cpu.CPUCoolActivity;
import com.cyvarix.clean.function.phoneboost.PhoneBoostActivity;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.clean.host.ShadowRunningApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    /**
     * REMINDERS and NOTICES are parallel: the preference key at index i goes with notification id
     * NOTICES[i], so the phone boost key pairs with id 12, which the skip test checks.
     */
    private static final String[] REMINDERS = {"is_open_cpu_cooler_reminder", "is_open_phone_boost_reminder",
            "is_open_junk_clean_reminder"};
    private static final int[] NOTICES = {13, 12, 14};

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // The 50000 is in KB, as the expected texts show with 50000 * 1024 bytes; it sets both the
        // boost text and part of the junk total.
        ShadowRunningApps.run("com.example.game", 2002, 50000);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // clockAt changes the default zone for the whole JVM, so without this the shifted zone
        // would carry into later tests.
        TimeZone.setDefault(zone);
    }

    @Test
    public void theHourlyAlarmAtTwentyToElevenPostsOneReminder() {
        HostStandIns.startApp();
        clockInsideTheReminderWindow();

        runAlarm();

        // All three ids are counted because any one may be posted, but a single alarm run must
        // post exactly one.
        int posted = 0;
        for (int id : NOTICES) {
            posted += shadowOf(notifications).getNotification(id) != null ? 1 : 0;
        }
        assertEquals(1, posted);
        // The run records when it posted, which is what the one-hour gap in the window test relies
        // on.
        assertTrue(SettingsPrefs.getInstance().getLong("last_notification_time", 0L) > 0L);
    }

    @Test
    public void eachReminderIsPostedOnlyWhenItAloneIsOn() throws Exception {
        // A 1 MiB file in the game's external cache makes the junk text expect the app's 50000 KB
        // plus 1024 * 1024 bytes.
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.game/cache");
        cache.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(cache, "blob"), "rw")) {
            file.setLength(1024 * 1024);
        }
        HostStandIns.startApp();
        clockInsideTheReminderWindow();
        SettingsPrefs prefs = SettingsPrefs.getInstance();
        // Regexes, so dots and the ℉ line are escaped; the CPU text accepts any temperature with
        // one decimal, and the ".*" prefix allows other text from the joined layout before it.
        String[] texts = {"CPU temperature is \\d+\\.\\d℉\\. Tap to cool it down\\.",
                "Running apps use " + SizeFormat.formatSize(50000 * 1024L) + ", \\d+% of memory\\. Tap to boost\\.",
                SizeFormat.formatSize(50000 * 1024L + 1024 * 1024) + " of junk found\\. Tap to clean it\\."};
        Class<?>[] screens = {CPUCoolActivity.class, PhoneBoostActivity.class, CleanActivity.class};

        // For each kind only that reminder is on; resetting the last time to 0 and cancelling
        // earlier notices keeps the one-hour gap and leftovers from hiding the result.
        for (int kind = 0; kind < 3; kind++) {
            for (int i = 0; i < 3; i++) {
                prefs.putBoolean(REMINDERS[i], i == kind);
            }
            prefs.putLong("last_notification_time", 0L);
            notifications.cancelAll();
            runAlarm();

            for (int i = 0; i < 3; i++) {
                // The reminder key is the failure message, naming which single reminder was on.
                assertEquals(REMINDERS[kind], i == kind, shadowOf(notifications).getNotification(NOTICES[i]) != null);
            }
            Notification notice = shadowOf(notifications).getNotification(NOTICES[kind]);
            String text = text(notice);
            assertTrue(text, text.matches(".*" + texts[kind]));
            // The tap target must open the screen that matches the reminder.
            assertEquals(screens[kind].getName(),
                    shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        // After the loop only REMINDERS[2] is on, so turning it off leaves all three off and the
        // run must post nothing.
        prefs.putBoolean(REMINDERS[2], false);
        prefs.putLong("last_notification_time", 0L);
        notifications.cancelAll();
        runAlarm();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void noReminderOutsideTheWindowOrWithinAnHourOfTheLast() {
        HostStandIns.startApp();
        SettingsPrefs prefs = SettingsPrefs.getInstance();
        notifications.cancelAll();

        // 14:00 is outside the window: nothing is posted and the time stays 0, so the stamp is
        // only written after the window check passes.
        clockAt(14, 0);
        runAlarm();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0L, prefs.getLong("last_notification_time", 0L));

        clockInsideTheReminderWindow();
        // 50 minutes since the last notice is under an hour, so even inside the window nothing
        // appears.
        prefs.putLong("last_notification_time", System.currentTimeMillis() - 50 * 60000L);
        runAlarm();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aReminderIsSkippedWhenItsFeatureRanWithinFiveMinutes() {
        HostStandIns.startApp();
        clockInsideTheReminderWindow();
        SettingsPrefs prefs = SettingsPrefs.getInstance();
        prefs.putBoolean(REMINDERS[0], false);
        prefs.putBoolean(REMINDERS[2], false);
        // Only phone boost is on, and its feature ran one minute ago; its notice 12 is skipped,
        // yet the run still stamps last_notification_time.
        prefs.putLong("last_phone_boost_time", System.currentTimeMillis() - 60000L);

        runAlarm();

        assertNull(shadowOf(notifications).getNotification(12));
        assertTrue(prefs.getLong("last_notification_time", 0L) > 0L);
    }

    /** Starts AlarmService as the alarm that start-up scheduled does, and waits for its work. */
    private void runAlarm() {
        // Uses the intent that start-up put in the next scheduled alarm, so the service sees the
        // same component and extras the real alarm would carry.
        Intent intent = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        // Always 20 rounds with no early exit: each advances the main looper 100 ms of fake time
        // and sleeps 50 ms of real time, about one second in all for background work to finish.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * 10:40, or 10:20 in the first quarter hour after midnight UTC: AlarmService compares times of
     * day in UTC, where 10:40 and 10:30 would then fall on either side of midnight.
     */
    private static void clockInsideTheReminderWindow() {
        // True when less than 15 minutes have passed since UTC midnight.
        boolean afterMidnightUtc = System.currentTimeMillis() % 86400000L < 15 * 60000L;
        clockAt(10, afterMidnightUtc ? 20 : 40);
    }

    /** Puts the device in a time zone where the local time is now hour:minute. */
    private static void clockAt(int hour, int minute) {
        // Target millis of day minus the current UTC millis of day, reduced modulo one day; at
        // 08:00 UTC for 10:40 that is 38,400,000 − 28,800,000 = +2h40, and at 20:00 UTC it is
        // −33,600,000, which Java's % keeps negative, so the zone is −9h20, which still gives
        // 10:40; the magnitude stays under 86,400,000, so the int cast fits.
        long offset = ((hour * 60L + minute) * 60000L - System.currentTimeMillis() % 86400000L) % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    /** The texts a notification's layout shows, joined. */
    static String text(Notification notification) {
        // Inflates the notification's RemoteViews under a throwaway FrameLayout so the text can be
        // read from real views.
        return texts(notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication())));
    }

    /**
     * Depth first: a TextView returns its own text and is not searched further, other leaf views
     * add nothing, and group children are joined in order with no separator.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
