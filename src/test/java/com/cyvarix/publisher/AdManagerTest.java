/*
 * Drives AdManager placements in Robolectric against ad SDK classes whose static nextAd fields
 * preset what the next admob or facebook load returns; in these tests a network with no preset ad
 * answers no fill. Before each test the class subscribes to EventBus and records, per placement,
 * the networks that failed, in order, and the placements that loaded. Each test checks those lists
 * and the views an ad lands in. Placements are reached through real screens (junk clean, the home
 * shuffle overlay) or by calling showNativeAd, showBanner, loadAd and destroyAd on bare
 * containers, with the main looper idled so posted loads and callbacks run.
 */
package com.cyvarix.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.clean.CleanActivity;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.clean.main.MainActivity;
import com.cyvarix.clean.main.shuffle.ShuffleView;
import com.cyvarix.publisher.events.AdFailedEvent;
import com.cyvarix.publisher.events.AdLoadedEvent;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** The networks that answered no fill, in order, by placement; and the placements that loaded. */
    private final Map<String, List<String>> failed = new HashMap<>();
    private final List<String> loaded = new ArrayList<>();

    @Subscribe
    public void onFailed(AdFailedEvent event) {
        // The network that failed comes from the event's slot.
        failedOn(event.placementId).add(event.slot.network);
    }

    /**
     * Creates the list on first use, which also adds the placement to failed, so a test must check
     * failed.isEmpty() before any failedOn call.
     */
    private List<String> failedOn(String placementId) {
        if (!failed.containsKey(placementId)) {
            failed.put(placementId, new ArrayList<String>());
        }
        return failed.get(placementId);
    }

    @Subscribe
    public void onLoaded(AdLoadedEvent event) {
        loaded.add(event.placementId);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void dropUnusedAds() {
        // The nextAd fields are static, so a preset ad that one test never used would otherwise be
        // served in the next test.
        AdLoader.nextAd = null;
        com.facebook.ads.NativeAd.nextAd = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<CleanActivity> startJunkClean() {
        // The shortcut action opens the junk clean flow; setup brings the activity to resumed, and
        // idle runs the ad loads it posted.
        ActivityController<CleanActivity> controller = Robolectric.buildActivity(CleanActivity.class,
                new Intent("android.intent.action.clean.shortcut")).setup();
        idle();
        return controller;
    }

    private static Activity host() {
        // A bare resumed activity that serves as the context for ad containers outside any app
        // screen.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void junkCleanResultAsksEveryNetworkInOrderAndLeavesTheSlotEmpty() {
        HostStandIns.startApp();
        CleanActivity activity = startJunkClean().get();

        // With nothing preset, cache_result asks admob, facebook and baidu in turn, and all three
        // fail.
        assertEquals(Arrays.asList("admob", "facebook", "baidu"), failedOn("cache_result"));
        assertTrue(loaded.isEmpty());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ll_ad_layout)).getChildCount());
        // The cache_return interstitial loaded on start is never ready, so back just leaves.
        assertFalse(AdManager.getInstance().isAdReady("cache_return"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAdmobAdFillsTheJunkCleanSlotUntilTheScreenIsDestroyed() {
        HostStandIns.startApp();
        Drawable icon = new ColorDrawable(0xff00ff00);
        // Preset before the screen starts, so the screen's first admob load takes it and no
        // network fails.
        AdLoader.nextAd = admobAd(icon);
        ActivityController<CleanActivity> controller = startJunkClean();
        ViewGroup slot = controller.get().findViewById(R.id.ll_ad_layout);

        assertTrue(failed.isEmpty());
        assertEquals(Collections.singletonList("cache_result"), loaded);
        assertEquals("Title", ((TextView) slot.findViewById(Resources2.ViewIds.tv_native_title)).getText().toString());
        assertEquals("Body", ((TextView) slot.findViewById(Resources2.ViewIds.tv_native_body)).getText().toString());
        assertEquals("Install", ((TextView) slot.findViewById(Resources2.ViewIds.btn_native_call_to_action)).getText().toString());
        assertSame(icon, ((ImageView) slot.findViewById(Resources2.ViewIds.iv_native_icon)).getDrawable());

        controller.pause().stop().destroy();
        // Destroying the screen clears the slot it filled.
        assertEquals(0, slot.getChildCount());
    }

    /**
     * A fixed admob install ad: set texts, one drawable as both the icon and the only image, and a
     * fresh VideoController on each call.
     */
    private static NativeAppInstallAd admobAd(final Drawable drawable) {
        final NativeAd.Image image = new NativeAd.Image() {
            public Drawable getDrawable() { return drawable; }
        };
        return new NativeAppInstallAd() {
            public VideoController getVideoController() { return new VideoController(); }
            public CharSequence getHeadline() { return "Title"; }
            public CharSequence getCallToAction() { return "Install"; }
            public NativeAd.Image getIcon() { return image; }
            public List<NativeAd.Image> getImages() { return Collections.singletonList(image); }
            public CharSequence getBody() { return "Body"; }
        };
    }

    /** A kept native ad shows again on the next screen with its first look, after that config is gone. */
    @Test
    public void aKeptAdmobAdShowsAgainAfterItsFirstConfigIsCollected() {
        HostStandIns.startApp();
        NativeAppInstallAd ad = admobAd(new ColorDrawable(0xff00ff00));
        AdLoader.nextAd = ad;
        AdConfig config = new AdConfig(1);
        // The weak reference shows when the first config has been collected.
        WeakReference<AdConfig> firstConfig = new WeakReference<>(config);
        AdManager.getInstance().showNativeAd(new FrameLayout(host()), "cpu_result", config);
        idle();
        config = null;
        // System.gc is only a request, so it gets up to five tries, and the test goes on even if
        // the config survives.
        for (int i = 0; i < 5 && firstConfig.get() != null; i++) {
            System.gc();
        }

        FrameLayout container = new FrameLayout(host());
        // There is no idle before the assertion, so the kept ad must go into the new container
        // during showNativeAd itself.
        AdManager.getInstance().showNativeAd(container, "cpu_result", new AdConfig(1));
        assertEquals(ad.getHeadline(), ((TextView) container.findViewById(Resources2.ViewIds.tv_native_title)).getText());
    }

    /** An interstitial asked for a placement whose native ad is kept starts its own load. */
    @Test
    public void anInterstitialLoadsForAPlacementWhoseNativeAdIsKept() {
        HostStandIns.startApp();
        AdLoader.nextAd = admobAd(new ColorDrawable(0xff00ff00));
        AdManager.getInstance().showNativeAd(new FrameLayout(host()), "cpu_result", new AdConfig(1));
        // Preset after cpu_result has already asked admob, so admob's ad goes to cpu_result and
        // boost_result falls through to facebook.
        com.facebook.ads.NativeAd.nextAd = new com.facebook.ads.NativeAd(RuntimeEnvironment.getApplication(), "test");
        AdManager.getInstance().showNativeAd(new FrameLayout(host()), "boost_result", new AdConfig(1));
        idle();
        assertEquals(Arrays.asList("cpu_result", "boost_result"), loaded);

        // After idling, isAdReady stays false for both, so a kept native ad does not count as a
        // ready interstitial for its placement.
        AdManager.getInstance().loadAd(host(), "cpu_result");
        AdManager.getInstance().loadAd(host(), "boost_result");
        idle();
        assertFalse(AdManager.getInstance().isAdReady("cpu_result"));
        assertFalse(AdManager.getInstance().isAdReady("boost_result"));
    }

    @Test
    public void aFailedNetworkHandsOverToTheNextWhichFills() {
        HostStandIns.startApp();
        // Admob has no preset ad and fails first; the overridden facebook texts then show in the
        // container.
        com.facebook.ads.NativeAd.nextAd = new com.facebook.ads.NativeAd(RuntimeEnvironment.getApplication(), "test") {
            public String getAdTitle() { return "Fb title"; }
            public String getAdBody() { return "Fb body"; }
            public String getAdCallToAction() { return "Open"; }
        };
        FrameLayout container = new FrameLayout(host());
        AdManager.getInstance().showNativeAd(container, "cpu_result", new AdConfig(1));
        idle();

        assertEquals(Collections.singletonList("admob"), failedOn("cpu_result"));
        assertEquals(Collections.singletonList("cpu_result"), loaded);
        assertEquals("Fb title", ((TextView) container.findViewById(Resources2.ViewIds.tv_native_title)).getText().toString());
    }

    @Test
    public void aBannerAsksFacebookThenAdmob() {
        HostStandIns.startApp();
        FrameLayout container = new FrameLayout(host());
        AdManager.getInstance().showBanner(container, "app_banner");
        idle();

        // Banners try facebook before admob and stop there, with no baidu.
        assertEquals(Arrays.asList("facebook", "admob"), failedOn("app_banner"));
    }

    @Test
    public void releasingAPlacementStopsItsFallback() {
        HostStandIns.startApp();
        FrameLayout container = new FrameLayout(host());
        AdManager.getInstance().showNativeAd(container, "boost_result", new AdConfig(1));
        // Released before the looper runs: admob's no fill still arrives, but no later network is
        // asked.
        AdManager.getInstance().destroyAd("boost_result");
        idle();

        assertEquals(Collections.singletonList("admob"), failedOn("boost_result"));
    }

    /**
     * The shuffle overlay hosts its ad in the box its icons float in; the icons stay when no
     * network fills.
     */
    @Test
    public void theShuffleOverlayKeepsItsIconsWhenNoNetworkFills() {
        // Paused before the home screen is built, so its frames advance only when frame moves the
        // clock.
        ShadowChoreographer.setPaused(true);
        HostStandIns.startApp();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        menuItem(home, home.getString(R.string.main_menu_shuffle)).performClick();
        ViewGroup content = home.findViewById(android.R.id.content);
        // The overlay is the last view added to the content after the click.
        ShuffleView shuffle = (ShuffleView) content.getChildAt(content.getChildCount() - 1);
        // Twelve frames, 1.2 seconds of clock, let the overlay's ad request go through all three
        // networks.
        for (int i = 0; i < 12; i++) {
            frame();
        }

        assertEquals(Arrays.asList("admob", "facebook", "baidu"), failedOn("shuffle_native"));
        assertTrue(shuffle.getRootView().getChildCount() > 0);
    }

    /** The home screen's endless animations pause the frames; they run as the clock moves on. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Half of the home menu's builds show the shuffle item, the other half the promo item. */
    private static View menuItem(Activity home, String label) {
        // Up to 40 builds, 4 seconds of clock. With only the content-description flag,
        // findViewsWithText matches views whose description contains the label, ignoring case.
        for (int i = 0; i < 40; i++) {
            frame();
            ArrayList<View> views = new ArrayList<>();
            home.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            // isShown skips a view that is in the tree but hidden.
            if (!views.isEmpty() && views.get(0).isShown()) {
                return views.get(0);
            }
            // Rebuilds the menu so the next frame may draw the other of the shuffle and promo
            // items.
            home.invalidateOptionsMenu();
        }
        throw new AssertionError("no menu item " + label);
    }

    @Test
    public void aProUserIsAskedForNoAd() {
        // commit writes synchronously, so the pro flag is in place before the app starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putBoolean("is_pro", true).commit();
        HostStandIns.startApp();
        AdLoader.nextAd = admobAd(new ColorDrawable(0xff00ff00));
        startJunkClean();

        // The preset ad is still there, so no admob load was made; dropUnusedAds clears it
        // afterwards.
        assertNotNull(AdLoader.nextAd);
        assertTrue(failed.isEmpty());
        assertTrue(loaded.isEmpty());
    }
}
