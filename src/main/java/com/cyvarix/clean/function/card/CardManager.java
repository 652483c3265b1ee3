/*
 * Chooses which feature cards to suggest after a feature has run, and opens the feature behind a
 * tapped card. pickCards takes the finished feature's row in scores and returns up to three card
 * types in falling score order. It skips any card whose feature ran in the last five minutes,
 * going by the times SettingsPrefs holds under prefKeys. Each CardItem carries its source row, and
 * openCard logs the entry under cardNames[source] before starting the screen.
 */
package com.cyvarix.clean.function.card;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.analytics.EventTracker;
import com.cyvarix.clean.dialog.RateUsDialog;
import com.cyvarix.clean.function.appmanager.AppManagerActivity;
import com.cyvarix.clean.function.battery.BatterySaveActivity;
import com.cyvarix.clean.function.bigfile.BigFileActivity;
import com.cyvarix.clean.function.clean.CleanActivity;
import com.cyvarix.clean.function.clean.reset.AppResetActivity;
import com.cyvarix.clean.function.cpu.CPUCoolActivity;
import com.cyvarix.clean.function.duplicatephotos.DuplicatePhotosActivity;
import com.cyvarix.clean.function.notificationcleaner.NotificationCleanerAppListActivity;
import com.cyvarix.clean.function.notificationcleaner.NotificationCleanerRecommendActivity;
import com.cyvarix.clean.function.phoneboost.PhoneBoostActivity;
import com.cyvarix.clean.function.privacy.PrivacyCleanActivity;
import com.cyvarix.clean.function.storage.StorageActivity;
import com.cyvarix.core.notificationcleaner.NotificationCleanManager;
import com.cyvarix.core.prefs.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;

public class CardManager {

    /**
     * Rows are source cards 0 to 7 and columns are card types 0 to 11, as bound in CardAdapter; a
     * higher value ranks that type higher for that source, and 0 means the type is never picked
     * for it.
     */
    private static final int[][] scores = {
            {   // 以垃圾清理卡片为基准，给出和其他卡片的优先级
                0,   9,   8,   7,   3,   1,    6,    0,   5,   4,   9,   5,
            },
            {   // 以电池卡片为基准，给出和其他卡片的优先级
                9,   0,   8,   3,   0,   1,    6,    0,   5,   4,   1,   5,
            },
            {   // 以隐私卡片为基准，给出和其他卡片的优先级
                9,   8,   0,   7,   5,   1,    6,    0,   5,   4,   1,   5,
            },
            {   // 以降温卡片为基准，给出和其他卡片的优先级
                9,   8,   7,   0,   0,   1,    6,    0,   5,   4,   1,   5,
            },
            {   // 以加速卡片为基准，给出和其他卡片的优先级
                9,   8,   7,   0,   0,   1,    6,    0,   5,   4,   1,   5,
            },
            {   // 以相册管理卡片为基准，给出和其他卡片的优先级
                5,   4,   6,   2,   3,   7,    8,    0,   0,   9,   1,   5,
            },
            {   // 以大文件管理卡片为基准，给出和其他卡片的优先级
                5,   4,   6,   2,   3,   7,    8,    0,   9,   0,   1,   5,
            },
            {   // 以安全卡片为基准，给出和其他卡片的优先级
                9,   8,   7,   6,   2,   1,    5,    1,   4,   3,   1,   5,
            },
    };

    private static CardManager mInstance;

    /**
     * Indexed by source, so it has one name per row of scores; openCard reads it only for types
     * that start a screen.
     */
    private static final String[] cardNames = {
            "junk",   // 垃圾清理卡片
            "battery",   // 电池保护卡片
            "privacy",   // 隐私保护卡片
            "cpu",   // cpu降温卡片
            "boost",   // 手机加速卡片
            "photo", // 相册管理卡片
            "big", // 大文件管理卡片
            "health", // 安全检测
    };

    /**
     * Indexed by card type; an empty key means the type has no recency check, and canShow always
     * allows it.
     */
    private static final String[] prefKeys = {
            "last_clean_junk", // 垃圾清理卡片
            "last_battery_save",   // 电池保护卡片
            "last_clean_privacy",   // 隐私保护卡片
            "last_cool_down_time",// cpu降温卡片
            "last_phone_boost_time",// 手机加速卡片
            "",
            "",
            "",
            "",
            "",
            "",
            "",
    };

    private CardManager() {
    }

    /**
     * Lazy, synchronized creation of the single instance; the instance holds no fields of its own,
     * since all the tables are static.
     */
    public static synchronized CardManager getInstance() {
        if (mInstance == null) {
            mInstance = new CardManager();
        }
        return mInstance;
    }

