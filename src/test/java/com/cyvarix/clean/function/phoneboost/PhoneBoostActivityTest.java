/*
 * Drives the phone-boost screen through its shortcut intent under Robolectric, stepping the main
 * looper by hand, and checks what the screen shows and what it records in SettingsPrefs. Each test
 * seeds running apps with ShadowRunningApps.run and sets prefs, then calls
 * HostStandIns.startApp(), then opens the activity with open(). After that, time moves only
 * through idle() or waitForResult(). A nonzero "last_phone_boost_time" is the sign that a boost
 * finished, and waitForResult polls for it. The three cases are a full boost, a launch inside five
 * minutes of a recorded boost, and a boost that is paused, stopped and then resumed.
 */
package com.cyvarix.clean.function.phoneboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.clean.host.ShadowRunningApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhoneBoostActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // With the Choreographer paused, frame callbacks such as animation steps run only as
        // idle() advances the looper clock, so every stage waits for the test.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void shortcutBoostsTheRunningAppsAndShowsTheirMemory() throws Exception {
        ShadowRunningApps.run("com.example.mail", 2001, 30000);
        ShadowRunningApps.run("com.example.game", 2002, 50000);
        // a running system app: not shown, but the boost stops it too
        ShadowRunningApps.run("com.android.gallery", 2003, 20000);
        // The gallery package gets FLAG_SYSTEM and is reinstalled. The assertions expect it to be
        // killed but left out of the shown total and count.
        PackageInfo gallery = app.getPackageManager().getPackageInfo("com.android.gallery", 0);
        gallery.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(gallery);
        HostStandIns.startApp();

        Activity activity = open().get();
        waitForResult(activity);

        // The expected size is 30000 + 50000 = 80000 from the two non-system apps, multiplied by
        // 1024 before formatting. The gallery's 20000 is not included.
        assertEquals(SizeFormat.formatSize(80000 * 1024L), text(activity, R.id.tv_bg_num));
        assertEquals("2", text(activity, R.id.tv_boost_count));
        assertTrue(ShadowRunningApps.killed.containsAll(Arrays.asList("com.example.mail", "com.example.game",
                "com.android.gallery")));
        assertTrue(SettingsPrefs.getInstance().getLong("last_phone_boost_time", 0L) > 0L);
    }

    @Test
    public void withinFiveMinutesOfABoostTheResultShowsAtOnce() {
        ShadowRunningApps.run("com.example.game", 2002, 50000);
        HostStandIns.startApp();
        // A boost recorded 60000 ms (one minute) ago falls inside the five-minute (300000 ms)
        // window.
        SettingsPrefs.getInstance().putLong("last_phone_boost_time", System.currentTimeMillis() - 60000);

        Activity activity = open().get();
        idle(1000);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_result).getVisibility());
        assertEquals(app.getString(R.string.acc_low_neiunt_suiji), text(activity, R.id.tv_content2));
        // On this path no app is killed and "use_phone_boost_time" stays at its default of 0, so
        // the shortcut shows the old result without boosting again.
        assertTrue(ShadowRunningApps.killed.isEmpty());
        assertEquals(0, SettingsPrefs.getInstance().getInt("use_phone_boost_time", 0));
    }

    @Test
    public void aBoostLeftAndResumedIsStillRecorded() {
        ShadowRunningApps.run("com.example.game", 2002, 50000);
        HostStandIns.startApp();
        // A rating prompt is due today; the running apps are read before the spin ends.
        SettingsPrefs.getInstance().putLong("start_up_time", System.currentTimeMillis() - 90000000L);
        // AsyncTasks run inline on the posting thread, so the app scan completes inside setup/idle
        // instead of racing the spin animation.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        ActivityController<PhoneBoostActivity> controller = open();
        idle(1000);
        // The activity is paused and stopped partway through its stages. Five seconds of looper
        // time must then neither reveal the result nor write "last_rate_us_day".
        controller.pause().stop();
        // While the screen is away, no later stage runs.
        idle(5000);
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.layout_result).getVisibility());
        assertEquals(0L, SettingsPrefs.getInstance().getLong("last_rate_us_day", 0L));
        // Restart, start and resume bring the same instance back, and waitForResult requires the
        // boost to complete and be recorded after the return.
        controller.restart().start().resume();
        waitForResult(controller.get());

        // Only the game is running here, so the total is 50000 × 1024.
        assertEquals(SizeFormat.formatSize(50000 * 1024L), text(controller.get(), R.id.tv_bg_num));
        assertTrue(SettingsPrefs.getInstance().getLong("last_phone_boost_time", 0L) > 0L);
    }

    /**
     * Asserts that the manifest resolves the shortcut action to PhoneBoostActivity, so a changed
     * intent filter fails here, before the activity is built. setup() runs create through resume.
     */
    private ActivityController<PhoneBoostActivity> open() {
        Intent intent = new Intent("android.intent.action.speed.shortcut");
        assertEquals(PhoneBoostActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(PhoneBoostActivity.class, intent).setup();
    }

    /**
     * Polls in 100 ms steps up to 300 times (30 s of looper time) until the boost timestamp is
     * set. It then idles 3 s more so the result stage can finish. If the timestamp is never set,
     * it falls through and the caller's assertions fail.
     */
    private static void waitForResult(Activity activity) {
        for (int i = 0; i < 300 && SettingsPrefs.getInstance().getLong("last_phone_boost_time", 0L) == 0L; i++) {
            idle(100);
        }
        idle(3000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper in 100 ms steps, with a 5 ms real sleep between steps so background
     * threads get wall-clock time to post their results. A millis under 100 still runs one step,
     * and idle(1000) runs ten. An interrupt is rethrown unchecked so callers need not declare it.
     */
    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
