/*
 * Robolectric tests of the app wall. One follows the home menu's promo item into AppwallActivity,
 * waits for the campaign answer until the error view shows, and checks which tab is selected
 * before and after a click. The other checks that AppBannerView and AppItemView rows use their
 * latest bound campaign after recycle(). Both call HostStandIns.startApp() before building any
 * activity. Choreographer frames are paused, so the main looper is driven by hand through frame().
 */
package com.bralavo.ad.appwall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bralavo.ad.appwall.ui.view.AppBannerView;
import com.bralavo.ad.appwall.ui.view.AppItemView;
import com.bralavo.base.entity.Campaign;
import com.cyvarix.clean.R;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.clean.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppwallActivityTest {

    /** The home screen's endless animations pause the frames; they run as the clock moves on. */
    private static void frame() {
        // Moving the paused clock on runs every task and frame callback due within the next 100
        // ms; idle() alone would not move time, so paused frames would never run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The home menu shows the promo item on half of its builds; the menu is built again until it does. */
    private static View promoItem(Activity home) {
        // With only FIND_VIEWS_WITH_CONTENT_DESCRIPTION, a view matches when its content
        // description contains this label, ignoring case; shown text is not searched.
        String label = home.getString(R.string.main_menu_promo);
        // If each build shows the item half the time, all 40 tries miss with a chance of 2^-40.
        for (int i = 0; i < 40; i++) {
            frame();
            ArrayList<View> views = new ArrayList<>();
            home.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            // isShown() also needs every ancestor to be visible, so a matched item inside a hidden
            // menu does not count.
            if (!views.isEmpty() && views.get(0).isShown()) {
                return views.get(0);
            }
            // The rebuilt menu appears only after the next frame(), at the top of the loop.
            home.invalidateOptionsMenu();
        }
        throw new AssertionError("no promo item");
    }

    private View find(Activity activity, String name) {
        // getIdentifier returns 0 for a name with no such id.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void thePromoItemOpensTheWallWhichShowsItsErrorView() throws Exception {
        // Paused before any activity exists, so endless animations never take over the looper.
        ShadowChoreographer.setPaused(true);
        // Must come before the activity is built, because TestTheApplication holds back start-up
        // until this call.
        HostStandIns.startApp();
        // Built with the package's launch intent, just as the launcher would start it.
        Activity home = Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.cyvarix.clean")).setup().get();
        promoItem(home).performClick();
        // The click only records the start; the test builds the wall itself from the recorded
        // intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AppwallActivity.class.getName(), intent.getComponent().getClassName());

        AppwallActivity wall = Robolectric.buildActivity(AppwallActivity.class, intent).setup().get();
        // The campaign SDK answers on its worker thread.
        View error = null;
        // Up to 50 rounds of 20 ms real sleep plus 100 ms of looper time. The sleep gives the
        // worker thread time to answer, and frame() runs what it posts back. The loop stops once
        // the error view is shown.
        for (int i = 0; i < 50 && (error == null || !error.isShown()); i++) {
            Thread.sleep(20);
            frame();
            error = find(wall, "bralavo_appwall_rlNetwokr_error");
        }
        // If the error view never appeared, error is still null here and the test fails.
        assertTrue(error.isShown());
        assertEquals(View.GONE, find(wall, "bralavo_appwall_loadingView").getVisibility());
        // The first tab is the one selected when the wall opens.
        assertTrue(find(wall, "bralavo_appwall_tvText1").isSelected());

        find(wall, "bralavo_appwall_tvText2").performClick();
        // Runs the work the click posted before the selection is read.
        frame();
        assertTrue(find(wall, "bralavo_appwall_tvText2").isSelected());
    }

    private static Campaign campaign(String packageName) {
        // An anonymous subclass fixes getImageSize; the setters below fill the rest.
        Campaign campaign = new Campaign() {
            public String getImageSize() { return "1200x628"; }
        };
        campaign.setTitle("1");
        campaign.setPackageName(packageName);
        return campaign;
    }

    /** A recycled row may be bound again; a click then opens the store page of its new campaign. */
    @Test
    public void aRecycledRowBoundAgainOpensItsNewCampaign() {
        HostStandIns.startApp();
        // A bare Activity is enough here, because the rows only need a context.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppBannerView banner = new AppBannerView(host);
        // Each row is bound, recycled and bound again, so a click handler left over from the first
        // bind would open com.example.one.
        banner.setAd(campaign("com.example.one"), "wall", null, null, 0, 0);
        banner.recycle();
        banner.setAd(campaign("com.example.two"), "wall", null, null, 0, 0);
        AppItemView item = new AppItemView(host);
        item.setAd(campaign("com.example.one"), "wall", null, null, 1, 0);
        item.recycle();
        item.setAd(campaign("com.example.two"), "wall", null, null, 1, 0);

        // Both rows go through the same check. idle() runs the posted click work, and then the
        // next started intent must be the store page of com.example.two.
        for (View row : new View[]{banner, item}) {
            row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("market://details?id=com.example.two",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        }
    }
}
