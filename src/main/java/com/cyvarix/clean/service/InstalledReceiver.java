/*
 * Reacts to package add and remove broadcasts by opening MainActivity with a "from" tag and the
 * package name. Updates of an existing app are skipped, and so is any broadcast arriving within 30
 * seconds of the time stored under last_package_notify. Install prompts need an app not yet known
 * to ProcessManager, and removal prompts need a known one.
 */
package com.cyvarix.clean.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvarix.clean.main.MainActivity;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.process.LabelSizeEntry;
import com.cyvarix.core.process.ProcessManager;

public class InstalledReceiver extends BroadcastReceiver {
    public InstalledReceiver() {
    }

    private void launchMainActivity(Context context, String from, String packageName) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("packageName", packageName);
        // NEW_TASK is required because the activity is started from a receiver context, not from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsPrefs prefs = SettingsPrefs.getInstance();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // 更换应用时(比如升级版本)不处理
        if (replacing) {
            return;
        }

        // 30秒之内不会再提示了
        long lastNotifyTime = prefs.getLong("last_package_notify", 0L);
        if (System.currentTimeMillis() - lastNotifyTime <= 30000) {
            return;
        }

        String action = intent.getAction();
        String packageName = intent.getDataString();
        // The data string has the form "package:com.example.app", and removing the prefix leaves
        // "com.example.app".
        packageName = packageName.substring("package:".length());

        // The install reminder is off by default and the removal reminder is on. An install
        // prompts only when the cache has no entry yet, and a removal prompts only when one
        // exists.
        LabelSizeEntry appCache = ProcessManager.getInstance().getAppCache(packageName);
        if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED) && appCache == null &&
                prefs.getBoolean("is_open_apk_install_reminder", false)) {
            launchMainActivity(context, "install", packageName);
        } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED) && appCache != null &&
                prefs.getBoolean("is_open_apk_remove_reminder", true)) {
            launchMainActivity(context, "uninstall", packageName);
        }
    }
}
