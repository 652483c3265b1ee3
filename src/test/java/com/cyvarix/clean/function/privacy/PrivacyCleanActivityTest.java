/*
 * Goes from the app's launcher screen to the privacy-clean screen by tapping the third feature
 * row, then checks its counts, the wipe, the result summary and the orbit animation. The setup
 * inserts two visited history rows at HISTORY and puts one clip on the clipboard. It also installs
 * two apps, one requesting READ_SMS and one CAMERA. The launcher class is read from the package's
 * launch intent, so navigation follows the manifest rather than a hard-coded class. Once the rows
 * are filled in, the history rows with visits and the clipboard items are expected to be gone.
 */
package com.cyvarix.clean.function.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.core.browser.ClipboardCleaner;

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
public class PrivacyCleanActivityTest {

    /**
     * visit() inserts rows here and the check later queries this same URI with "visits > 0".
     */
    private static final Uri HISTORY = Uri.parse("content://browser/bookmarks");

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void homeRowCountsHistoryClipboardAndSensitiveAppsThenWipesThem() throws Exception {
        // Only the READ_SMS app should count toward "read messages or make calls". The CAMERA app
        // should not, hence the expected "1 apps".
        install("com.example.sms", Manifest.permission.READ_SMS);
        install("com.example.camera", Manifest.permission.CAMERA);
        HostStandIns.startApp();
        visit("Example Domain", "https://example.com/");
        visit("News", "https://news.example.org/");
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("note", "my secret"));

        // The launcher class is loaded by reflection from the launch intent's component, so the
        // test starts whichever activity the manifest marks as the entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> homeController = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Activity home = homeController.get();
        // One 100 ms idle lets the home feature list lay out, so a bound holder exists at position
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView features = (RecyclerView) home.findViewById(R.id.rcy_feature_list);
        features.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivacyCleanActivity.class.getName(), next.getComponent().getClassName());
        // Home is paused and stopped as it would be once the new screen covers it.
        homeController.pause().stop();
        ActivityController<PrivacyCleanActivity> controller = Robolectric.buildActivity(PrivacyCleanActivity.class, next).setup();
        PrivacyCleanActivity activity = controller.get();

        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.rv_privacy_items);
        // Waits up to 200 rounds, each 20 ms of looper time plus 20 ms of real sleep, for the
        // background count to fill the list. It then idles 100 ms more so the rows are bound
        // before they are read.
        for (int i = 0; i < 200 && rows.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Row order is clipboard, then browsing records, then messaging/call apps. Two history
        // rows give "2 browsing and search records".
        assertEquals("1 items in the clipboard", desc(rows, 0));
        assertEquals("2 browsing and search records", desc(rows, 1));
        assertEquals("1 apps can read messages or make calls", desc(rows, 2));

        // These checks run right after the rows appear, so the wipe must already have happened by
        // then. No row may still have visits, and the clipboard count must be 0.
        Cursor history = app.getContentResolver().query(HISTORY, null, "visits > 0", null, null);
        assertEquals(0, history.getCount());
        history.close();
        assertEquals(0, ClipboardCleaner.getClipboardItemCount(app));

        // Steps up to 400 frames of 16 ms (6.4 s of looper time) until the result scroll view
        // becomes visible.
        for (int i = 0; i < 400 && activity.findViewById(R.id.scroll_result).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_result).getVisibility());
        assertEquals("1 apps hold sensitive permissions. Tap to review them.",
                ((TextView) activity.findViewById(R.id.tv_privacy_summary)).getText().toString());

        // the galaxy's circles orbit while the screen is open and stop when it is closed
        View circle = activity.findViewById(R.id.iv_circle1);
        float x = circle.getX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With a delta of 0, any movement at all passes. After destroy, the same 500 ms must leave
        // X exactly unchanged.
        assertNotEquals(x, circle.getX(), 0f);
        controller.pause().stop().destroy();
        x = circle.getX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(x, circle.getX(), 0f);
    }

    /**
     * Reads the description of the holder bound at that position, so the row must already be laid
     * out.
     */
    private String desc(RecyclerView rows, int position) {
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tv_privacy_desc)).getText().toString();
    }

    /**
     * visits is 3 so the row matches the "visits > 0" query. The non-null insert result confirms
     * the provider accepted the row.
     */
    private void visit(String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("visits", 3);
        assertNotNull(app.getContentResolver().insert(HISTORY, values));
    }

    /**
     * Builds a minimal PackageInfo with the requested permissions, a source path and only
     * FLAG_INSTALLED (no FLAG_SYSTEM), and registers it with the shadow package manager.
     */
    private void install(String pkg, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
