/*
 * Walks from the privacy screen's permission entry to the app list, then to one permission group's
 * members, then to a single app's detail and its uninstall and settings buttons. A second test
 * leaves the app list before its background read finishes. Both set "last_clean_privacy" to now,
 * so the privacy screen opens straight to its result and the entry can be tapped at once. Each hop
 * reads the intent the previous activity started, asserts its target class and builds that
 * activity in open(). List rows are compared as text built by row(), which joins name, count and
 * "sensitive" when the badge is visible.
 */
package com.cyvarix.clean.function.privacy.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.privacy.PrivacyCleanActivity;
import com.cyvarix.clean.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppPermissionsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void privacyEntryListsAppsAndGroupsAndOpensTheirDetails() throws Exception {
        // Pausing the Choreographer here means frame work advances only through frame() and
        // idleFor calls.
        ShadowChoreographer.setPaused(true);
        // Maps requests three permissions with no SMS or call permission. Dialer requests
        // CALL_PHONE and Messenger requests READ_SMS and SEND_SMS. The expected badges follow
        // these choices.
        install("com.example.maps", "Maps", Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        install("com.example.dialer", "Dialer", Manifest.permission.CALL_PHONE);
        install("com.example.sms", "Messenger", Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        // commit() writes synchronously, so the timestamp is stored before the privacy screen
        // reads it.
        app.getSharedPreferences("settings", 0).edit()
                .putLong("last_clean_privacy", System.currentTimeMillis()).commit();
        HostStandIns.startApp();

        Activity privacy = Robolectric.buildActivity(PrivacyCleanActivity.class).setup().get();
        // Cleaned a moment ago: the screen shows its result at once, with the entry to the permissions.
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.scroll_result).getVisibility());
        privacy.findViewById(R.id.rl_permission_entry).performClick();
        Activity permissions = open(privacy, AppPermissionsActivity.class).get();

        RecyclerView apps = (RecyclerView) permissions.findViewById(R.id.rv_permission_apps);
        RecyclerView groups = (RecyclerView) permissions.findViewById(R.id.rv_permission_groups);
        // Both counts include position 0, which the assertions skip, so 4 means three apps and 7
        // means six groups. Each wait round is one frame plus 10 ms of real sleep, up to 300
        // rounds.
        for (int i = 0; i < 300 && (count(apps) < 4 || count(groups) < 7); i++) {
            frame();
            Thread.sleep(10);
        }
        // The expected order is Messenger, Dialer, Maps, which differs from install order, so the
        // list is sorted by the activity. Maps, with no badged permission, is listed last despite
        // having the most permissions.
        assertEquals("Messenger 2 sensitive", row(apps, 1, R.id.tv_name, R.id.tv_permission_app_count,
                R.id.iv_item_permission_app_badge));
        assertEquals("Dialer 1 sensitive", row(apps, 2, R.id.tv_name, R.id.tv_permission_app_count,
                R.id.iv_item_permission_app_badge));
        assertEquals("Maps 3", row(apps, 3, R.id.tv_name, R.id.tv_permission_app_count,
                R.id.iv_item_permission_app_badge));

        // Messages expects 1 although Messenger requests two SMS permissions, so group counts go
        // by app. Network expects 0 even though Maps requests INTERNET.
        String[] expected = {"Phone calls 1 sensitive", "Messages 1 sensitive", "Contacts 0", "Location 1",
                "Network 0", "Bluetooth 0"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], row(groups, i + 1, R.id.tv_title, R.id.tv_permission_group_count,
                    R.id.iv_item_permission_group_badge));
        }

        // Position 2 is the Messages group. Its detail screen must list only Messenger after
        // position 0, giving 2 items.
        at(groups, 2).performClick();
        Activity detail = open(permissions, PermissionDetailActivity.class).get();
        assertEquals("Apps that can send and read SMS",
                ((TextView) detail.findViewById(R.id.tv_permission_title)).getText().toString());
        RecyclerView members = (RecyclerView) detail.findViewById(R.id.rv_permission_detail);
        assertEquals(2, members.getAdapter().getItemCount());
        assertEquals("Messenger 2 sensitive", row(members, 1, R.id.tv_name, R.id.tv_permission_app_count,
                R.id.iv_item_permission_app_badge));

        at(members, 1).performClick();
        ActivityController<? extends Activity> detailController = open(detail, AppPermissionDetailActivity.class);
        Activity appDetail = detailController.get();
        // For Messenger, the two SMS lines and the call and data sections are visible. The
        // call-phone, call-log, contacts and location lines and the network section are gone.
        int[] shown = {R.id.tv_perm_send_sms, R.id.tv_perm_read_sms, R.id.ll_permission_call, R.id.ll_permission_data};
        int[] hidden = {R.id.tv_perm_call_phone, R.id.tv_perm_read_call_log, R.id.tv_perm_read_contacts,
                R.id.tv_perm_location, R.id.ll_permission_network};
        for (int id : shown) {
            assertEquals(View.VISIBLE, appDetail.findViewById(id).getVisibility());
        }
        for (int id : hidden) {
            assertEquals(View.GONE, appDetail.findViewById(id).getVisibility());
        }

        // Both buttons must address the shown app through a "package:" URI, one with ACTION_DELETE
        // and one with the application-details settings action.
        appDetail.findViewById(R.id.btn_uninstall).performClick();
        Intent uninstall = shadowOf(appDetail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.sms", uninstall.getDataString());
        appDetail.findViewById(R.id.btn_open_settings).performClick();
        Intent settings = shadowOf(appDetail).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.example.sms", settings.getDataString());

        // With the package removed, a pause/resume cycle must finish the detail screen, so the
        // app's presence is checked again on resume.
        shadowOf(app.getPackageManager()).removePackage("com.example.sms");
        detailController.pause().resume();
        assertTrue(appDetail.isFinishing());
    }

    @Test
    public void leavingWhileTheAppsAreStillReadDoesNotCrash() throws Exception {
        // Messenger alone is enough to start the background read this test interrupts.
        ShadowChoreographer.setPaused(true);
        install("com.example.sms", "Messenger", Manifest.permission.READ_SMS);
        app.getSharedPreferences("settings", 0).edit()
                .putLong("last_clean_privacy", System.currentTimeMillis()).commit();
        HostStandIns.startApp();
        // PausedExecutorService holds AsyncTask work until runAll(), so back, pause, stop and
        // destroy all happen before the installed apps are read.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Activity privacy = Robolectric.buildActivity(PrivacyCleanActivity.class).setup().get();
        privacy.findViewById(R.id.rl_permission_entry).performClick();
        ActivityController<? extends Activity> permissions = open(privacy, AppPermissionsActivity.class);

        // back before the installed apps are read
        permissions.get().onBackPressed();
        permissions.pause().stop().destroy();
        // The held work then completes against a destroyed activity, and frame() runs whatever it
        // posted. The test passes as long as nothing throws.
        background.runAll();
        frame();
    }

    /**
     * One frame after setup lets posted layout and adapter work run before the caller reads views.
     */
    private ActivityController<? extends Activity> open(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(expected, next).setup();
        frame();
        return controller;
    }

    /**
     * 16 ms is about one frame at 60 Hz.
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * Scrolling first makes RecyclerView bind the holder, and the frame lets that layout run.
     * Without it, findViewHolderForAdapterPosition returns null for off-screen rows.
     */
    private static View at(RecyclerView list, int position) {
        list.scrollToPosition(position);
        frame();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns 0 when the list view or its adapter is not there yet, so the wait loop keeps polling
     * instead of failing.
     */
    private static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row's name, count and, when its badge shows, "sensitive". */
    private static String row(RecyclerView list, int position, int name, int count, int badge) {
        View row = at(list, position);
        return ((TextView) row.findViewById(name)).getText() + " " + ((TextView) row.findViewById(count)).getText()
                + (row.findViewById(badge).getVisibility() == View.VISIBLE ? " sensitive" : "");
    }

    /**
     * nonLocalizedLabel supplies the name the rows show, such as "Messenger".
     */
    private void install(String pkg, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
