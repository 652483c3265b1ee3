// Stand-in for the campaign SDK's database (outside SDK behind the app wall): its tables are lists
// kept in memory for the life of the process.
package com.bralavo.common.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHolder {

    private static DatabaseHolder instance;

    final List<CampaignDao.Row> campaigns = new ArrayList<>();

    final Map<String, ConfigDao.Row> settings = new HashMap<>();

    final List<ImpressionDao.Row> clicks = new ArrayList<>();

    public static synchronized DatabaseHolder getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHolder();
        }
        return instance;
    }
}
