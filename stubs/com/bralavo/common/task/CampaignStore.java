// Stand-in for the campaign SDK's campaign cache of a placement (outside SDK behind the app wall):
// campaigns to keep go into the memory campaign table.
package com.bralavo.common.task;

import android.content.Context;

import com.bralavo.common.db.CampaignDao;
import com.bralavo.common.db.DatabaseHolder;
import com.bralavo.common.entity.Campaign;

public class CampaignStore {

    private final Context context;

    private final String placementId;

    public CampaignStore(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * With replace, an earlier copy with the same title gives way first.
     */
    public void save(Campaign campaign, boolean replace) {
        CampaignDao dao = CampaignDao.getInstance(DatabaseHolder.getInstance(context));
        if (replace) {
            dao.delete(campaign.getTitle(), campaign.getAdType(), placementId);
        }
        dao.insert(campaign, placementId);
    }
}
