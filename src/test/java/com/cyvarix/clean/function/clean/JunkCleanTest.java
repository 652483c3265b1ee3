/*
 * Runs the junk clean against apps and files placed on the Robolectric device beforehand, opening
 * CleanActivity from a shortcut, a card, a notification or a plain intent. Tests poll
 * JunkCleaner's state with waitFor, read the list by forcing a tall layout so every header and
 * child row is bound, and tap check boxes or headers before cleaning. Assertions then look at
 * which files remain, the button and result texts, SettingsPrefs timestamps and counters, and, for
 * running apps, the package handed to the activity manager. Two tests add a custom shadow or an
 * EventBus subscriber to check that a scan still finishes and raises no subscriber errors.
 */
package com.cyvarix.clean.function.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.card.CardManager;
import com.cyvarix.clean.function.notification.NotificationUtils;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.clean.host.ShadowRunningApps;
import com.cyvarix.clean.utils.ShortcutHelper;
import com.cyvarix.core.clean.JunkCleaner;
import com.cyvarix.core.prefs.SettingsPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The junk clean (CleanActivity) on files and apps put on the device first; JunkCleaner scans on
 * real background threads, so the tests wait for its state while running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    private static final int KB = 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * All junk paths in these tests are relative to the emulated external storage root.
     */
    private final File root = Environment.getExternalStorageDirectory();

    private File put(String path, int bytes) throws Exception {
        File file = new File(root, path);
        // Missing parent folders are created, so any nested junk path can be written in one call.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The content is all zeros; only the byte count matters to the scan sizes.
        out.write(new byte[bytes]);
        out.close();
        return file;
    }

    /** An installed app with its size stats; cacheSize < 0 leaves the host's own (zero) stats. */
    public static void addApp(String pkg, String label, long codeSize, long dataSize, long cacheSize, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.firstInstallTime = 1500000000000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        // FLAG_INSTALLED is always set; callers may add further flags.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | flags;
        if (cacheSize < 0) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            return;
        }
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = codeSize;
        stats.dataSize = dataSize;
        stats.cacheSize = cacheSize;
        // With explicit stats, the scan reads these code, data and cache sizes for the package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 3000 rounds of idling plus a 10 ms sleep give the background scan roughly 30
        // seconds, and the loop stops as soon as the condition holds.
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs main-thread work posted together with the state change, so the UI
        // matches it; if the condition never held, the assertion fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.call());
    }

    private Activity openAndScan(Intent intent) throws Exception {
        ActivityController<CleanActivity> controller = Robolectric.buildActivity(CleanActivity.class, intent).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return JunkCleaner.getInstance().isScanReady();
            }
        });
        return controller.get();
    }

    /** "name size" of every row, headers and children, as bound on a tall list. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // An 8000 px tall exact measure and layout makes the list create and bind every row at
        // once, so off-screen rows are read too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.clean_name);
            // Children without clean_name are skipped.
            if (name != null) {
                TextView size = (TextView) list.getChildAt(i).findViewById(R.id.clean_size);
                rows.add(name.getText() + " " + size.getText());
            }
        }
        return rows;
    }

    /** Taps the check box of the row named name (a header's or a child's). */
    private static void tapCheck(Activity activity, String name) {
        // Laying the list out first ensures the row to tap exists as a child view.
        rows(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.clean_name);
            if (text != null && text.getText().toString().equals(name)) {
                View check = row.findViewById(R.id.clean_check);
                (check != null ? check : row.findViewById(R.id.clean_state)).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The error lists every row found, to show what was there instead.
        throw new AssertionError(name + " not in " + rows(activity));
    }

    private static void tapHeader(Activity activity, String name) {
        rows(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.clean_name);
            if (text != null && text.getText().toString().equals(name)) {
                // Every row with that name is clicked, and a missing name passes silently, unlike
                // tapCheck.
                list.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clean(Activity activity) {
        activity.findViewById(R.id.btn_clean_button).performClick();
        // Four seconds of looper time let the cleaning animation run after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private Intent shortcutIntent() {
        ShortcutHelper.createShortcut(app, 0, false);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The shortcut request is the most recent broadcast; the intent it would launch is inside
        // EXTRA_SHORTCUT_INTENT.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        return (Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    @Test
    public void shortcutScansEveryCategoryAndCleansExactlyTheSelectedRows() throws Exception {
        // 16 KB here plus 4 KB in the nested thumbs folder give the Photo row its 20KB.
        File photoCache = put("Android/data/com.example.photo/cache/a.bin", 16 * KB).getParentFile();
        put("Android/data/com.example.photo/cache/thumbs/b.bin", 4 * KB);
        File shared = put("WhatsApp/.Shared/s.jpg", 10 * KB).getParentFile();
        File apk = put("Download/app.apk", 5 * KB);
        File residue = put("UCDownloads/x.bin", 4 * KB).getParentFile();
        File ads = put("GDTDOWNLOAD/ad.bin", 3 * KB).getParentFile();
        File music = put("Music/keep.mp3", 7 * KB);
        // A cache size of -1 leaves these apps without size stats, so their cache rows come from
        // the files alone.
        addApp("com.example.photo", "Photo", 0, 0, -1, 0);
        addApp("com.whatsapp", "WhatsApp", 0, 0, -1, 0);
        addApp("com.example.big", "Big", 1000, 2000, 300 * KB, 0);
        // Small's 1000-byte cache does not appear, and the 330KB header is just 300 + 20 + 10.
        addApp("com.example.small", "Small", 1000, 2000, 1000, 0);
        HostStandIns.startApp();

        Intent intent = shortcutIntent();
        assertEquals(CleanActivity.class.getName(), app.getPackageManager()
                .resolveActivity(new Intent(intent.getAction()).setPackage(app.getPackageName()), 0).activityInfo.name);
        Activity activity = openAndScan(intent);

        List<String> rows = rows(activity);
        // Rows alternate headers and children: 0 is cache, 1 to 3 its apps, 4 and 5 APK, 6 and 7
        // residual, 8 and 9 ads, 10 running apps.
        assertEquals(Arrays.asList("Cache junk 330KB", "APK files 5KB", "Residual files 4KB", "Ad junk 3KB",
                "Running apps 0KB"), Arrays.asList(rows.get(0), rows.get(4), rows.get(6), rows.get(8), rows.get(10)));
        // The cache children are sorted first, so their order within the group doesn't matter.
        assertEquals(Arrays.asList("Big 300KB", "Photo 20KB", "WhatsApp 10KB"), sorted(rows.subList(1, 4)));
        assertEquals(Arrays.asList("[Not installed]app 5KB", "UC Browser 4KB", "Tencent ad downloads 3KB"),
                Arrays.asList(rows.get(5), rows.get(7), rows.get(9)));
        assertEquals(11, rows.size());
        // 330 + 5 + 4 + 3 + 0 gives the 342KB total on the button.
        assertEquals("Clean 342KB", ((TextView) activity.findViewById(R.id.btn_clean_button)).getText().toString());

        tapCheck(activity, "[Not installed]app");
        tapCheck(activity, "Tencent ad downloads");
        // After the two taps the button is 3KB lower; the clean below removes the APK but keeps
        // the ad folder.
        assertEquals("Clean 339KB", ((TextView) activity.findViewById(R.id.btn_clean_button)).getText().toString());
        clean(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !apk.exists() && !residue.exists() && !photoCache.exists() && !shared.exists();
            }
        });

        assertTrue(ads.exists() && music.exists());
        // Only the cache folder is removed; the app's own data folder remains.
        assertTrue(new File(root, "Android/data/com.example.photo").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_cleaned).getVisibility());
        assertTrue(((RecyclerView) activity.findViewById(R.id.rv_card_container)).getAdapter().getItemCount() > 0);
        // The size and unit are separate views, joined here into one string.
        assertEquals("339KB cleaned", ((TextView) activity.findViewById(R.id.size)).getText() + ""
                + ((TextView) activity.findViewById(R.id.unit)).getText());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The junk-clean timestamp must have been written within the last minute.
        assertTrue(System.currentTimeMillis() - SettingsPrefs.getInstance().getLong("last_clean_junk", 0) < 60000);
    }

    @Test
    public void nothingSelectedShowsTheToastAndDeletesNothing() throws Exception {
        File cache = put("Android/data/com.example.photo/cache/a.bin", 16 * KB);
        addApp("com.example.photo", "Photo", 0, 0, -1, 0);
        HostStandIns.startApp();
        Activity host = Robolectric.setupActivity(Activity.class);
        CardManager.getInstance().openCard(host, 0, 0);
        // The intent the card started is reused to open the clean screen, so the card's extras
        // take part.
        Activity activity = openAndScan(shadowOf(host).getNextStartedActivity());

        // Unticking the cache header deselects its only content, leaving 0KB selected.
        tapCheck(activity, "Cache junk");
        assertEquals("Clean 0KB", ((TextView) activity.findViewById(R.id.btn_clean_button)).getText().toString());
        clean(activity);

        assertEquals("Select the junk to clean first", ShadowToast.getTextOfLatestToast());
        // The short sleep would give a wrongly started background delete time to remove the file
        // before the check.
        Thread.sleep(200);
        assertTrue(cache.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.sv_cleaned).getVisibility());
        // A refused clean must not stamp last_clean_junk.
        assertEquals(0L, SettingsPrefs.getInstance().getLong("last_clean_junk", 0));
    }

    @Test
    public void notificationStartCleansTheOtherRowsWhenNoCacheWasFound() throws Exception {
        File ads = put("GDTDOWNLOAD/ad.bin", 3 * KB).getParentFile();
        File apk = put("Download/app.apk", 5 * KB);
        HostStandIns.startApp();
        NotificationUtils.showSomeFunctionNotification(app, 14, "8.0KB", null, R.layout.noti_junk_clean);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content PendingIntent carries the saved intent that opens the screen.
        Intent intent = shadowOf(shadowOf(manager).getNotification(14).contentIntent).getSavedIntent();
        Activity activity = openAndScan(intent);
        // With no cache found, the cache and residual headers show 0KB and have no children.
        assertEquals(Arrays.asList("Cache junk 0KB", "APK files 5KB", "[Not installed]app 5KB", "Residual files 0KB",
                "Ad junk 3KB", "Tencent ad downloads 3KB", "Running apps 0KB"), rows(activity));

        clean(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ads.exists();
            }
        });
        // Cleaning from this notification removes the ad folder while the APK stays.
        assertTrue(apk.exists());
    }

    @Test
    public void theJunkDatabaseCountsFoldersByWhatIsInstalled() throws Exception {
        put("UCDownloads/x.bin", 4 * KB);
        put("WhatsApp/.Shared/s.jpg", 10 * KB);
        new File(root, "Android/data/com.example.photo/cache").mkdirs();
        // With UC Browser installed, its download folder isn't counted as residue.
        addApp("com.UCMobile.intl", "UC Browser", 0, 0, -1, 0);
        // The photo cache folder exists but is empty, so it adds nothing.
        addApp("com.example.photo", "Photo", 0, 0, -1, 0);
        HostStandIns.startApp();
        Activity activity = openAndScan(new Intent(app, CleanActivity.class));

        assertEquals(Arrays.asList("Cache junk 0KB", "APK files 0KB", "Residual files 0KB", "Ad junk 0KB",
                "Running apps 0KB"), rows(activity));
        // WhatsApp is not installed here, so its shared folder also adds nothing to the total.
        assertEquals(0L, JunkCleaner.getInstance().getTotalSize());
    }

    @Test
    public void thirdVisitMakesTheShortcutAndAnEmptyScanCleansAtOnce() throws Exception {
        HostStandIns.startApp();
        // Two earlier uses are stored, so this visit is the third.
        SettingsPrefs.getInstance().putInt("use_junk_clean_time", 2);
        Activity activity = openAndScan(new Intent(app, CleanActivity.class));

        // The first broadcast of the run is the shortcut request.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(CleanActivity.class.getName(), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
                .getComponent().getClassName());
        activity.findViewById(R.id.btn_clean_button).performClick();
        // No looper time passes after the click, so an empty scan shows the cleaned view at once.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_cleaned).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_result).getVisibility());
        assertTrue(SettingsPrefs.getInstance().getLong("last_clean_junk", 0) > 0);
    }

    @Test
    public void aCleanInTheLastFiveMinutesShowsTheResultWithoutScanning() throws Exception {
        put("Android/data/com.example.photo/cache/a.bin", 16 * KB);
        HostStandIns.startApp();
        // 240000 ms is four minutes, inside the five-minute window.
        SettingsPrefs.getInstance().putLong("last_clean_junk", System.currentTimeMillis() - 240000);
        Activity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        // The sleep gives a background scan time to have started, if one had been begun.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_cleaned).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_progress).getVisibility());
        assertEquals(0L, JunkCleaner.getInstance().getTotalSize());
        assertFalse(JunkCleaner.getInstance().isScanReady());
        // The usage counter stays 0, so a visit inside the window isn't counted.
        assertEquals(0, SettingsPrefs.getInstance().getInt("use_junk_clean_time", 0));
    }

    @Test
    public void runningAppsAreListedAndTheSelectedOnesStopped() throws Exception {
        addApp("com.example.run", "Runner", 0, 0, -1, 0);
        ActivityManager.RunningServiceInfo runner = new ActivityManager.RunningServiceInfo();
        runner.process = "com.example.run:sync";
        runner.pid = 4321;
        ActivityManager.RunningServiceInfo self = new ActivityManager.RunningServiceInfo();
        // The app's own process gets a service too; it must be left out of the list.
        self.process = app.getPackageName();
        self.pid = 99;
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(Arrays.asList(runner, self));
        // pssKb is keyed by pid: 2048 KB shows as 2MB for the runner, while the 4096 KB of pid 99
        // is absent from the header.
        ShadowRunningApps.pssKb.put(4321, 2048);
        ShadowRunningApps.pssKb.put(99, 4096);
        HostStandIns.startApp();
        Activity activity = openAndScan(new Intent(app, CleanActivity.class));

        // With no other junk, each empty header stands alone, so running apps is row 4.
        assertEquals("Running apps 2MB", rows(activity).get(4));
        // Tapping the header expands it, so the runner becomes row 5.
        tapHeader(activity, "Running apps");
        // The ":sync" process name is shown under the label of package com.example.run.
        assertEquals("Runner 2MB", rows(activity).get(5));
        clean(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The shadow records the last package passed for a background kill; the wait ends
                // once the runner's package arrives there.
                return "com.example.run".equals(shadowOf(manager).getBackgroundPackage());
            }
        });
    }

    private final List<Throwable> failures = new ArrayList<>();

    @Subscribe
    public void onFailure(SubscriberExceptionEvent event) {
        // EventBus posts a SubscriberExceptionEvent when a subscriber throws; collecting them lets
        // the test assert none happened.
        failures.add(event.throwable);
    }

    @Test
    @Config(qualifiers = "w320dp-h360dp")
    public void aScanEndingWhileTheLastRowsAreOffAShortScreenStopsTheShownSpinnersWithoutAnError() throws Exception {
        put("Download/app.apk", 5 * KB);
        HostStandIns.startApp();
        EventBus.getDefault().register(this);
        // visible() is held back so the list can be given a small size first.
        ActivityController<CleanActivity> controller = Robolectric.buildActivity(CleanActivity.class).create().start()
                .postCreate(null).resume();
        // The first frame comes before the scan's end and shows only the top rows.
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recyclerView);
        // A 120 px tall layout leaves later rows without views while the scan ends.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 120);
        controller.visible();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return JunkCleaner.getInstance().isScanReady();
            }
        });

        // An empty list means no subscriber threw during the scan.
        assertEquals(new ArrayList<Throwable>(), failures);
        // rows() lays the list out tall again, so the APK row can be read after the scan.
        assertEquals("APK files 5KB", rows(controller.get()).get(1));
    }

    /** The host's size query throws for one package, as a failed reflective call does. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class FailingSizeQuery extends ShadowApplicationPackageManager {
        @Implementation
        protected void getPackageSizeInfoAsUser(String pkg, int userId, Object observer) {
            // Only this package fails; every other query uses the normal shadow.
            if (pkg.equals("com.example.broken")) {
                throw new IllegalStateException("no size for " + pkg);
            }
            super.getPackageSizeInfoAsUser(pkg, userId, observer);
        }
    }

    @Test
    @Config(shadows = FailingSizeQuery.class)
    public void aFailedSizeQueryStillLetsTheScanFinish() throws Exception {
        addApp("com.example.big", "Big", 1000, 2000, 300 * KB, 0);
        addApp("com.example.broken", "Broken", 0, 0, -1, 0);
        HostStandIns.startApp();
        Activity activity = openAndScan(new Intent(app, CleanActivity.class));
        // The scan still completes, and Big's 300KB cache is the whole cache total.
        assertEquals("Cache junk 300KB", rows(activity).get(0));
    }

    private static List<String> sorted(List<String> list) {
        // Sorting a copy leaves the caller's list, which may be a subList view of rows, unchanged.
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }
}
