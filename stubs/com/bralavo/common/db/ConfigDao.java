// Stand-in for the campaign SDK's table of placement settings sent by the campaign server (outside
// SDK behind the app wall). With no campaign server it stays empty.
package com.bralavo.common.db;

import java.util.Iterator;

public class ConfigDao {

    private static final long EXPIRY = 24 * 60 * 60 * 1000L;

    static class Row {
        String setting;
        long time;
    }

    private final DatabaseHolder holder;

    private ConfigDao(DatabaseHolder holder) {
        this.holder = holder;
    }

    public static ConfigDao getInstance(DatabaseHolder holder) {
        return new ConfigDao(holder);
    }

    public void clearExpired() {
        synchronized (holder.settings) {
            Iterator<Row> it = holder.settings.values().iterator();
            while (it.hasNext()) {
                if (System.currentTimeMillis() - it.next().time > EXPIRY) {
                    it.remove();
                }
            }
        }
    }

    public String getSetting(String placementId) {
        synchronized (holder.settings) {
            Row row = holder.settings.get(placementId);
            return row == null ? null : row.setting;
        }
    }
}
