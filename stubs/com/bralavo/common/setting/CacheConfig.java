// Stand-in for the campaign SDK's cache setting of an app (outside SDK behind the app wall).
package com.bralavo.common.setting;

public class CacheConfig {

    private final long cacheTime;

    CacheConfig(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public long getCacheTime() {
        return cacheTime;
    }
}
