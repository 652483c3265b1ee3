/*
 * Static helpers around PackageManager: reading a package's label and APK size, querying sizes
 * through an observer, sorting AppInfo lists, and starting launch, uninstall and settings screens.
 * Failures are mostly caught and printed or ignored rather than thrown.
 */
package com.cyvarix.core.app2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cyvarix.core.process.LabelSizeEntry;
import com.cyvarix.core.process.ProcessManager;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {
	
    /**
     * Builds, but does not start, an intent for the system details screen of one package, keyed by
     * a package URI.
     */
    public static Intent getAppSettingsIntent(String packageName) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", packageName, null));
        return intent;
    }
    
    /**
     * Size is the length of the file at sourceDir, not data or cache size; returns null when the
     * package is not found.
     */
    public static LabelSizeEntry getAppInfo(Context context, String pkgname){
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(pkgname, PackageManager.GET_META_DATA);
            File file = new File(info.sourceDir);
            long size = file.length();
            // Looks the package up a second time just to read its label.
            String label = pm.getApplicationLabel(pm.getApplicationInfo(pkgname, PackageManager.GET_META_DATA)).toString();
            return new LabelSizeEntry(label, size);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    
	/**
	 * 格式化日期
	 */
	public static String formatDate(long time){
		// A new formatter per call; for example a time of 0 gives 1970-01-01 in UTC, or the prior
		// day in zones behind UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date date = new Date(time);
		return sdf.format(date);
	}
	
	/**
	 * 按大小排序
	 */
	public static List<AppInfo> sortBySize(List<AppInfo> mInfos) {
        // Switches the JDK to its legacy merge sort before sorting.
        java.lang.System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(mInfos, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                // Returns 1 when o2 is larger, 0 when equal and -1 otherwise, which puts bigger
                // sizes first.
                return o2.size > o1.size ? 1 : ((o2.size==o1.size)?0:-1);
            }
        });
        return mInfos;
    }
	
	/**
	 * 按cache大小排序
	 */
	public static List<AppInfo> sortByCacheSize(List<AppInfo> mCacheInfos) {
        java.lang.System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(mCacheInfos, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                return o2.cacheSize > o1.cacheSize ? 1 : ((o2.cacheSize==o1.cacheSize)?0:-1);
            }
        });
        return mCacheInfos;
    }

	/**
	 * 应用大小
	 */
	public static void getPackageSize(Context context, String name, IPackageStatsObserver.Stub observer) {
		PackageManager packageManager = context.getPackageManager();
		try {
			if (name != null) {
				Method mGetPackageSizeInfo  = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class); 
				mGetPackageSizeInfo.invoke(packageManager, name, observer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * getLaunchIntentForPackage gives null for a package without a launcher activity, so
	 * startActivity then throws and the exception is silently swallowed.
	 */
	public static void launchApp(Context context, String packageName) {
		try {
			context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
		} catch (Exception e) {
	    }
	}
	
	/**
	 * Drops the package from the ProcessManager cache before showing the system uninstall screen,
	 * so the entry is gone even if the user cancels.
	 */
	public static void uninstallApp(Context context, String packageName) {
		//卸载
		ProcessManager.getInstance().removeAppCache(packageName);
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
	}
	
	/**
	 * True only when getPackageInfo returns without throwing NameNotFoundException.
	 */
	public static boolean isInstalled(Context context, String pkgname) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(pkgname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
 
		if (pi != null) {
			return true;
		}
	 
		return false;
	}
}
