/*
 * Walks the notification cleaner through its screens: the home feature row, the intro that sends
 * the user to listener-access settings, the app list choosing whose notifications are captured,
 * and the clean screen opened from the summary notification (id 101). Fake Chat and Mail apps are
 * installed before each test, and notifications reach a bound NotificationService as the system
 * hands them over. With the Choreographer paused, nothing lays out or animates until pass or frame
 * advances the main looper's clock; waitFor polls a progress view while a background load
 * finishes.
 */
package com.cyvarix.clean.function.notificationcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.notificationcleaner.service.NotificationService;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.core.notificationcleaner.bean.NotificationAppBean;
import com.cyvarix.core.notificationcleaner.data.NotificationCleanStore;
import com.cyvarix.core.notificationcleaner.manager.AppFilter;
import com.cyvarix.core.prefs.SettingsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // With frames paused, layout and animation happen only when the looper clock is advanced,
        // which keeps every step deterministic; this is why the helpers call frame after each
        // scroll or click.
        ShadowChoreographer.setPaused(true);
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");
    }

    @Test
    public void withAccessOffTheHomeRowOpensTheIntroWhichLeadsThroughTheAccessSettingsToTheAppList() {
        HostStandIns.startApp();
        Activity home = launchHome();
        // Without listener access the row's subtitle reports the feature as disabled.
        assertEquals(app.getString(R.string.home_notification_disabled), homeRowSubtitle(home));
        Activity intro = follow(clickHomeRow(home));
        assertEquals(NotificationCleanerRecommendActivity.class, intro.getClass());

        intro.findViewById(R.id.btn_notification_next).performClick();
        // Next first opens the system's listener-access settings; the tips screen follows only
        // after a delay, so nothing else has started yet.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(intro).getNextStartedActivity().getAction());
        assertNull(shadowOf(intro).getNextStartedActivity());
        // After 520 ms on the clock the delayed launch of the tips screen has been made.
        pass(500);
        Intent forTips = shadowOf(intro).getNextStartedActivity();
        Activity tips = follow(forTips);
        assertEquals(NotificationTipsActivity.class, tips.getClass());
        ImageView icon = tips.findViewById(R.id.iv_notification_icon);
        // The tips icon reaches the switched-on picture only after its animation has run for two
        // seconds.
        pass(2000);
        assertEquals(R.drawable.notification_tips_switch_on, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Back from the settings (under request code 99) without access: the intro stays.
        tips.finish();
        shadowOf(intro).receiveResult(forTips, Activity.RESULT_CANCELED, null);
        // A cancelled result without access starts nothing, so the intro waits.
        assertNull(shadowOf(intro).getNextStartedActivity());
        grantAccess();
        // Clears earlier starts so the next assertion sees only the service started by this
        // result.
        shadowOf(intro).clearStartedServices();
        // The same cancelled result now leads on: the outcome depends on whether access is
        // granted, not on the result code.
        shadowOf(intro).receiveResult(forTips, Activity.RESULT_CANCELED, null);
        assertEquals(NotificationCleanerAppListActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // Returning with access also starts the listener service.
        assertEquals(NotificationService.class.getName(), shadowOf(intro).getNextStartedService().getComponent().getClassName());
        // With access on, Next skips the settings.
        intro.findViewById(R.id.btn_notification_next).performClick();
        assertEquals(NotificationCleanerAppListActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // No delayed tips launch follows this time.
        pass(500);
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void theAppListChoosesTheAppsWhoseNotificationsAreCapturedAndTurnsCleaningOff() {
        grantAccess();
        HostStandIns.startApp();
        Activity home = launchHome();
        Activity list = follow(clickHomeRow(home));
        assertEquals(NotificationCleanerAppListActivity.class, list.getClass());
        RecyclerView apps = list.findViewById(R.id.rv_notification_app_list);
        // Waits until the installed apps have loaded before reading rows.
        waitFor(list, R.id.pb_notification_app_list);
        assertEquals(View.GONE, list.findViewById(R.id.ll_notification_app_list_empty).getVisibility());
        assertTrue(list.findViewById(R.id.btn_cleaner_applist).isShown());

        View chat = row(apps, "Chat");
        // Ticking Chat allows its notifications to be captured, shows a toast naming the app and
        // checks its box, while Mail stays unallowed.
        chat.performClick();
        assertTrue(AppFilter.getInstance().isAllowed("com.example.chat"));
        assertFalse(AppFilter.getInstance().isAllowed("com.example.mail"));
        assertEquals("Chat " + app.getString(R.string.clean_manager_app_add_not_clean), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_check_box_black_24dp, checkBox(chat));
        chat.performClick();
        assertFalse(AppFilter.getInstance().isAllowed("com.example.chat"));
        // Unticking shows no toast, so the count stays at the one from ticking.
        assertEquals(1, ShadowToast.shownToastCount());
        // Mail is left ticked, which the reopened screen must show.
        row(apps, "Mail").performClick();

        View toggle = list.findViewById(R.id.ll_notification_app_list_swtich);
        ImageView switchIcon = list.findViewById(R.id.iv_cleaner_swtich);
        assertEquals(R.drawable.notification_switch_on, shadowOf(switchIcon.getDrawable()).getCreatedFromResId());
        // The switch turns cleaning off, saved under is_open_notification_clean and shown by the
        // off picture.
        toggle.performClick();
        assertFalse(SettingsPrefs.getInstance().getBoolean("is_open_notification_clean", true));
        assertEquals(R.drawable.notification_switch_off, shadowOf(switchIcon.getDrawable()).getCreatedFromResId());

        // Opened again, the screen shows what was saved.
        Activity again = Robolectric.buildActivity(NotificationCleanerAppListActivity.class).setup().get();
        waitFor(again, R.id.pb_notification_app_list);
        apps = again.findViewById(R.id.rv_notification_app_list);
        assertEquals(R.drawable.ic_check_box_outline_blank_black_24dp, checkBox(row(apps, "Chat")));
        assertEquals(R.drawable.ic_check_box_black_24dp, checkBox(row(apps, "Mail")));
        assertEquals(R.drawable.notification_switch_off,
                shadowOf(((ImageView) again.findViewById(R.id.iv_cleaner_swtich)).getDrawable()).getCreatedFromResId());
        // The button leads on to the clean screen.
        again.findViewById(R.id.btn_cleaner_applist).performClick();
        assertEquals(NotificationCleanActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCleanScreenDeletesAGroupAndCleansAllAndTheHomeCountAndSummaryFollow() {
        grantAccess();
        HostStandIns.startApp();
        allow("com.example.chat");
        allow("com.example.mail");
        Activity home = launchHome();
        // Bound with the listener interface intent, as the system binds a granted listener.
        NotificationService service = Robolectric.buildService(NotificationService.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind().get();
        post(service, "com.example.chat", 1);
        post(service, "com.example.chat", 2);
        post(service, "com.example.mail", 3);
        // Idling lets the home row pick up the new count of three.
        idle();
        assertEquals(String.format(app.getString(R.string.home_notification_count), 3), homeRowSubtitle(home));

        // The clean screen is opened through the summary's own content intent, which is kept to
        // reopen the screen later.
        Intent fromSummary = sendSummary();
        Activity clean = Robolectric.buildActivity(NotificationCleanActivity.class, fromSummary).setup().get();
        waitFor(clean, R.id.pb_notification_label);
        RecyclerView groups = clean.findViewById(R.id.rv_notification_group);
        // The group holding the newest notification comes first: Mail's, posted last with when 3,
        // leads.
        assertEquals(2, groups.getAdapter().getItemCount());
        assertEquals("Mail", groupName(groups, 0));
        assertEquals("Chat", groupName(groups, 1));

        // Deleting the Chat group drops its two notifications; the store, the home row and the
        // summary all fall to one.
        group(groups, 1).findViewById(R.id.iv_delete).performClick();
        frame();
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals("Mail", groupName(groups, 0));
        assertEquals(1, NotificationCleanStore.getInstance().getNotificationCount());
        assertEquals(String.format(app.getString(R.string.home_notification_count), 1), homeRowSubtitle(home));
        assertEquals(1, summaryCount());

        clean.finish();
        // Reopened with the same intent, the screen reloads from the store and still shows one
        // group.
        clean = Robolectric.buildActivity(NotificationCleanActivity.class, fromSummary).setup().get();
        waitFor(clean, R.id.pb_notification_label);
        groups = clean.findViewById(R.id.rv_notification_group);
        assertEquals(1, groups.getAdapter().getItemCount());
        // Clean all shows the result layer at once, but the list empties only after its animation,
        // hence the four seconds.
        clean.findViewById(R.id.btn_listIntro_clean_statance).performClick();
        assertEquals(View.VISIBLE, clean.findViewById(R.id.fl_clean_result_layer).getVisibility());
        pass(4000);
        assertEquals(0, groups.getAdapter().getItemCount());
        assertEquals(0, NotificationCleanStore.getInstance().getNotificationCount());
        assertEquals(View.VISIBLE, clean.findViewById(R.id.ll_notification_clean_bottom_ad).getVisibility());
        // With nothing left the summary is cancelled and the home row returns to its plain
        // description.
        assertNull(summary());
        assertEquals(app.getString(R.string.home_notification_desc), homeRowSubtitle(home));

        clean.finish();
        clean = Robolectric.buildActivity(NotificationCleanActivity.class, fromSummary).setup().get();
        waitFor(clean, R.id.pb_notification_label);
        // A third opening finds the store empty: the empty picture shows and the clean button is
        // gone.
        assertEquals(View.VISIBLE, clean.findViewById(R.id.iv_notification_clean_empty).getVisibility());
        assertEquals(View.GONE, clean.findViewById(R.id.btn_listIntro_clean_statance).getVisibility());
    }

    @Test
    public void aGroupShowsItsNewestThreeUntilMoreAndOpeningOneLaunchesItsApp() {
        NotificationService service = listening();
        // Chat gets ids 1 to 4 and 6 with Mail's 5 between, and each when equals its id, so Chat
        // holds the newest notification.
        for (int id = 1; id <= 4; id++) {
            post(service, "com.example.chat", id);
        }
        post(service, "com.example.mail", 5);
        post(service, "com.example.chat", 6);
        Activity clean = Robolectric.buildActivity(NotificationCleanActivity.class, sendSummary()).setup().get();
        waitFor(clean, R.id.pb_notification_label);
        RecyclerView groups = clean.findViewById(R.id.rv_notification_group);
        assertEquals("Chat", groupName(groups, 0));
        View chat = group(groups, 0);
        // Collapsed, a group shows only its newest three.
        assertEquals("title 6,title 4,title 3", titles(chat));
        chat.findViewById(R.id.rl_more).performClick();
        frame();
        // More expands the group to all five and hides itself.
        assertEquals("title 6,title 4,title 3,title 2,title 1", titles(chat));
        assertEquals(View.GONE, chat.findViewById(R.id.rl_more).getVisibility());

        // Opening title 4 launches Chat through its launcher activity and removes that
        // notification, leaving four in the group and five in all.
        detail(chat, 1).performClick();
        assertEquals("com.example.chat", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        frame();
        assertEquals("title 6,title 3,title 2,title 1", titles(chat));
        assertEquals(5, NotificationCleanStore.getInstance().getNotificationCount());
        assertEquals(5, summaryCount());

        assertEquals("Mail", groupName(groups, 1));
        // Opening Mail's only notification removes the whole group, and the summary then shows a
        // single app icon.
        detail(group(groups, 1), 0).performClick();
        idle();
        frame();
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals(4, NotificationCleanStore.getInstance().getNotificationCount());
        assertEquals(4, summaryCount());
        assertEquals(1, summaryIcons());
    }

    @Test
    public void aCollapsedGroupKeepsItsPreviewAndARowReusedForASmallGroupShowsNoMore() {
        NotificationService service = listening();
        // Mail gets id 1 and Chat ids 2 to 6, so Chat is the first group with five notifications.
        post(service, "com.example.mail", 1);
        for (int id = 2; id <= 6; id++) {
            post(service, "com.example.chat", id);
        }
        Activity clean = Robolectric.buildActivity(NotificationCleanActivity.class, sendSummary()).setup().get();
        waitFor(clean, R.id.pb_notification_label);
        RecyclerView groups = clean.findViewById(R.id.rv_notification_group);
        View chat = group(groups, 0);

        // Opening title 6 leaves four, so the collapsed group still shows three and keeps More.
        detail(chat, 0).performClick();
        frame();
        assertEquals("title 5,title 4,title 3", titles(chat));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_more).getVisibility());

        // Once Chat is deleted, Mail moves into the reused row; with one notification it must hide
        // the More that the row showed for Chat.
        chat.findViewById(R.id.iv_delete).performClick();
        frame();
        assertEquals("Mail", groupName(groups, 0));
        assertEquals(View.GONE, group(groups, 0).findViewById(R.id.rl_more).getVisibility());
    }

    /**
     * Registers a package with a label, a launcher activity matched by MAIN and LAUNCHER, and an
     * 8×8 icon, so the app list can show it and opening one of its notifications can launch it.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** Access granted and the two apps allowed, the service runs as the system starts it. */
    private NotificationService listening() {
        grantAccess();
        HostStandIns.startApp();
        allow("com.example.chat");
        allow("com.example.mail");
        return Robolectric.buildService(NotificationService.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind().get();
    }

    private void grantAccess() {
        // Listener access is read from the enabled_notification_listeners secure setting, which
        // holds flattened component names.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
    }

    /**
     * Marks the package enabled in AppFilter, so the service captures its notifications.
     */
    private static void allow(String pkg) {
        NotificationAppBean bean = new NotificationAppBean();
        bean.packageName = pkg;
        bean.enabled = true;
        AppFilter.getInstance().updateApp(bean);
    }

    private void post(NotificationService service, String pkg, int id) {
        // when is set to the id, so a larger id always means a newer notification.
        Notification notification = new NotificationCompat.Builder(app).setSmallIcon(R.mipmap.icon)
                .setContentTitle("title " + id).setContentText("text " + id).setWhen(id).build();
        shadowOf(service).addActiveNotification(pkg, id, notification);
        // The notification just added is taken to be the last active one, which the service then
        // receives as newly posted.
        StatusBarNotification[] active = service.getActiveNotifications();
        service.onNotificationPosted(active[active.length - 1]);
    }

    private Notification summary() {
        // Returns null once the summary has been cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
    }

    private int summaryCount() {
        View view = summary().contentView.apply(app, new FrameLayout(app));
        // Inflates the summary's RemoteViews and parses the pending count it shows; fails with an
        // exception if no summary is posted.
        return Integer.parseInt(((TextView) view.findViewById(R.id.tv_notifications_pending_count)).getText().toString());
    }

    private int summaryIcons() {
        View view = summary().contentView.apply(app, new FrameLayout(app));
        int shown = 0;
        for (int id : new int[]{R.id.iv_first_packageName, R.id.iv_second_packageName}) {
            // A slot counts as shown when its BitmapDrawable holds a bitmap; only the first two
            // slots are checked here.
            shown += ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap() != null ? 1 : 0;
        }
        return shown;
    }

    private Intent sendSummary() {
        try {
            // Fires the summary's content intent as a tap would; a cancelled pending intent fails
            // the test.
            summary().contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The returned intent lets the test rebuild the clean screen exactly as the tap opens it.
        assertEquals(NotificationCleanActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Activity launchHome() {
        // Starts the main screen with the package's launch intent, as a launcher would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(com.cyvarix.clean.main.MainActivity.class, launcher).setup().get();
    }

    private View homeRow(Activity home) {
        frame();
        RecyclerView features = home.findViewById(R.id.rcy_feature_list);
        // The user scrolls the feature panel down to the row.
        features.scrollToPosition(5);
        frame();
        // Adapter position 5 is the notification cleaner's row; its view holder is null until the
        // frame after the scroll has laid it out.
        return features.findViewHolderForAdapterPosition(5).itemView;
    }

    private String homeRowSubtitle(Activity home) {
        return ((TextView) homeRow(home).findViewById(R.id.feature_subtitle)).getText().toString();
    }

    private Intent clickHomeRow(Activity home) {
        homeRow(home).performClick();
        // The row starts its next screen for a result under request code 102.
        assertEquals(102, shadowOf(home).getNextStartedActivityForResult().requestCode);
        return shadowOf(home).getNextStartedActivity();
    }

    private static Activity follow(Intent intent) {
        try {
            // Builds, starts and resumes whichever activity the intent names, passing the intent
            // as its own.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen's background load, then lets a frame lay it out. */
    private static void waitFor(Activity activity, int progressId) {
        // Up to 300 rounds of idling plus a 10 ms real sleep, about three seconds, while the
        // progress view shows; the sleep lets the loading thread run. If it never hides, the loop
        // simply ends and later assertions fail.
        for (int i = 0; i < 300 && activity.findViewById(progressId).getVisibility() == View.VISIBLE; i++) {
            idle();
            sleep();
        }
        frame();
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the app label among laid-out rows only.
            if (name.equals(((TextView) row.findViewById(R.id.tv_app_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static int checkBox(View row) {
        // The resource the check box picture was created from tells ticked from unticked.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_check_box)).getDrawable()).getCreatedFromResId();
    }

    /** The group's row, scrolled to as the user does. */
    private static View group(RecyclerView groups, int position) {
        groups.scrollToPosition(position);
        frame();
        return groups.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String groupName(RecyclerView groups, int position) {
        return ((TextView) group(groups, position).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Lets the clock run frame by frame, as animations and layout need. */
    private static void pass(int millis) {
        // Runs one more 20 ms step than millis/20, so pass(500) runs 26 steps, 520 ms.
        for (int i = 0; i < millis / 20 + 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void frame() {
        // Four 20 ms steps, 80 ms, enough for one laid-out frame.
        pass(60);
    }

    private static View detail(View group, int position) {
        // position indexes the group's laid-out child rows, not its adapter.
        return ((RecyclerView) group.findViewById(R.id.rv_child)).getChildAt(position);
    }

    private static String titles(View group) {
        RecyclerView rows = group.findViewById(R.id.rv_child);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Joins the laid-out rows' titles with commas in screen order, which is newest first.
            titles.append(i == 0 ? "" : ",").append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText());
        }
        return titles.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            // Sleeps in real time, not on the looper clock, so a background thread can progress.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
