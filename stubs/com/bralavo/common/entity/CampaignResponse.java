// Stand-in for the campaign SDK's campaign-server answer (outside SDK behind the app wall).
package com.bralavo.common.entity;

import java.util.List;

public class CampaignResponse {

    private List<Campaign> campaigns;

    public List<Campaign> getCampaigns() {
        return campaigns;
    }
}
