/*
 * Checks the subscription and remove-ads flows from the home screen. Every test starts with
 * "is_pro" set to true, as if left there by an earlier run. With no store purchase, startup is
 * expected to clear pro, and tapping each plan row must complete nothing. With a pro_one_year
 * subscription added to BillingClient, resuming the remove-ads screen must open the thank-you
 * screen, finish and set pro. A first start backdated past two days makes returning from the
 * battery screen offer a dialog whose button opens remove-ads.
 */
package com.cyvarix.clean.function.removeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cyvarix.clean.R;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.clean.main.MainActivity;
import com.cyvarix.core.prefs.SettingsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {

    /**
     * The one-month, three-month and one-year plan rows, tapped in this order.
     */
    private static final int[] ROWS = {R.id.rl_pro_one_month, R.id.rl_pro_three_month, R.id.rl_pro_one_year};

    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsPrefs prefs;
    private MainActivity home;

    @Before
    public void startHomeAsAProUserOfAnEarlierRun() {
        ShadowChoreographer.setPaused(true);
        HostStandIns.startApp();
        prefs = SettingsPrefs.getInstance();
        prefs.putBoolean("have_showed_recommend_video", true);
        // Setting pro before the home screen is built lets the tests see whether startup clears
        // it.
        prefs.putBoolean("is_pro", true);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @Test
    public void withoutAStorePurchaseNoSubscriptionCompletesAndProIsCleared() {
        // The default of true means this passes only if startup actually wrote false.
        assertFalse(prefs.getBoolean("is_pro", true));
        assertEquals(View.GONE, home.findViewById(R.id.iv_pro).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_pro).getVisibility());

        ActivityController<RemoveAdsActivity> removeAds = open();
        for (int row : ROWS) {
            removeAds.get().findViewById(row).performClick();
            settle();
        }
        // After all three taps and a pause/resume cycle, nothing may be started and pro must stay
        // false.
        removeAds.pause().resume();
        settle();
        assertNull(shadowOf(removeAds.get()).getNextStartedActivity());
        assertFalse(prefs.getBoolean("is_pro", true));
    }

    @Test
    public void aCompletedPurchaseOpensTheThankYouScreenAndMakesThePro() throws Exception {
        ActivityController<RemoveAdsActivity> removeAds = open();
        removeAds.get().findViewById(R.id.rl_pro_one_year).performClick();
        // The purchase is added after the tap, so it can be picked up only when the screen
        // resumes.
        BillingClient.addPurchase(BillingClient.SkuType.SUBS, new Purchase("{\"productId\":\"pro_one_year\"}", ""));
        removeAds.pause().resume();
        settle();
        Intent next = shadowOf(removeAds.get()).getNextStartedActivity();
        assertEquals(SubSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(removeAds.get().isFinishing());
        // The default of false means pro must have been written true.
        assertTrue(prefs.getBoolean("is_pro", false));
        // The thank-you screen must not be exported, so it can only be opened from inside the app.
        assertFalse(app.getPackageManager().resolveActivity(next, 0).activityInfo.exported);
    }

    @Test
    public void onTheSecondDayTheHomeScreenOffersRemovingAds() {
        // 2 × 86400000 + 60000 puts first start two days and one minute in the past.
        prefs.putLong("start_up_time", System.currentTimeMillis() - 2 * 86400000L - 60000L);
        home.findViewById(R.id.ll_process_battery).performClick();
        // Result code 0 is RESULT_CANCELED, delivered as if the battery screen had returned.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 0, null);
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go_to_purchase).performClick();
        assertEquals(RemoveAdsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Tapping the dialog button is expected to store -1 under "last_show_remove_ads_day".
        assertEquals(-1L, prefs.getLong("last_show_remove_ads_day", 0L));
    }

    private ActivityController<RemoveAdsActivity> open() {
        home.findViewById(R.id.ll_remove_ads).performClick();
        ActivityController<RemoveAdsActivity> removeAds = Robolectric.buildActivity(RemoveAdsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        settle();
        return removeAds;
    }

    /**
     * Each call advances the main looper one second, running the posted work and frames that fall
     * due.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
