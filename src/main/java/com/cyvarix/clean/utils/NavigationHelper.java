/*
 * Static helpers that send the user out of the app or show timed dialogs. They open a tutorial
 * video in the YouTube player or an in-app fallback, the Play Store page or its web page, a
 * browser, or a share chooser. The rate-us and remove-ads dialogs are scheduled by whole days
 * since start_up_time and shown at most once per day, tracked in prefs. Each is posted 400 ms
 * later on the main thread, and only if the activity is still alive then.
 */
package com.cyvarix.clean.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.cyvarix.clean.R;
import com.cyvarix.clean.dialog.RateUsDialog;
import com.cyvarix.clean.dialog.RemoveAdsDialog;
import com.cyvarix.clean.main.PlayVideoActivity;
import com.cyvarix.core.prefs.SettingsPrefs;

import java.util.List;

public class NavigationHelper {
    public static void openTutorialVideo(Activity activity, String from) {
        Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity,
                "YOUR_YOUTUBE_DEVELOPER_KEY",
                "maAqubYEgN4", 0, true, true);
        if (intent != null) {
            PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            // When no installed activity can handle the player intent, the video plays in
            // PlayVideoActivity instead. Otherwise, request code 123 lets the caller match the
            // result in onActivityResult.
            if (resolveInfos == null || resolveInfos.isEmpty()) {
                PlayVideoActivity.start(activity, from);
            } else {
                activity.startActivityForResult(intent, 123);
            }
        }
    }

    public static void openMarket(Context context, String pkg_name) {
        Uri market_uri = Uri.parse("market://details?id=" + pkg_name);
        Intent market_intent = new Intent(Intent.ACTION_VIEW, market_uri);
        market_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Limiting the intent to the Play Store package makes startActivity throw when that app is
        // missing, which leads to the web URL below. A second failure is only logged.
        market_intent.setPackage("com.android.vending");
        try {
            context.startActivity(market_intent);
        } catch (ActivityNotFoundException e) {
            Uri web_uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkg_name);
            Intent web_intent = new Intent(Intent.ACTION_VIEW, web_uri);
            try {
                web_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(web_intent);
            } catch (ActivityNotFoundException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    public static boolean isActivityAlive(Activity activity) {
        boolean isAlive;
        // Activity.isDestroyed exists from API 17 onward. Older versions can only check
        // isFinishing.
        if (Build.VERSION.SDK_INT >= 17) {
            isAlive = activity != null && !activity.isDestroyed() && !activity.isFinishing();
        } else {
            isAlive = activity != null && !activity.isFinishing();
        }
        return isAlive;
    }

    public static void showRateUsIfDue(final Activity activity) {
        // 距离安装第1、3、5、7天显示(避免安装当天显示)
        // 在同一天只会显示一次
        try {
            SettingsPrefs prefs = SettingsPrefs.getInstance();
            long startupTime = prefs.getLong("start_up_time", 0L);
            long offset = System.currentTimeMillis() - startupTime;
            // 偏移的天数
            long days = offset / 86400000L;
            // Only days 1, 3, 5 and 7 pass. Day 0 is excluded, and 3 % 2 == 1 lets day 3 through.
            if (days < 8 && days != 0 && days % 2 == 1) {
                long showDay = prefs.getLong("last_rate_us_day", 0L);
                // 去重天数，在同一天只显示一次
                if (showDay != days && showDay != -1) {
                    // 记录显示Rate us的天数
                    prefs.putLong("last_rate_us_day", days);

                    final long delay = 400;
                    // Posting on the main looper lets callers use this from any thread. The alive
                    // check is needed because the activity may finish during the 400 ms delay.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityAlive(activity)) {
                                new RateUsDialog(activity).setCancelable(false).show();
                            }
                        }
                    }, delay);
                }
            }
        } catch (Exception e) {
            Log.e("error", "showRateUs: " + e.toString());
        }

    }

    public static void openBrowser(Context context, String url) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse(url);
        intent.setData(uri);

        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        // The activity is started only when something can resolve the URL, so a missing browser
        // leads to no action rather than ActivityNotFoundException.
        if (resolveInfoList.size() > 0) {
            context.startActivity(intent);
        }
    }

    public static void showRemoveAdsIfDue(final Activity activity) {
        // 距离安装第2天、第4天
        // 在同一天只会显示一次
        try {
            SettingsPrefs prefs = SettingsPrefs.getInstance();
            boolean isPro = prefs.getBoolean("is_pro", false);
            // Pro users never see the remove-ads dialog.
            if (isPro) {
                return;
            }

            long startupTime = prefs.getLong("start_up_time", 0L);
            long offset = System.currentTimeMillis() - startupTime;
            // 偏移的天数
            long days = offset / 86400000L;
            // Only days 2 and 4 qualify. The other checks add nothing beyond that.
            if (days < 6 && days != 0 && (days == 2 || days == 4)) {
                long showDay = prefs.getLong("last_show_remove_ads_day", 0L);
                // The same per-day and -1 rules as the rate-us dialog apply, under a separate pref
                // key.
                if (showDay != days && showDay != -1) {
                    prefs.putLong("last_show_remove_ads_day", days);
                    // 添加延迟显示
                    final long delay = 400;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityAlive(activity)) {
                                new RemoveAdsDialog(activity).setCancelable(false).show();
                            }
                        }
                    }, delay);
                }
            }
        } catch (Exception e) {
            Log.e("error", "showRemoveADsDialog: " + e.toString());
        }
    }

    public static void shareText(Context context, String desc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // 设置分享列表的标题，并且每次都显示分享列表
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_app_title));
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Wrapping the intent in a chooser shows the app list every time, titled with the share
        // title, instead of reusing a default app.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_app_title)));
    }
}
