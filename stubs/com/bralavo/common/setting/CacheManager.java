// Stand-in for the campaign SDK's placement-config cache (outside SDK behind the app wall). The
// campaign server that would send configs is absent, so each placement gets the SDK defaults.
package com.bralavo.common.setting;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CacheManager {

    private static final int DEFAULT_PAGE_SIZE = 20;

    private static final int DEFAULT_MAX_COUNT = 60;

    private static CacheManager instance;

    private final Map<String, ConfigEntity> configs = new HashMap<>();

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public synchronized ConfigEntity getConfig(String placementId, int adFormat) {
        String key = placementId + "_" + adFormat;
        ConfigEntity config = configs.get(key);
        if (config == null) {
            config = new ConfigEntity(DEFAULT_PAGE_SIZE, DEFAULT_MAX_COUNT);
            configs.put(key, config);
        }
        return config;
    }
}
