/*
 * Tests how AppPermissionHelper lists installed apps and sorts them into permission groups by the
 * permissions each package requests. Packages are put in the shadow package manager first;
 * getInstalledApps then builds the list that filterByPermissionGroup sorts by group index, and
 * countSensitiveApps counts from the installed packages again.
 */
package com.cyvarix.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppPermissionHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The helper is a shared singleton, so both tests use the same instance.
     */
    private final AppPermissionHelper helper = AppPermissionHelper.getInstance();

    @Test
    public void everyPermissionOfAGroupPutsTheUserAppInThatGroupOnly() {
        install("com.example.mms", 0, "android.permission.RECEIVE_MMS");
        install("com.example.accounts", 0, "android.permission.GET_ACCOUNTS");
        install("com.example.coarse", 0, "android.permission.ACCESS_COARSE_LOCATION");
        install("com.example.multicast", 0, "android.permission.CHANGE_WIFI_MULTICAST_STATE");
        // Camera alongside Bluetooth admin must still leave this app only in group 5.
        install("com.example.pairing", 0, "android.permission.BLUETOOTH_ADMIN", "android.permission.CAMERA");
        install("com.example.phone", 0, "android.permission.CALL_PHONE", "android.permission.SEND_SMS");
        // A system app; when only user apps are asked for it is left out, which is why six apps
        // come back.
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM, "android.permission.READ_SMS");
        List<AppInfo> apps = helper.getInstalledApps(app, true);

        assertEquals(6, apps.size());
        // Expected sorted members per group index 0 to 5: the app with CALL_PHONE and SEND_SMS is
        // in groups 0 and 1, and RECEIVE_MMS alone puts an app only in group 1.
        String[][] groups = {{"com.example.phone"}, {"com.example.mms", "com.example.phone"},
                {"com.example.accounts"}, {"com.example.coarse"}, {"com.example.multicast"}, {"com.example.pairing"}};
        for (int type = 0; type < groups.length; type++) {
            List<String> members = new ArrayList<>();
            for (AppInfo info : helper.filterByPermissionGroup(app, apps, type)) {
                members.add(info.packageName);
            }
            Collections.sort(members);
            assertEquals("group " + type, Arrays.asList(groups[type]), members);
        }
        // Index 6 is past the last group and yields an empty list.
        assertTrue(helper.filterByPermissionGroup(app, apps, 6).isEmpty());
        // MMS puts an app in the SMS group but does not make it sensitive; an app counts once.
        assertEquals(1, helper.countSensitiveApps(app));
    }

    @Test
    public void withoutUserAppsOnlyEveryInstalledAppIsListed() {
        // Without the user-only flag the system app is listed too; containsAll is used because the
        // package manager also holds other packages.
        install("com.example.user", 0, "android.permission.CAMERA");
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM, "android.permission.READ_SMS");
        List<String> names = new ArrayList<>();
        for (AppInfo info : helper.getInstalledApps(app, false)) {
            names.add(info.packageName);
        }
        assertTrue(names.containsAll(Arrays.asList("com.example.user", "com.example.system")));
    }

    /**
     * Every package gets FLAG_INSTALLED plus any extra flags; it has no source path.
     */
    private void install(String pkg, int flags, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
