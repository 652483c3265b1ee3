/*
 * Adds a home-screen shortcut for one of three features through the launcher's INSTALL_SHORTCUT
 * broadcast. It records a per-feature pref so the shortcut is sent only once unless forced. The
 * type argument indexes SHORTCUT_CREATED_KEYS and picks the matching switch case: 0 is junk clean,
 * 1 is CPU cooler and 2 is phone boost.
 */
package com.cyvarix.clean.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.clean.CleanActivity;
import com.cyvarix.clean.function.cpu.CPUCoolActivity;
import com.cyvarix.clean.function.phoneboost.PhoneBoostActivity;
import com.cyvarix.core.prefs.SettingsPrefs;

public class ShortcutHelper {
    /**
     * This order must match the switch in createShortcut, because the same type index selects both
     * the key and the target activity.
     */
    public static final String[] SHORTCUT_CREATED_KEYS = new String[]{
            "is_clean_shortcut_created",
            "is_cool_shortcut_created",
            "is_boost_shortcut_created"
    };

    public static void createShortcut(Context context, int type, boolean force) {
        SettingsPrefs prefs =SettingsPrefs.getInstance();

        // A type outside 0 to 2 throws ArrayIndexOutOfBoundsException here, before any broadcast
        // is sent.
        if (force || !prefs.getBoolean(SHORTCUT_CREATED_KEYS[type], false)) {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // The launch intent for this package serves as a base. setClass below then redirects
            // it to the chosen feature activity, and CLEAR_TASK starts that activity in a fresh
            // task.
            Intent shortcutIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            Parcelable iconResource = null;
            switch (type) {
                case 0:
                    shortcutIntent.setAction("android.intent.action.clean.shortcut");
                    shortcutIntent.setClass(context, CleanActivity.class);
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.str_junk_clean));
                    iconResource = Intent.ShortcutIconResource
                            .fromContext(context, R.drawable.icon_s_clean);
                    break;
                case 1:
                    shortcutIntent.setAction("android.intent.action.cool.shortcut");
                    shortcutIntent.setClass(context, CPUCoolActivity.class);
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.str_cpu_cooler));
                    iconResource = Intent.ShortcutIconResource
                            .fromContext(context, R.drawable.icon_s_cool);
                    break;
                case 2:
                    shortcutIntent.setAction("android.intent.action.speed.shortcut");
                    shortcutIntent.setClass(context, PhoneBoostActivity.class);
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.str_phone_booster));
                    iconResource = Intent.ShortcutIconResource
                            .fromContext(context, R.drawable.icon_s_boost);
                    break;
                default:
                    break;
            }
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            // Setting "duplicate" to false asks the launcher not to add a second copy of an
            // identical shortcut, which matters when force is true.
            shortcut.putExtra("duplicate", false);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            context.sendBroadcast(shortcut);
            // The created flag is set right after sending, whether or not the launcher actually
            // added the shortcut.
            prefs.putBoolean(SHORTCUT_CREATED_KEYS[type], true);
        }
    }
}
