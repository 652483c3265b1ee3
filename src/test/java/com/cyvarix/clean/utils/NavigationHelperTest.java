/*
 * Tests when NavigationHelper shows the rate-us and remove-ads dialogs. The day is set by
 * back-dating "start_up_time", each helper call runs on an AboutActivity, and a dialog counts as
 * shown only if it is new and showing after the looper idles. Once a day is enforced through the
 * "last_rate_us_day" and "last_show_remove_ads_day" preferences.
 */
package com.cyvarix.clean.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.clean.main.AboutActivity;
import com.cyvarix.core.prefs.SettingsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationHelperTest {

    private SettingsPrefs prefs;
    private Activity activity;

    @Before
    public void startApp() {
        HostStandIns.startApp();
        prefs = SettingsPrefs.getInstance();
        // The AboutActivity is only a host, set up so the dialogs have a window to attach to.
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void rateUsShowsOnDaysOneThreeFiveAndSevenOnceADayUntilAnswered() {
        StringBuilder shown = new StringBuilder();
        // Days 0 to 8 should show on 1, 3, 5 and 7 only; asking again on day 7 must show nothing,
        // and with the last day set to −1, day 1 must also stay silent, so the string ends "1357".
        for (int day = 0; day <= 8; day++) {
            shown.append(rateUsOnDay(day) ? day : "");
        }
        shown.append(rateUsOnDay(7) ? 7 : "");
        prefs.putLong("last_rate_us_day", -1L);
        shown.append(rateUsOnDay(1) ? 1 : "");
        assertEquals("1357", shown.toString());
    }

    @Test
    public void removeAdsShowsOnDaysTwoAndFourOnceADayButNeverToPro() {
        StringBuilder shown = new StringBuilder();
        // Days 0 to 6 show on 2 and 4; a second day 4 is blocked, and with is_pro set day 2 stays
        // silent, giving "24".
        for (int day = 0; day <= 6; day++) {
            shown.append(removeAdsOnDay(day) ? day : "");
        }
        shown.append(removeAdsOnDay(4) ? 4 : "");
        prefs.putLong("last_show_remove_ads_day", 0L);
        prefs.putBoolean("is_pro", true);
        shown.append(removeAdsOnDay(2) ? 2 : "");
        assertEquals("24", shown.toString());
    }

    private boolean rateUsOnDay(int day) {
        setDay(day);
        // The latest dialog is kept beforehand so appeared() can tell a new dialog from one
        // already shown.
        Dialog before = ShadowDialog.getLatestDialog();
        NavigationHelper.showRateUsIfDue(activity);
        return appeared(before);
    }

    private boolean removeAdsOnDay(int day) {
        setDay(day);
        Dialog before = ShadowDialog.getLatestDialog();
        NavigationHelper.showRemoveAdsIfDue(activity);
        return appeared(before);
    }

    private void setDay(int day) {
        // Back-dates the start by whole days plus one more minute, so the elapsed time sits just
        // past the day boundary; day 3 means 3 × 86,400,000 + 60,000 ms ago.
        prefs.putLong("start_up_time", System.currentTimeMillis() - day * 86400000L - 60000L);
    }

    private static boolean appeared(Dialog before) {
        // 500 ms of looper time lets a posted or delayed show run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog after = ShadowDialog.getLatestDialog();
        return after != before && after.isShowing();
    }
}
