// Stand-in for the campaign SDK's table of clicked campaigns (outside SDK behind the app wall), kept
// in memory; campaign requests exclude them.
package com.bralavo.common.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImpressionDao {

    private static final long EXPIRY = 24 * 60 * 60 * 1000L;

    static class Row {
        String placementId;
        long campaignId;
        long time;
    }

    private final DatabaseHolder holder;

    private ImpressionDao(DatabaseHolder holder) {
        this.holder = holder;
    }

    public static ImpressionDao getInstance(DatabaseHolder holder) {
        return new ImpressionDao(holder);
    }

    public void addClick(String placementId, long campaignId) {
        Row row = new Row();
        row.placementId = placementId;
        row.campaignId = campaignId;
        row.time = System.currentTimeMillis();
        synchronized (holder.clicks) {
            holder.clicks.add(row);
        }
    }

    public void clearExpired() {
        synchronized (holder.clicks) {
            Iterator<Row> it = holder.clicks.iterator();
            while (it.hasNext()) {
                if (System.currentTimeMillis() - it.next().time > EXPIRY) {
                    it.remove();
                }
            }
        }
    }

    public long[] getClickedIds(String placementId) {
        List<Long> ids = new ArrayList<>();
        synchronized (holder.clicks) {
            for (Row row : holder.clicks) {
                if (row.placementId.equals(placementId)) {
                    ids.add(row.campaignId);
                }
            }
        }
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }
}
