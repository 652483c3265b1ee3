// Stand-in for the campaign SDK's campaign as the loader sees it (outside SDK behind the app wall);
// the same campaign the app-wall views show as com.bralavo.base.entity.Campaign.
package com.bralavo.common.entity;

public class Campaign extends com.bralavo.base.entity.Campaign {

    private int adType;

    private boolean cache;

    private int status;

    private int totalTimes;

    private long createTime;

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public boolean shouldCache() {
        return cache;
    }

    /**
     * 99 hides the campaign.
     */
    public int getStatus() {
        return status;
    }

    public int getTotalTimes() {
        return totalTimes;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
