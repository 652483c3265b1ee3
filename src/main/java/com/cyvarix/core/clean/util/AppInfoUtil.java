package com.cyvarix.core.clean.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppInfoUtil {
    /**
     * get app icon
     *
     * @param context     Context
     * @param packageName is the package we are checking.
     * @return drawable, or null if the package is not found
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable drawable = null;
        try {
            // Flag 0 is enough, since only the icon is loaded. A missing package is only printed,
            // and the caller gets null.
            drawable = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return drawable;
    }


    /**
     * get app name, or the package name if the package is not found
     */
    public static String getAppLabel(Context context, String packageName) {
        String appName = packageName;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            CharSequence charSequence = pm.getApplicationLabel(appInfo);
            appName = charSequence.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }
}
