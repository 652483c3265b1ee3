// Stand-in for the campaign SDK's record of a campaign whose app is installed (outside SDK behind
// the app wall).
package com.bralavo.common.entity;

import java.io.Serializable;

public class CampaignRecord implements Serializable {

    private final String title;

    private final String packageName;

    private final long time;

    public CampaignRecord(String title, String packageName, long time) {
        this.title = title;
        this.packageName = packageName;
        this.time = time;
    }

    public String getKey() {
        return packageName + "_" + title;
    }
}
