/*
 * Robolectric tests of AppManagerActivity against packages added to the shadow package manager.
 * The first opens it from the home screen and checks the date and size tabs. It then runs the row
 * popup's details, open and uninstall actions, and checks that a removal broadcast drops the row.
 * The second checks a list that finishes loading before any layout frame has run. The helpers find
 * each tab's page by its left offset in the pager and read a row by scrolling to it and running
 * one frame.
 */
package com.cyvarix.clean.function.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    private static final long DAY = 24L * 3600 * 1000;
    /**
     * A fixed epoch time in milliseconds. Expected dates are formatted from it by day(), so the
     * checks do not depend on the machine's clock.
     */
    private static final long T0 = 1700000000000L;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeEntryListsUserAppsByUpdateAndSizeAndActsOnTheRowsPackage() throws Exception {
        ShadowChoreographer.setPaused(true);
        // The date tab orders by update time (Fresh T0+9 days, Mid T0+5, Old T0+1) but shows
        // install days, which is why the expected rows are Fresh T0+DAY, Mid T0+2·DAY, Old T0. 50L
        // << 20 is 52,428,800 bytes, shown as "50.0MB".
        install("com.example.old", "Old", T0, T0 + DAY, 50L << 20);
        install("com.example.fresh", "Fresh", T0 + DAY, T0 + 9 * DAY, 3L << 20);
        install("com.example.mid", "Mid", T0 + 2 * DAY, T0 + 5 * DAY, 700L << 20);
        // Only Fresh gets an activity with a launcher filter, so "open" has something to resolve
        // to.
        ComponentName main = new ComponentName("com.example.fresh", "com.example.fresh.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Runs after the installs, so start-up already sees these packages.
        HostStandIns.startApp();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Reaches the manager through the home screen's own entry rather than starting it
        // directly.
        home.get().findViewById(R.id.ll_app_management).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AppManagerActivity.class.getName(), next.getComponent().getClassName());
        // Home goes to stopped, as it would once the manager covers it.
        home.pause().stop();
        Activity activity = Robolectric.buildActivity(AppManagerActivity.class, next).setup().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tl_app_manager);
        // The tabs appear only after the background load posts back; this waits up to 300 rounds
        // of 16 ms looper time plus 10 ms of real sleep.
        for (int i = 0; i < 300 && tabs.getTabCount() < 2; i++) {
            frame();
            Thread.sleep(10);
        }
        RecyclerView byDate = list(activity, 0);
        // The app itself is a user app too; it has no update time and no known size, so it comes last.
        assertEquals(5, byDate.getAdapter().getItemCount());
        assertEquals("Fresh " + day(T0 + DAY), row(byDate, 1));
        assertEquals("Mid " + day(T0 + 2 * DAY), row(byDate, 2));
        assertEquals("Old " + day(T0), row(byDate, 3));

        tabs.getTabAt(1).select();
        frame();
        RecyclerView bySize = list(activity, 1);
        // Ordered by size, largest first: 700, 50, then 3 MB.
        assertEquals("Mid 700.0MB", row(bySize, 1));
        assertEquals("Old 50.0MB", row(bySize, 2));
        assertEquals("Fresh 3.0MB", row(bySize, 3));
        // Only the tail is checked: the app itself is last, with no known size, shown as "--".
        assertEquals(" --", row(bySize, 4).substring(row(bySize, 4).length() - 3));

        tabs.getTabAt(0).select();
        frame();
        // Position 1 of the date tab is Fresh, so every action below must target
        // com.example.fresh.
        View popup = popup(byDate, 1);
        popup.findViewById(R.id.ll_app_detail).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertEquals("Package: com.example.fresh",
                ((TextView) details.findViewById(R.id.tv_package)).getText().toString());

        popup.findViewById(R.id.ll_app_open).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Resolves to the launcher activity registered above.
        assertEquals(main, open.getComponent());

        popup.findViewById(R.id.ll_app_uninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.fresh", uninstall.getDataString());

        // The broadcast is sent by hand after the removal. Once it arrives the row must go: the
        // count drops from 5 to 4 and Mid moves up to position 1.
        shadowOf(app.getPackageManager()).removePackage("com.example.fresh");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.fresh")));
        frame();
        assertEquals(4, byDate.getAdapter().getItemCount());
        assertEquals("Mid " + day(T0 + 2 * DAY), row(byDate, 1));
    }

    @Test
    public void listThatLoadsBeforeTheFirstLayoutIsShown() throws Exception {
        ShadowChoreographer.setPaused(true);
        install("com.example.old", "Old", T0, T0 + DAY, 50L << 20);
        HostStandIns.startApp();
        Activity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        View progress = activity.findViewById(R.id.pb_app_manager);
        // No frame runs while the apps load, so the pages are built before the pager is laid out.
        for (int i = 0; i < 300 && progress.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The first frame after loading; the page must already hold the row.
        frame();
        assertEquals("Old " + day(T0), row(list(activity, 0), 1));
    }

    private static RecyclerView list(Activity activity, int tab) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.vp_app_manager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, so tab n starts at n times the pager width; with a width of
            // 480, tab 1 is the child at left 480. Returns null if that page is not built yet.
            if (pager.getChildAt(i).getLeft() == tab * pager.getWidth()) {
                return (RecyclerView) pager.getChildAt(i).findViewById(R.id.rv_manager_apps);
            }
        }
        return null;
    }

    private View popup(RecyclerView list, int position) {
        at(list, position).performClick();
        // The row click must have opened a popup, which is taken from the application shadow's
        // record.
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    private static View at(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The frame lays out the scrolled list; without it the holder could be null.
        frame();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String row(RecyclerView list, int position) {
        View row = at(list, position);
        // On the size tab, the date view shows the size, for example "Mid 700.0MB".
        return ((TextView) row.findViewById(R.id.tv_app_manager_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_app_manager_date)).getText();
    }

    private static String day(long time) {
        // Uses the JVM's default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    private static void frame() {
        // One 16 ms step, roughly one display frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private void install(String pkg, String label, long installed, long updated, long size) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.firstInstallTime = installed;
        info.lastUpdateTime = updated;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        // No FLAG_SYSTEM bit is set, and sourceDir gives each package an APK path.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(pkg);
        // codeSize is the size the size tab shows.
        stats.codeSize = size;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }
}
