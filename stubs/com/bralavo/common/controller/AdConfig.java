// Stand-in for the campaign SDK's configuration (outside SDK behind the app wall): app id, context,
// worker thread and the record of campaigns whose apps are installed. No network.
package com.bralavo.common.controller;

import android.content.Context;

import com.bralavo.common.db.CampaignDao;
import com.bralavo.common.db.DatabaseHolder;
import com.bralavo.common.entity.CampaignRecord;
import com.bralavo.common.setting.SettingManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdConfig extends com.bralavo.base.config.AdConfig {

    private static final String INSTALLED_FILE = "bralavo_installed_apps";

    private static AdConfig instance;

    private static Map<String, CampaignRecord> installedApps = new HashMap<>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private String appId;

    public static synchronized AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null && instance.context != null;
    }

    @SuppressWarnings("unchecked")
    public void init(Context ctx, String key, String salt) {
        context = ctx.getApplicationContext();
        appId = key;
        File file = new File(context.getFilesDir(), INSTALLED_FILE);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                installedApps.putAll((Map<String, CampaignRecord>) in.readObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Map<String, CampaignRecord> getInstalledApps() {
        return installedApps;
    }

    public void saveInstalledApps() {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(context.getFilesDir(), INSTALLED_FILE)))) {
            out.writeObject(new HashMap<>(installedApps));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the placement's cached campaigns that have outlived the cache time.
     */
    public void clearCache(String placementId, int adFormat) {
        long cacheTime = SettingManager.getInstance(context).getSetting(appId).getCacheTime();
        CampaignDao.getInstance(DatabaseHolder.getInstance(context))
                .deleteCreatedBefore(System.currentTimeMillis() - cacheTime, placementId);
    }

    public String getAppId() {
        return appId;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