    /**
     * 判断是否在5分钟内刚被执行过
     */
    public static boolean wasRecentlyRun(String prefKey) {
        // Five minutes is 300000 ms. A key never written reads as 0, so the difference is the
        // whole current time and the result is false. A time written 2 minutes ago gives 120000 <
        // 300000, so the result is true. A stored time in the future gives a negative difference
        // and also true.
        final long FIVE_MINS = 1000 * 60 * 5;
        long lastTime = SettingsPrefs.getInstance().getLong(prefKey, 0L);
        long now = System.currentTimeMillis();
        return ((now - lastTime) < FIVE_MINS);
    }

    private boolean canShow(int pos) {
        boolean show = true;
        // Cooling (3) and boosting (4) are treated as one: if either ran within five minutes, both
        // are hidden.
        if (pos == 3 || pos == 4) {
            if (wasRecentlyRun(prefKeys[3]) ||
                    wasRecentlyRun(prefKeys[4])) {
                show = false;
            }
        } else if (!TextUtils.isEmpty(prefKeys[pos]) &&
                wasRecentlyRun(prefKeys[pos])) {
            show = false;
        }
        return show;
    }

    public List<CardItem> pickCards(int from) {
        // An out-of-range source returns null, not an empty list, so callers must check for it.
        if (from < 0 || from >= scores.length) {
            return null;
        }

        // 复制下数据，以便后面改动
        int[] temp = new int[scores[from].length];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = scores[from][i];
        }

        // 选出优先级最高的3张卡片，去除最近几分钟内运行过的卡片
        ArrayList<CardItem> list = new ArrayList<>();
        // Each round scans all twelve columns and takes the highest showable score, and the strict
        // > keeps the lowest index on ties. From source 0 with nothing run recently, round 1 takes
        // type 1 (9), round 2 takes type 10 (9, since type 1 is now 0) and round 3 takes type 2
        // (8). If the battery feature ran recently, the result is 10, 2, 3.
        for (int i = 0; i < 3; i++) {
            int maxScore = 0;
            int maxIndex = 0;
            for (int j = 0; j < temp.length; j++) {
                if ((temp[j] > maxScore) && canShow(j)) {
                    maxScore = temp[j];
                    maxIndex = j;
                }
            }
            // If nothing positive and showable is left, maxScore stays 0 and this round adds no
            // card, so the list can hold fewer than three.
            if (maxScore > 0) {
                list.add(new CardItem(maxIndex, from));
                // Zeroing the picked column keeps it out of later rounds.
                temp[maxIndex] = 0;
            }
        }
        return list;
    }

    public void openCard(Context context, int cardType, int source) {
        Intent intent = null;
        String position = null;
        // Types match CardAdapter's switch; a type with no case leaves intent null, and the tap
        // does nothing.
        switch (cardType) {
            case 0:
                intent = new Intent(context, CleanActivity.class);
                position = "card_junk";
                break;
            case 1:
                intent = new Intent(context, BatterySaveActivity.class);
                position = "card_battery";
                break;
            case 2:
                intent = new Intent(context, PrivacyCleanActivity.class);
                position = "card_privacy";
                break;
            case 3:
                intent = new Intent(context, CPUCoolActivity.class);
                position = "card_cpu";
                break;
            case 4:
                intent = new Intent(context, PhoneBoostActivity.class);
                position = "card_boost";
                break;
            case 5:
                intent = new Intent(context, AppManagerActivity.class);
                position = "card_app";
                break;
            case 6:
                intent = new Intent(context, StorageActivity.class);
                position = "card_storage";
                break;
            case 7:
                // The rate card shows a dialog that cannot be cancelled and sets no intent, so no
                // event is logged and no screen is started.
                new RateUsDialog(context).setCancelable(false).show();
                break;
            case 8:
                intent = new Intent(context, DuplicatePhotosActivity.class);
                position = "card_photo";
                break;
            case 9:
                // 大文件管理
                intent = new Intent(context, BigFileActivity.class);
                position = "card_big";
                break;
            case 10:
                intent = new Intent(context, AppResetActivity.class);
                position = "card_app_reset";
                break;
            case 11:
                // With notification access on, the card goes straight to the app list; otherwise
                // it opens NotificationCleanerRecommendActivity.
                if (NotificationCleanManager.getInstance().isNotificationAccessEnabled(context)) {
                    intent = new Intent(context, NotificationCleanerAppListActivity.class);
                } else {
                    intent = new Intent(context, NotificationCleanerRecommendActivity.class);
                }
                position = "card_notification";
                break;
        }

        if (intent != null) {
            if (!TextUtils.isEmpty(position)) {
                // source must lie within the eight entries of cardNames; sources from pickCards
                // always do, since pickCards rejects rows outside scores.
                EventTracker.getInstance().logEvent(context, position, "entry", cardNames[source]);
            }
            context.startActivity(intent);
        }
    }

}
