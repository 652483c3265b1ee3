/*
 * Exercises the CPU cooler screen opened through its shortcut action. The tests check the shown
 * temperature and unit, the drop after a cooling run, the background app it kills, and the
 * timestamps it stores. setUp pauses the choreographer and registers a running app before every
 * test. open() builds the activity, and idle() advances the main looper in 100 ms steps so timed
 * work progresses; the tests then read the screen's text views, its result intent and
 * SettingsPrefs.
 */
package com.cyvarix.clean.function.cpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.clean.host.ShadowRunningApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CPUCoolActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // While paused, the choreographer delivers frames only as idle() moves the looper clock.
        ShadowChoreographer.setPaused(true);
        // Registers com.example.game as running so the cooler has an app to kill; the full run
        // checks ShadowRunningApps.killed for it.
        ShadowRunningApps.run("com.example.game", 2002, 50000);
    }

    @Test
    public void shortcutCoolsInCelsiusAndShowsTheDrop() {
        HostStandIns.startApp();
        // Forces Celsius; the next test leaves this setting alone and expects Fahrenheit.
        SettingsPrefs.getInstance().putBoolean("is_fahrenheit", false);

        Activity activity = open().get();
        int before = shown(activity);
        // The starting value depends on the environment, so only a range is checked.
        assertTrue("host reading or fallback, 1..89 °C: " + before, before >= 1 && before <= 89);
        assertEquals("℃", text(activity, R.id.cooldown_temperature_unit));
        // 11 s of looper time covers the whole cooling run.
        idle(11000);

        String summary = text(activity, R.id.cooldown_summary);
        assertTrue(summary, summary.matches("Cooled by [123]℃"));
        // "Cooled by " is ten characters, so index 10 holds the single digit: "Cooled by 2℃" gives
        // a drop of 2, and the displayed value must then equal before minus 2.
        int drop = summary.charAt(10) - '0';
        assertEquals(before - drop, shown(activity));
        assertTrue(ShadowRunningApps.killed.contains("com.example.game"));
        assertTrue(SettingsPrefs.getInstance().getLong("last_cool_down_time", 0L) > 0L);
    }

    @Test
    public void leavingEarlyHandsTheCountdownBack() {
        HostStandIns.startApp();
        // A rating prompt is due today.
        SettingsPrefs.getInstance().putLong("start_up_time", System.currentTimeMillis() - 90000000L);

        // 90000000 ms is 25 hours before now, which is what makes the prompt due.
        ActivityController<CPUCoolActivity> controller = open();
        Activity activity = controller.get();
        int before = shown(activity);
        assertEquals("℉", text(activity, R.id.cooldown_temperature_unit));
        idle(3000);
        // Leaving after 3 s, partway through the run, sets a cancelled result that carries the
        // countdown state.
        activity.onBackPressed();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Round-tripping the result through a Parcel checks that CoolParaBean survives parceling.
        // The extras class loader must be set before getParcelableExtra can rebuild the bean.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(shadowOf(activity).getResultIntent(), 0);
        parcel.setDataPosition(0);
        Intent result = parcel.readParcelable(Intent.class.getClassLoader());
        result.setExtrasClassLoader(CoolParaBean.class.getClassLoader());
        CoolParaBean info = result.getParcelableExtra("cool_info");
        assertTrue(info.fahrenheit);
        // currentTemperature holds the value shown on open, and startTemperature holds the value
        // shown when leaving, partway down.
        assertEquals(before, info.currentTemperature);
        assertEquals(shown(activity), info.startTemperature);
        assertTrue(info.reducedTemperature >= 1 && info.reducedTemperature <= 3);
        assertTrue(info.fanAngle > 100 && info.fanAngle < 200);
        // An interrupted run records no cool-down time.
        assertEquals(0L, SettingsPrefs.getInstance().getLong("last_cool_down_time", 0L));

        // The screen closes mid-animation: no result shows and the prompt stays due.
        controller.destroy();
        // Idling after destroy runs any steps still posted; they must neither change the result
        // nor record a rating day.
        idle(1000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(0L, SettingsPrefs.getInstance().getLong("last_rate_us_day", 0L));
    }

    @Test
    public void withinFiveMinutesOfACoolDownTheResultShowsAtOnce() {
        HostStandIns.startApp();
        // 60000 ms is one minute ago, inside the five-minute window, so the cooling run is
        // skipped.
        SettingsPrefs.getInstance().putLong("last_cool_down_time", System.currentTimeMillis() - 60000);

        Activity activity = open().get();
        idle(1000);

        assertEquals(app.getString(R.string.cpu_already_cool), text(activity, R.id.cooldown_summary));
        assertTrue(ShadowRunningApps.killed.isEmpty());
        // Skipping also leaves the usage counter untouched.
        assertEquals(0, SettingsPrefs.getInstance().getInt("use_cpu_cooler_time", 0));
    }

    private ActivityController<CPUCoolActivity> open() {
        // Checks first that the manifest routes the shortcut action to CPUCoolActivity, then
        // builds the screen from that same intent.
        Intent intent = new Intent("android.intent.action.cool.shortcut");
        assertEquals(CPUCoolActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(CPUCoolActivity.class, intent).setup();
    }

    private static int shown(Activity activity) {
        return Integer.parseInt(text(activity, R.id.cooldown_temperature_value));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // Advances in 100 ms slices with a short real sleep between them, because looper idling
        // does not pass real time; work on other threads thus gets real time before the next
        // slice. A 3000 ms call makes 30 slices.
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
