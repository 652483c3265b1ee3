/*
 * Reads installed packages from the PackageManager and wraps each in an AppInfo with its requested
 * permissions and a sensitive flag. getInstalledApps is the main entry point: it lists the
 * packages, fetches each one's permissions through getRequestedPermissions, and marks the apps
 * that request any name in the sensitive set. countSensitiveApps and filterByPermissionGroup work
 * on the resulting permission lists, and the second selects a group by a numeric code. Failed
 * lookups are printed and give empty or partly filled results instead of exceptions. getInstance
 * hands out one shared helper.
 */
package com.cyvarix.core.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppPermissionHelper
{
    /**
     * Created lazily by the synchronized getInstance, so all callers share one helper.
     */
    private static AppPermissionHelper instance = null;
    /**
     * The groups below are matched by exact name against each app's requested list;
     * filterByPermissionGroup picks one by a code from 0 to 5, in declaration order.
     */
    public static final String[] callPermissions = {"android.permission.CALL_PHONE"};
    public static final String[] smsPermissions = new String[]{"android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android.permission.RECEIVE_WAP_PUSH", "android.permission.RECEIVE_MMS"};
    public static final String[] contactPermissions = new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"};
    public static final String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    public static final String[] networkPermissions = new String[]{"android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_NETWORK_STATE", "android.permission.CHANGE_WIFI_STATE", "android.permission.CHANGE_WIFI_MULTICAST_STATE"};
    public static final String[] bluetoothPermissions = new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
    /**
     * An app counts as sensitive when it requests at least one of these; all four names also
     * appear in the call or SMS groups.
     */
    public static final String[] sensitivePermissions = new String[]{"android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android.permission.CALL_PHONE"};

    private AppPermissionHelper()
    {
    }

    public static synchronized AppPermissionHelper getInstance()
    {
        if (instance == null)
        {
            instance = new AppPermissionHelper();
        }
        return instance;
    }

    /**
     * Returns true at the first requested name found in sensitivePermissions; an empty list gives
     * false.
     */
    private boolean hasSensitivePermission(List<String> permissions)
    {
        boolean sensitive = false;
        for (String permission : sensitivePermissions)
        {
            if (permissions.contains(permission))
            {
                sensitive = true;
                break;
            }
        }
        return sensitive;
    }

    /**
     * Returns a list in every case, never null: it is empty when the package is unknown, when the
     * lookup throws, or when the package requests no permissions.
     */
    private List<String> getRequestedPermissions(Context context, String packageName)
    {
        List<String> permissions = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        try
        {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null for packages that declare none, so this check keeps
            // addAll from throwing.
            if (packageInfo.requestedPermissions != null)
            {
                Collections.addAll(permissions, packageInfo.requestedPermissions);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return permissions;
    }

    /**
     * Counts user apps (system apps and this app are excluded) that request at least one sensitive
     * permission. Each app is counted once because the inner loop breaks on the first match, so an
     * app requesting both SEND_SMS and CALL_PHONE adds 1.
     */
    public int countSensitiveApps(Context context)
    {
        int sensitiveCount = 0;
        List<AppInfo> apps = getInstalledApps(context, true);
        for (AppInfo app : apps)
        {
            for (String sp : sensitivePermissions)
            {
                if (app.permissions.contains(sp))
                {
                    sensitiveCount++;
                    break;
                }
            }
        }
        return sensitiveCount;
    }

    /**
     * Builds an AppInfo for one package; if the package lookup throws, the exception is printed
     * and the object comes back with its fields still unset.
     */
    public AppInfo getAppInfo(Context context, String packageName)
    {
        AppInfo appInfo = new AppInfo();
        try
        {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 is enough here because the permissions come from the separate
            // GET_PERMISSIONS lookup below.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            appInfo.applicationInfo = packageInfo.applicationInfo;
            appInfo.permissions = getRequestedPermissions(context, packageName);
            appInfo.packageName = packageName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * Returns the apps from the given list that request any permission of the group chosen by
     * type: 0 call, 1 SMS, 2 contacts, 3 location, 4 network, 5 Bluetooth. Any other code leaves
     * permissions null, so the result is empty. Input order is kept and each matching app appears
     * once; for example, type 3 keeps an app that requests only ACCESS_COARSE_LOCATION. Every
     * app's permissions list must be non-null, which getInstalledApps provides.
     */
    public List<AppInfo> filterByPermissionGroup(Context context, List<AppInfo> apps, int type)
    {
        List<AppInfo> matchApps = new ArrayList();
        String[] permissions = null;
        switch (type)
        {
            case 0:
                permissions = callPermissions;
                break;
            case 1:
                permissions = smsPermissions;
                break;
            case 2:
                permissions = contactPermissions;
                break;
            case 3:
                permissions = locationPermissions;
                break;
            case 4:
                permissions = networkPermissions;
                break;
            case 5:
                permissions = bluetoothPermissions;
                break;
        }
        for (AppInfo app : apps)
        {
            if (permissions != null)
            {
                int length = permissions.length;
                for (int i = 0; i < length; i++)
                {
                    String permission = permissions[i];
                    if (app.permissions.contains(permission))
                    {
                        matchApps.add(app);
                        break;
                    }
                }
            }
        }
        return matchApps;
    }

    /**
     * Lists installed packages as AppInfo objects with permissions and the sensitive flag filled
     * in; each package costs one extra PackageManager lookup for its permissions. If anything
     * throws mid-loop, the apps built so far are returned.
     */
    public List<AppInfo> getInstalledApps(Context context, boolean userAppsOnly)
    {
        List<AppInfo> appList = new ArrayList();
        try
        {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            for (PackageInfo pi : packages)
            {
                // With userAppsOnly, system apps and this app itself are excluded; without it,
                // every installed app is listed.
                boolean isSystemApp = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (!userAppsOnly || (!isSystemApp &&
                        (!TextUtils.equals(pi.packageName, context.getPackageName()))))
                {
                    AppInfo appInfo = new AppInfo();
                    appInfo.packageName = pi.packageName;
                    appInfo.applicationInfo = pi.applicationInfo;
                    appInfo.permissions = getRequestedPermissions(context, appInfo.packageName);
                    appInfo.sensitive = hasSensitivePermission(appInfo.permissions);
                    appList.add(appInfo);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return appList;
    }

    /**
     * Returns true when the PackageManager knows the package; only NameNotFoundException is
     * caught, and it yields false.
     */
    public boolean isInstalled(Context context, String packageName)
    {
        PackageManager packageManager = context.getPackageManager();
        boolean isInstalled = false;
        try
        {
            // GET_UNINSTALLED_PACKAGES makes packages removed with their data kept also count.
            packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            isInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return isInstalled;
    }

    /**
     * Opens the system app-details settings screen for packageName through a package: URI. The
     * intent carries no new-task flag, so context should be one that can start activities
     * directly, such as an Activity.
     */
    public void openAppSettings(Context context, String packageName)
    {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
