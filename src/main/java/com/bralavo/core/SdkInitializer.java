package com.bralavo.core;

import android.content.Context;

import com.bralavo.common.controller.AdConfig;
import com.bralavo.probe.ProbeScheduler;

public class SdkInitializer {

    public static boolean initialized = false;
    public static boolean debugEnabled = false;

    public static void init(Context ctx, String key, String salt) {
        try {
            if (AdConfig.isInitialized()) return;
            AdConfig.getInstance().init(ctx, key, salt);
            new ProbeScheduler().start(ctx);
        } catch (Exception ignored) {
        } catch (Error ignored) {
        }
    }
}
