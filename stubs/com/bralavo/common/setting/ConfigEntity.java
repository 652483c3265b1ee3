// Stand-in for the campaign SDK's placement config (outside SDK behind the app wall).
package com.bralavo.common.setting;

public class ConfigEntity {

    private final int pageSize;

    private final int maxCount;

    ConfigEntity(int pageSize, int maxCount) {
        this.pageSize = pageSize;
        this.maxCount = maxCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getMaxCount() {
        return maxCount;
    }
}
