package com.cyvarix.clean.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.dialog.UpdateDialog;
import com.cyvarix.clean.function.appmanager.AppManagerActivity;
import com.cyvarix.clean.function.battery.BatterySaveActivity;
import com.cyvarix.clean.function.bigfile.BigFileActivity;
import com.cyvarix.clean.function.clean.CleanActivity;
import com.cyvarix.clean.function.clean.reset.AppResetActivity;
import com.cyvarix.clean.function.cpu.CPUCoolActivity;
import com.cyvarix.clean.function.duplicatephotos.DuplicatePhotosActivity;
import com.cyvarix.clean.function.notificationcleaner.NotificationCleanerRecommendActivity;
import com.cyvarix.clean.function.phoneboost.PhoneBoostActivity;
import com.cyvarix.clean.function.privacy.PrivacyCleanActivity;
import com.cyvarix.clean.function.removeads.RemoveAdsActivity;
import com.cyvarix.clean.function.setting.SettingActivity;
import com.cyvarix.clean.function.storage.StorageActivity;
import com.cyvarix.clean.function.swipe.SwipeEnableActivity;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.clean.main.shuffle.ShuffleView;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.core.score.ScoreEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * It is volatile because the EventBus may deliver the event on another thread while waitFor
     * reads the field; it stays -1 until a score arrives.
     */
    private volatile int lastScore = -1;

    @Before
    public void pauseEndlessAnimations() {
        // With the choreographer paused, frame callbacks run only as the looper clock is moved on,
        // so endless animations cannot keep the main looper busy.
        ShadowChoreographer.setPaused(true);
    }

    @Subscribe
    public void onScore(ScoreEvent event) {
        lastScore = event.score;
    }

    @Test
    public void launcherShowsTheHealthScoreAndTheJunkOnStorage() throws Exception {
        // The junk is written before the app starts, so the first scan of external storage already
        // includes the 25 MiB.
        junk(25);
        HostStandIns.startApp();
        // The subscription is made after startUp and before the activity is built, so the first
        // ScoreEvent is caught.
        EventBus.getDefault().register(this);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The screen is ready once the size shows "25" and the video dialog is up.
        waitFor(() -> text(activity, R.id.tv_size).equals("25") && dialog() != null);

        assertEquals("MB", text(activity, R.id.tv_html_unit));
        assertEquals(String.valueOf(lastScore), text(activity, R.id.tv_percent));
        // A score below 95 shows the "can optimize" state; 95 or more shows the good state.
        assertEquals(app.getString(lastScore < 95 ? R.string.main_state_can_optimize : R.string.main_good_state),
                text(activity, R.id.tv_clean_cooling_des));
        // The tutorial video is recommended after the score, on the first visit only.
        dialog().findViewById(R.id.btn_watch).performClick();
        opens(activity, PlayVideoActivity.class);
        // A second visit must finish scoring and still show no video dialog; the five extra steps
        // give the dialog time to appear if it were going to.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitFor(() -> scored(again));
        settle(5);
        assertNull(dialog());
        assertEquals("25", text(again, R.id.tv_size));
    }

    @Test
    public void everyRowButtonAndDrawerItemOpensItsScreen() {
        MainActivity activity = home();
        // Each entry is either a view id or a view itself; the pro button is an action view from
        // the toolbar menu, so it is looked up ahead of time.
        Object[][] targets = {
                {R.id.rl_process_speedup, CleanActivity.class}, {R.id.ll_process_cpu, CPUCoolActivity.class},
                {R.id.ll_process_battery, BatterySaveActivity.class}, {R.id.ll_app_management, AppManagerActivity.class},
                {R.id.ll_big_files, BigFileActivity.class}, {R.id.ll_cpu, NotificationCleanerRecommendActivity.class},
                {R.id.ll_feedback, FeedbackActivity.class}, {R.id.ll_privacy_policy, AboutActivity.class},
                {R.id.ll_help_settings, SettingActivity.class}, {R.id.ll_remove_ads, RemoveAdsActivity.class},
                {R.id.iv_pro, RemoveAdsActivity.class}, {proButton(activity), RemoveAdsActivity.class}};
        for (Object[] target : targets) {
            View view = target[0] instanceof View ? (View) target[0] : activity.findViewById((Integer) target[0]);
            view.performClick();
            Intent next = opens(activity, (Class<?>) target[1]);
            if (target[1] == FeedbackActivity.class) {
                // The feedback screen is built as well, to check that it does not finish itself
                // straight away.
                assertFalse(Robolectric.buildActivity(FeedbackActivity.class, next).setup().get().isFinishing());
            }
        }
        Class<?>[] rows = {PhoneBoostActivity.class, StorageActivity.class, PrivacyCleanActivity.class,
                DuplicatePhotosActivity.class, BigFileActivity.class, NotificationCleanerRecommendActivity.class,
                SwipeEnableActivity.class};
        RecyclerView list = activity.findViewById(R.id.rcy_feature_list);
        for (int i = 0; i < rows.length; i++) {
            // A row has a view holder only once it is laid out, so the list scrolls and settles
            // before findViewHolderForAdapterPosition is called.
            list.scrollToPosition(i);
            settle(1);
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            opens(activity, rows[i]);
        }

        activity.findViewById(R.id.ll_rate).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Rating shares a chooser whose wrapped intent carries text ending in this app's store
        // link.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=" + app.getPackageName()));
        activity.findViewById(R.id.iv_boost_something).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("market://details?id=com.emoji.video.call.screen"));
    }

    @Test
    public void healthCheckOpensOnceFixesWhatTheScoreFoundAndShowsThreeCardsThatOpenTheirFeatures()
            throws Exception {
        // 25 MiB is written, which matches the size the check is expected to report as cleaned.
        File cache = junk(25);
        MainActivity home = home();
        waitFor(() -> scored(home));
        home.findViewById(R.id.iv_big_circle).performClick();
        settle(5);
        Intent check = shadowOf(home).getNextStartedActivity();
        assertEquals(MainCleanActivity.class.getName(), check.getComponent().getClassName());
        // Exactly one screen is started by the click.
        assertNull(shadowOf(home).getNextStartedActivity());

        MainCleanActivity activity = Robolectric.buildActivity(MainCleanActivity.class, check).setup().get();
        // 25L << 20 is 26,214,400 bytes, passed through SizeFormat just as the screen formats it.
        assertEquals(app.getString(R.string.caches, SizeFormat.formatSize(25L << 20)), text(activity, R.id.cache_count));
        assertFalse(cache.exists());
        RecyclerView cards = activity.findViewById(R.id.recycler_view);
        // The cards are still hidden after 8 s of clock time and must be visible by 14 s.
        settle(80);
        assertTrue(cards.getVisibility() != View.VISIBLE);
        settle(60);
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertTrue(SettingsPrefs.getInstance().getLong("last_main_clean", 0L) > 0L);
        // No rating is asked for on the day of the first run.
        assertNull(dialog());
        Class<?>[] features = {CleanActivity.class, BatterySaveActivity.class, PrivacyCleanActivity.class};
        // The cards are opened in order: junk clean, battery, then privacy.
        assertEquals(3, cards.getChildCount());
        for (int i = 0; i < 3; i++) {
            cards.getChildAt(i).findViewById(R.id.rl_card).performClick();
            opens(activity, features[i]);
        }

        // Within five minutes of a check the results show at once; on the next day they ask for a rating.
        SettingsPrefs.getInstance().putLong("start_up_time", System.currentTimeMillis() - 86400000L - 60000L);
        // The start-up time was set to one day and one minute earlier, so this second check falls
        // within five minutes of the first and on a later day.
        MainCleanActivity recent = Robolectric.buildActivity(MainCleanActivity.class, check).setup().get();
        settle(30);
        assertEquals(View.INVISIBLE, recent.findViewById(R.id.parent_layout).getVisibility());
        assertEquals(View.VISIBLE, recent.findViewById(R.id.recycler_view).getVisibility());
        assertNotNull(dialog().findViewById(R.id.rating_bar));
    }

    @Test
    public void aJunkCleanLeavingLittleSpaceOffersAppReset() {
        MainActivity activity = home();
        String storage = Environment.getExternalStorageDirectory().getPath();
        // Half of the 1<<20 blocks are free, so after the clean no reset dialog is offered.
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
        activity.findViewById(R.id.rl_process_speedup).performClick();
        ShadowActivity.IntentForResult clean = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, clean.requestCode);
        // receiveResult feeds request 100's result back to the activity, as the finished clean
        // screen would.
        shadowOf(activity).receiveResult(clean.intent, Activity.RESULT_OK, null);
        assertNull(dialog());

        // Only 1000 of 1<<20 blocks are free, so the same result now leads to the dialog.
        ShadowStatFs.registerStats(storage, 1 << 20, 1000, 1000);
        shadowOf(activity).receiveResult(clean.intent, Activity.RESULT_OK, null);
        dialog().findViewById(R.id.btn_free_up).performClick();
        opens(activity, AppResetActivity.class);
        assertNull(dialog());
    }

    @Test
    public void optionsMenuOffersShuffleOrTheAppWallToNonProUsers() {
        MainActivity activity = home();
        Set<Integer> seen = new HashSet<>();
        // The menu is rebuilt up to 40 times until both variants have appeared; each time, exactly
        // one of shuffle and promo must be visible.
        for (int i = 0; i < 40 && seen.size() < 2; i++) {
            activity.invalidateOptionsMenu();
            settle(1);
            Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
            boolean shuffle = menu.findItem(R.id.action_shuffle).isVisible();
            assertTrue(shuffle != menu.findItem(R.id.action_promo).isVisible());
            int id = shuffle ? R.id.action_shuffle : R.id.action_promo;
            // Each variant is clicked only the first time it is seen.
            if (seen.add(id)) {
                menu.findItem(id).getActionView().performClick();
                settle(3);
            }
        }
        assertEquals(2, seen.size());
        assertNotNull(SettingsPrefs.getInstance().getString("shuffle_date", null));
        assertEquals("com.bralavo.ad.appwall.ui.AppwallActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shuffleClosedAndReopenedSpawnsOneLoopAndDimsAgainAfterItsAutoHide() {
        MainActivity activity = home();
        View button = null;
        // Rebuilds the menu up to 40 times until the shuffle item is the one showing.
        for (int i = 0; i < 40 && button == null; i++) {
            activity.invalidateOptionsMenu();
            settle(1);
            Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
            button = menu.findItem(R.id.action_shuffle).isVisible() ? menu.findItem(R.id.action_shuffle).getActionView() : null;
        }
        button.performClick();
        settle(5);
        // Back closes the open shuffle before it is opened again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        button.performClick();
        settle(11);
        ShuffleView shuffle = (ShuffleView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        // The reopened shuffle's root holds 8 children, which shows that the close and reopen did
        // not spawn a second set.
        assertEquals(8, shuffle.getRootView().getChildCount());

        // Another 7.5 s of clock time lets the shuffle hide itself.
        settle(75);
        assertEquals(View.INVISIBLE, shuffle.getVisibility());
        button.performClick();
        // Opening it after the auto-hide must bring back the dim background, black with alpha
        // 0xcc.
        assertEquals(0xcc000000, ((ColorDrawable) shuffle.getBackground()).getColor());
    }

    @Test
    public void destroyingTheHomeScreenStopsTheArrowAndTheCircles() {
        HostStandIns.startApp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(1);
        controller.pause().stop().destroy();
        View arrow = controller.get().findViewById(R.id.iv_arrow);
        View circles = controller.get().findViewById(R.id.fl_round_shape);
        // The values are taken after destroy; 300 ms later they must be unchanged, which shows
        // both animations have stopped.
        float[] before = {arrow.getTranslationY(), circles.getRotation()};
        settle(3);
        assertEquals(before[0], arrow.getTranslationY(), 0);
        assertEquals(before[1], circles.getRotation(), 0);
    }

    @Test
    public void installPromptOffersAJunkClean() {
        HostStandIns.startApp();
        // The extras present the app itself as the package that was just installed.
        Intent intent = new Intent(app, MainActivity.class).putExtra("from", "install")
                .putExtra("packageName", app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Dialog prompt = dialog();
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString()
                .contains(app.getString(R.string.app_name)));
        ((android.support.v7.app.AlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(1);
        // The positive button starts the junk clean for result, with request code 100.
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /** An app's cache folder on external storage holding the given MiB. */
    static File junk(int mib) throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.game/cache");
        cache.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(cache, "data.bin"), "rw")) {
            // setLength sets the size without writing data; for example, 25 gives 25 << 20 =
            // 26,214,400 bytes. The cast to long comes before the shift so that large counts do
            // not overflow int.
            file.setLength((long) mib << 20);
        }
        return cache;
    }

    @Test
    public void updateDialogShowsTheLogAndRemembersTheVersionTurnedDown() {
        MainActivity activity = home();
        // The "\\n" in the source is a backslash followed by n, and the dialog must turn it into a
        // real line break.
        new UpdateDialog(activity, "- fixed\\n- faster", "com.example.next", 44).show();
        assertEquals("- fixed\n- faster", ((TextView) dialog().findViewById(R.id.tv_message)).getText().toString());
        dialog().findViewById(R.id.btn_update).performClick();
        assertEquals("market://details?id=com.example.next", shadowOf(activity).getNextStartedActivity().getDataString());
        // Choosing update does not store the version.
        assertEquals(0, SettingsPrefs.getInstance().getInt("last_firebase_version_code", 0));
        new UpdateDialog(activity, "", "com.example.next", 44).show();
        dialog().findViewById(R.id.tv_update_cancel).performClick();
        // Choosing cancel stores 44 as the version turned down.
        assertEquals(44, SettingsPrefs.getInstance().getInt("last_firebase_version_code", 0));
    }

    private MainActivity home() {
        HostStandIns.startApp();
        // The video tutorial is marked as already shown, so its dialog does not cover the home
        // screen.
        SettingsPrefs.getInstance().putBoolean("have_showed_recommend_video", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(10);
        return activity;
    }

    private static View proButton(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_pro).getActionView();
    }

    /** The started screen is the one expected, and the manifest has it. */
    static Intent opens(Activity from, Class<?> expected) {
        // Takes the next started activity off the shadow's record, so each call checks a different
        // start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertNotNull(from.getPackageManager().resolveActivity(next, 0));
        return next;
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, and it counts only while it is showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The score has its final value: the state below it replaces the "health check" label. */
    private boolean scored(MainActivity activity) {
        // The check compares against the label text, so it relies on that string resource.
        return !text(activity, R.id.tv_clean_cooling_des).equals(app.getString(R.string.main_health_check));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Moves the clock on by steps of 100 ms, giving background threads time too. */
    static void settle(int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The 10 ms of real sleep gives background threads a chance to post their results
                // before the next step.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // Waits at most 1000 steps, which is 100 s of looper time; the final assertTrue fails the
        // test if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            settle(1);
        }
        assertTrue(condition.getAsBoolean());
    }
}
