// Stand-in for the campaign SDK's table of cached campaigns (outside SDK behind the app wall), kept
// in memory.
package com.bralavo.common.db;

import com.bralavo.common.entity.Campaign;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CampaignDao {

    static class Row {
        Campaign campaign;
        String placementId;
    }

    private final DatabaseHolder holder;

    private CampaignDao(DatabaseHolder holder) {
        this.holder = holder;
    }

    public static CampaignDao getInstance(DatabaseHolder holder) {
        return new CampaignDao(holder);
    }

    public void insert(Campaign campaign, String placementId) {
        campaign.setCreateTime(System.currentTimeMillis());
        Row row = new Row();
        row.campaign = campaign;
        row.placementId = placementId;
        synchronized (holder.campaigns) {
            holder.campaigns.add(row);
        }
    }

    /**
     * The first pageSize campaigns of the type and placement, oldest first.
     */
    public List<Campaign> query(int pageSize, int type, String placementId) {
        List<Campaign> result = new ArrayList<>();
        synchronized (holder.campaigns) {
            for (Row row : holder.campaigns) {
                if (result.size() < pageSize && matches(row, type, placementId)) {
                    result.add(row.campaign);
                }
            }
        }
        return result;
    }

    public void delete(String title, int type, String placementId) {
        synchronized (holder.campaigns) {
            Iterator<Row> it = holder.campaigns.iterator();
            while (it.hasNext()) {
                Row row = it.next();
                if (matches(row, type, placementId) && row.campaign.getTitle().equals(title)) {
                    it.remove();
                }
            }
        }
    }

    public void deleteAll(int type, String placementId) {
        synchronized (holder.campaigns) {
            Iterator<Row> it = holder.campaigns.iterator();
            while (it.hasNext()) {
                if (matches(it.next(), type, placementId)) {
                    it.remove();
                }
            }
        }
    }

    public void deleteCreatedBefore(long time, String placementId) {
        synchronized (holder.campaigns) {
            Iterator<Row> it = holder.campaigns.iterator();
            while (it.hasNext()) {
                Row row = it.next();
                if (row.placementId.equals(placementId) && row.campaign.getCreateTime() < time) {
                    it.remove();
                }
            }
        }
    }

    private static boolean matches(Row row, int type, String placementId) {
        return row.campaign.getAdType() == type && row.placementId.equals(placementId);
    }
}
