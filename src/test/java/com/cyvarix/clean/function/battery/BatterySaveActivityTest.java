/*
 * Drives the battery-saving screen under Robolectric. Each test posts a battery state as a sticky
 * broadcast, starts the app host, opens BatterySaveActivity and then moves the main looper clock
 * forward in small steps. In the discharging cases, the system settings primed in setUp must end
 * up switched off. The shown gain must equal the sum of SaveItem amounts for the seconds of
 * battery left, and BatteryTracker's total must grow by that sum exactly once. In the charging
 * case, a zero result shows at once and the settings are left as they were.
 */
package com.cyvarix.clean.function.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.core.battery.BatteryTracker;
import com.cyvarix.core.battery.BatteryUtils;
import com.cyvarix.core.battery.SaveItem;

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
public class BatterySaveActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void setUp() {
        // With the choreographer paused, animation frames run only when the looper clock is
        // advanced, so idle() decides how far the screen has got.
        ShadowChoreographer.setPaused(true);
        // Every setting starts enabled, so the discharging tests can see each one switched off and
        // the charging test can see it untouched.
        Settings.System.putInt(resolver, "accelerometer_rotation", 1);
        Settings.System.putInt(resolver, "haptic_feedback_enabled", 1);
        // Starting at 60000 ms makes the later expectation of 30000 a visible reduction rather
        // than a value that was already there.
        Settings.System.putInt(resolver, "screen_off_timeout", 60000);
        ContentResolver.setMasterSyncAutomatically(true);
    }

    @Test
    public void savingsTurnTheSettingsOffAndCreditTheirTimeOnce() {
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        HostStandIns.startApp();
        // The total is read before the activity exists, so the later check can demand an exact
        // difference of the gain.
        int left = BatteryTracker.getInstance().getTotalSeconds();

        Activity activity = Robolectric.buildActivity(BatterySaveActivity.class).setup().get();
        // 5000 ms of looper time, in 100 ms steps, is enough for every saving row to finish and
        // the result layout to show.
        idle(5000);

        assertSettingsOff();
        // base 1, rotate 1, sync 2, timeout 2, haptics 2 and vibration 2 hundredths of the time left
        int gained = gained(left, 0, 1, 2, 4, 6, 7);
        assertEquals(BatteryUtils.formatSeconds(app, gained), text(activity, R.id.valueText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resultLayout).getVisibility());
        // The tracker must hold the starting total plus the gain and no more, so the time was
        // credited exactly once.
        assertEquals(left + gained, BatteryTracker.getInstance().getTotalSeconds());
    }

    @Test
    public void returningMidRunListsAndCreditsEachSavingOnce() {
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        HostStandIns.startApp();
        int left = BatteryTracker.getInstance().getTotalSeconds();

        ActivityController<BatterySaveActivity> controller =
                Robolectric.buildActivity(BatterySaveActivity.class).setup();
        // At 1200 ms the run is partway through, and the full pause, stop, restart, start, resume
        // cycle simulates leaving and coming back mid-run.
        idle(1200);
        controller.pause().stop().restart().start().resume();
        idle(5000);

        int gained = gained(left, 0, 1, 2, 4, 6, 7);
        assertEquals(BatteryUtils.formatSeconds(app, gained), text(controller.get(), R.id.valueText));
        // Had the resumed run re-added items or credited again, the total would exceed left +
        // gained.
        assertEquals(left + gained, BatteryTracker.getInstance().getTotalSeconds());
    }

    @Test
    public void theSavingUnderWayShowsItsProgressNotDone() {
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        HostStandIns.startApp();

        Activity activity = Robolectric.buildActivity(BatterySaveActivity.class).setup().get();
        // At 2000 ms the run is still going, so the first row is expected to be mid-saving.
        idle(2000);

        // getChildAt(0) is the first laid-out child of the list, which is the first saving row.
        View row = ((RecyclerView) activity.findViewById(R.id.itemList)).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.doneIcon).getVisibility());
    }

    @Test
    public void whileChargingTheResultShowsAtOnceWithNothingGained() {
        // While charging, the screen is expected to skip the savings entirely.
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        HostStandIns.startApp();

        Activity activity = Robolectric.buildActivity(BatterySaveActivity.class).setup().get();
        idle(1000);

        assertEquals(BatteryUtils.formatSeconds(app, 0), text(activity, R.id.valueText));
        // The 0 fallback would make a missing setting fail here, so these checks prove the stored
        // 1 survived.
        assertEquals(1, Settings.System.getInt(resolver, "accelerometer_rotation", 0));
        assertEquals(1, Settings.System.getInt(resolver, "haptic_feedback_enabled", 0));
    }

    private void battery(int status) {
        // The intent is sticky, so a later registration for ACTION_BATTERY_CHANGED receives this
        // level and status without a live broadcast.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Level 60 of scale 100 is a 60% charge, the same in every test.
        intent.putExtra(BatteryManager.EXTRA_LEVEL, 60);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        app.sendStickyBroadcast(intent);
    }

    private void assertSettingsOff() {
        assertEquals(0, Settings.System.getInt(resolver, "accelerometer_rotation", 1));
        assertEquals(0, Settings.System.getInt(resolver, "haptic_feedback_enabled", 1));
        // The timeout is expected to drop from the 60000 set in setUp to 30000.
        assertEquals(30000, Settings.System.getInt(resolver, "screen_off_timeout", 0));
        assertFalse(ContentResolver.getMasterSyncAutomatically());
    }

    /**
     * Each type is built from the same seconds-left value, so the expected gain follows whatever
     * BatteryTracker reported before the run. No types gives 0.
     */
    private static int gained(int left, int... types) {
        int sum = 0;
        for (int type : types) {
            sum += new SaveItem(type, left).amount;
        }
        return sum;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // The loop runs ceil(millis / 100) steps: 5000 gives 50 steps, and 1250 would give 13
        // steps, or 1300 ms. Work posted with a delay during one step runs in a later step instead
        // of all at one jump.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
