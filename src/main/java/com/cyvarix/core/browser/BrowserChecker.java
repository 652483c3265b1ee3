/*
 * Reports whether the com.android.chrome package is installed and which package handles a plain
 * http link by default, by asking the PackageManager. Both default checks go through
 * getDefaultBrowserPackage and compare its result with a fixed package name.
 */
package com.cyvarix.core.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

public class BrowserChecker
{
    /**
     * Any lookup failure, including the package being absent, means not installed.
     */
    public static boolean isChromeInstalled(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        try
        {
            packageManager.getPackageInfo("com.android.chrome", PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }

    public static String getDefaultBrowserPackage(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://"));
        // Only activities that accept a plain http VIEW are considered.
        ResolveInfo resolveInfo = packageManager.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null)
        {
            return resolveInfo.activityInfo.packageName;
        }
        return "";
    }

    /**
     * If the resolved package matches neither name, or is the empty string, both this method and
     * isStockBrowserDefault return false.
     */
    public static boolean isChromeDefault(Context context)
    {
        String defPackage = getDefaultBrowserPackage(context);
        return TextUtils.equals("com.android.chrome", defPackage);
    }

    public static boolean isStockBrowserDefault(Context context)
    {
        String defPackage = getDefaultBrowserPackage(context);
        return TextUtils.equals("com.android.browser", defPackage);
    }
}
