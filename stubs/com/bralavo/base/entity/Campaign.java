// Stand-in for the campaign SDK's campaign as the app-wall views see it (outside SDK behind the app
// wall). The title holds the numeric campaign id.
package com.bralavo.base.entity;

import com.bralavo.core.AdItem;

public class Campaign extends AdItem {

    private String imageSize;

    private String ctaText;

    public String getImageUrl() {
        return getPreviewUrl();
    }

    /**
     * "WIDTHxHEIGHT" of the banner image.
     */
    public String getImageSize() {
        return imageSize;
    }

    public String getCampaignId() {
        return getTitle();
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getAppDesc() {
        return getDescription();
    }
}
