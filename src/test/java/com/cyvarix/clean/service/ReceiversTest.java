/*
 * Tests the package and boot receivers. The package tests call each receiver directly through
 * broadcast(), which finds the single receiver the manifest declares for the intent, and check
 * which activity it starts. Install notices follow the "is_open_apk_install_reminder" preference,
 * removals marked as replacing are ignored, and boot must start CleanService.
 */
package com.cyvarix.clean.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableString;

import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.clean.main.MainActivity;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.process.ProcessManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anInstallWithItsReminderOnOpensTheHomeScreenAboutIt() throws Exception {
        HostStandIns.startApp();
        // The install reminder has to be turned on for an install to open the home screen.
        SettingsPrefs.getInstance().putBoolean("is_open_apk_install_reminder", true);

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.fresh", false);

        // The home screen is told why it opened and which package through the "from" and
        // "packageName" extras.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("install", home.getStringExtra("from"));
        assertEquals("com.example.fresh", home.getStringExtra("packageName"));
    }

    @Test
    public void packageEventsFollowTheirRemindersAndSkipUpdates() throws Exception {
        // The removed package has to be installed and known to ProcessManager before start-up, so
        // its removal can name it.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.old";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.sourceDir = "/data/app/com.example.old/base.apk";
        // a label that is a styled text rather than a String
        info.applicationInfo.nonLocalizedLabel = new SpannableString("Old");
        shadowOf(app.getPackageManager()).installPackage(info);
        HostStandIns.startApp();
        // Polls up to 100 times at 20 ms, about two seconds, until the app cache holds the
        // package; the loop ends quietly if it never appears, and the later asserts then fail.
        for (int i = 0; i < 100 && ProcessManager.getInstance().getAppCache("com.example.old") == null; i++) {
            Thread.sleep(20);
        }

        // the install reminder is off unless the user turns it on
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.fresh", false);
        assertNull(shadowOf(app).getNextStartedActivity());
        // EXTRA_REPLACING true marks the removal as part of an update, so no screen opens.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.old", true);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A real removal opens the home screen with "uninstall" without any preference being set
        // here.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.old", false);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("uninstall", home.getStringExtra("from"));
        assertEquals("com.example.old", home.getStringExtra("packageName"));
    }

    @Test
    public void bootStartsCleanService() {
        HostStandIns.startApp();
        // Start-up already started CleanService, so clearing the list ensures the service found
        // next came from the boot broadcast.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CleanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Delivers a package broadcast to the receivers the manifest declares for it, as the system
     * does (Robolectric's own delivery drops the filters' data schemes).
     */
    private void broadcast(String action, String pkg, boolean replacing) throws Exception {
        // The package: data URI is what the manifest filters match on, so queryBroadcastReceivers
        // only finds the receiver if the scheme is there.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        // Exactly one receiver must match; it is built through its no-argument constructor and
        // onReceive runs at once on the test thread, so its effects can be checked right after.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }
}
