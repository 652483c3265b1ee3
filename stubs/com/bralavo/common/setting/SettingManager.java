// Stand-in for the campaign SDK's per-app settings (outside SDK behind the app wall). The campaign
// server that would send them is absent, so each app id gets the SDK default cache time.
package com.bralavo.common.setting;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SettingManager {

    private static final long DEFAULT_CACHE_TIME = 30 * 60 * 1000L;

    private static SettingManager instance;

    private final Map<String, CacheConfig> settings = new HashMap<>();

    public static synchronized SettingManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    public synchronized CacheConfig getSetting(String appId) {
        CacheConfig setting = settings.get(appId);
        if (setting == null) {
            setting = new CacheConfig(DEFAULT_CACHE_TIME);
            settings.put(appId, setting);
        }
        return setting;
    }
}
