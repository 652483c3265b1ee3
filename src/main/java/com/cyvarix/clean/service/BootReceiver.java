/*
 * Starts CleanService for any broadcast delivered here, so the background monitor comes back after
 * the phone boots.
 */
package com.cyvarix.clean.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 手机开机后，重新启动CleanService
        context.startService(CleanService.getStartIntent(context));
    }
}
