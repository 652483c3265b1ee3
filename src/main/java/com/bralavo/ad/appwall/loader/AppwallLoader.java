package com.bralavo.ad.appwall.loader;

import android.content.Context;

import com.bralavo.common.task.AsyncTask2;
import com.bralavo.common.task.TaskRunner;
import com.bralavo.common.db.CampaignDao;
import com.bralavo.common.db.ConfigDao;
import com.bralavo.common.db.DatabaseHolder;
import com.bralavo.common.db.ImpressionDao;
import com.bralavo.common.setting.CacheManager;
import com.bralavo.common.setting.CacheConfig;
import com.bralavo.common.setting.ConfigEntity;
import com.bralavo.common.setting.SettingManager;
import com.bralavo.common.util.IdUtil;
import com.bralavo.common.util.LogUtil;
import com.bralavo.common.util.PermissionUtil;
import com.bralavo.common.controller.AdConfig;
import com.bralavo.common.controller.AdRequest2;
import com.bralavo.common.task.CampaignStore;
import com.bralavo.common.entity.Campaign;
import com.bralavo.common.entity.CampaignRecord;
import com.bralavo.common.entity.CampaignResponse;
import com.bralavo.core.AdError2;
import com.bralavo.core.AdItem;
import com.bralavo.core.AdListener2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;

@SuppressWarnings("all")
public class AppwallLoader {

    public static final String TAG = AppwallLoader.class.getSimpleName();
    private WeakReference<Context> mContext;
    private CacheConfig mCacheConfig;
    private int adType = 0;
    private String placementId;
    private ConfigEntity configEntity;
    private int pageSize;
    private int maxCount;
    private Map<UUID, String> mLastSettings = new HashMap<>();
    private AdListener2 adListener2;
    private DatabaseHolder databaseHolder;
    private List<String> extraIds = null;
    private int mRequestCount = 0;
    private CampaignStore mStore;

    public AppwallLoader(Context context, String placementId, int type){
        mContext = new WeakReference<>(context);
        this.placementId = placementId;
        this.adType = type;
        mStore = new CampaignStore(context, placementId);
        if (this.configEntity == null) {
            this.configEntity = CacheManager.getInstance(context).getConfig(this.placementId, 3);
        }
        pageSize = this.configEntity.getPageSize();
        maxCount = this.configEntity.getMaxCount();

    }

    class AppwallTask extends AsyncTask2 {
        private UUID requestId;
        private Context context;

        public AppwallTask(UUID requestid, Context context){
            this.requestId = requestid;
            this.context = context;
        }

        @Override
        public void doInBackground() {
            try {
                if (context != null) {
                    if (databaseHolder == null) {
                        databaseHolder = DatabaseHolder.getInstance(context);
                    }
                    ConfigDao config = ConfigDao.getInstance(databaseHolder);
                    config.clearExpired();
                    String lastSetting = config.getSetting(placementId);
                    if (AppwallLoader.this.mLastSettings != null)
                        AppwallLoader.this.mLastSettings.put(requestId, lastSetting);
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void onPostExecute() {
        }
    }


    private void notifyLoadError(AdError2 adError) {
        if (adListener2 != null) {
            LogUtil.debug(TAG, "onLoadErrorCallback");
            adListener2.onLoadError(adError);
        }
    }

    private class CampaignCallback implements AdRequest2.AdRequestCallback {

        private boolean callbackDone = false;

        @Override
        public void onSuccess(CampaignResponse response) {
            try {
                LogUtil.debug(TAG, "load campaign onSuccess");
                if (response != null) {
                    Context context = AppwallLoader.this.mContext.get();
                    List<Campaign> campaigns = response.getCampaigns();
                    List<AdItem> needCache = new ArrayList<AdItem>();
                    if (campaigns != null && campaigns.size() > 0) {
                        boolean isInstalled = false;
                        for (int i = 0; i < campaigns.size(); i++) {
                            Campaign item = campaigns.get(i);
                            item.setAdType(AppwallLoader.this.adType);

                            // Ratings below 3 are raised to 4 or 5
                            if(item.getRating()<3) {
                                if(Long.parseLong(item.getTitle())%2==0){
                                    item.setRating(4.0);
                                }else{
                                    item.setRating(5.0);
                                }
                            }
                            if(item.shouldCache()){
                                AppwallLoader.this.mStore.save(item, false);
                            }
                            if (PermissionUtil.isAppInstalled(context, item.getPackageName())) {
                                if (AdConfig.getInstalledApps() != null) {
                                    CampaignRecord record = new CampaignRecord(item.getTitle(), item.getPackageName(), System.currentTimeMillis());
                                    AdConfig.getInstalledApps().put(record.getKey(), record);
                                    isInstalled = true;
                                }
                            } else if (i < AppwallLoader.this.pageSize) {
                                needCache.add(item);
                            }
                        }

                        if (isInstalled) {
                            AdConfig.getInstance().saveInstalledApps();
                        }

                        List<AdItem> responseList = null;

                        if (needCache != null && needCache.size() > 0) {
                            responseList = new ArrayList();
                            int totalTimes = 1;
                            if (context != null) {
                                ImpressionDao.getInstance(DatabaseHolder.getInstance(context)).clearExpired();
                                for (int i = 0; i < needCache.size(); i++) {
                                    Campaign campaign = (Campaign) needCache.get(i);
                                    if (i < AppwallLoader.this.pageSize && 99 != campaign.getStatus()) {
                                        totalTimes = campaign.getTotalTimes();
                                        responseList.add(campaign);
                                    }
                                }
                            }
                            if (callbackDone) {
                                AppwallLoader.this.saveCampaigns(responseList, totalTimes);
                            }
                        }

                        if (!callbackDone) {
                            if (responseList != null && responseList.size() > 0) {
                                AppwallLoader.this.notifyLoaded(responseList);
                            } else {
                                AdError2 adError2 = new AdError2();
                                adError2.setMessage("APP INSTALLED");
                                adError2.setCode(4);

                                AppwallLoader.this.notifyLoadError(adError2);
                            }
                        }
                    } else {
                        onFailed("no campaigns");
                    }
                } else {
                    onFailed("no response");
                }
            } catch (Exception e) {
                if (!callbackDone) {
                    AdError2 adError = new AdError2();
                    adError.setCode(3);
                    adError.setMessage("SERVER ERROR");
                    AppwallLoader.this.notifyLoadError(adError);
                }
            }
        }

        @Override
        public void onFailed(String message) {
            LogUtil.debug(TAG, "load campaign onFailed");
            if (!callbackDone) {
                AdError2 adError = new AdError2();
                adError.setCode(3);
                adError.setMessage("SERVER ERROR");
                AppwallLoader.this.notifyLoadError(adError);
            }
        }

        public void setCallbackDone(boolean callbackDone) {
            this.callbackDone = callbackDone;
        }
    }

    private void notifyLoaded(List<AdItem> campaigns) {
        LogUtil.debug(TAG, "onLoadAdCallback");
        if (adListener2 != null) {
            adListener2.onAdLoaded(campaigns);
        }
    }

    private void saveCampaigns(List<AdItem> campaigns, int totalTime) {
        try {
            Context context = mContext.get();
            if (context != null) {
                CampaignDao campaignDao = CampaignDao.getInstance(DatabaseHolder.getInstance(context));

                campaignDao.deleteAll(adType, placementId);

                if (campaigns != null && campaigns.size() > 0) {
                    for (AdItem campaign : campaigns) {
                        campaignDao.insert((Campaign) campaign, placementId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearCache() {
        AdConfig.getInstance().clearCache(this.placementId, 3);
    }

    private boolean checkNetwork(Context context, boolean autoLoad) {
        boolean available = true;
        try {
            if (PermissionUtil.hasPermission("android.permission.ACCESS_NETWORK_STATE", context)) {
                if (!PermissionUtil.isNetworkAvailable(context)) {
                    available = false;
                    if (!autoLoad) {
                        AdError2 adError = new AdError2();
                        adError.setCode(2);
                        adError.setMessage("NETWORK ERROR");
                        notifyLoadError(adError);
                    }
                }
            }
            return available;
        } catch (Exception e) {
            return true;
        }
    }

    private List<Campaign> loadCachedCampaigns() {
        try {
            Context context = mContext.get();
            if (context != null) {

                CampaignDao campaignDao = CampaignDao.getInstance(DatabaseHolder.getInstance(context));
                List<Campaign> campaignArray = campaignDao.query(this.pageSize, this.adType, this.placementId);
                if (campaignArray != null && campaignArray.size() > 0) {
                    if (this.mCacheConfig == null) {
                        this.mCacheConfig = SettingManager.getInstance(AdConfig.getInstance().getContext()).getSetting(AdConfig.getInstance().getAppId());
                    }
                    long cacheTime = this.mCacheConfig.getCacheTime();
                    Campaign campaign = campaignArray.get(0);
                    if (System.currentTimeMillis() - campaign.getCreateTime() > cacheTime) {
                        campaignDao.deleteAll(this.adType, this.placementId);
                        campaignArray = null;
                    }
                    return campaignArray;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public void load() {
        try {

            clearCache();

            Context context = mContext.get();

            if (context != null) {

                List<Campaign> campaignArray = loadCachedCampaigns();

                List<AdItem> responseCampaigns = new ArrayList<>();

                if (campaignArray != null && campaignArray.size() > 0) {
                    for (int i = 0; i < campaignArray.size(); i++) {
                        AdItem campaign = campaignArray.get(i);
                        if (i < this.pageSize) {
                            if (!PermissionUtil.isAppInstalled(context, campaign.getPackageName())) {
                                responseCampaigns.add(campaign);
                            }
                            CampaignDao.getInstance(DatabaseHolder.getInstance(context)).delete(campaign.getTitle(), this.adType, this.placementId);
                        }
                    }
                    if (responseCampaigns != null && responseCampaigns.size() > 0) {
                        notifyLoaded(responseCampaigns);
                    } else {
                        CampaignDao.getInstance(DatabaseHolder.getInstance(context)).deleteAll(this.adType, this.placementId);
                        requestCampaigns(context, false);
                    }
                } else {
                    if (context != null) {
                        requestCampaigns(context, false);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    public void setRequestCount(int requestCount) {
        mRequestCount = requestCount;
    }

    private void requestCampaigns(final Context context, final boolean autoLoad) {
        try {
            if (checkNetwork(context, autoLoad)) {
                final UUID uuid = IdUtil.newUuid();

                new TaskRunner(context).execute(new AppwallTask(uuid, context), new AsyncTask2.TaskCallback() {
                    @Override
                    public void onStateChanged(AsyncTask2.TaskState state) {
                        if (state == AsyncTask2.TaskState.FINISH) {
                            AdConfig.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (AppwallLoader.this.checkNetwork(context, autoLoad)) {
                                            if (AppwallLoader.this.mCacheConfig == null) {
                                                AppwallLoader.this.mCacheConfig = SettingManager.getInstance(AdConfig.getInstance().getContext()).getSetting(AdConfig.getInstance().getAppId());
                                            }
                                            if (AppwallLoader.this.configEntity == null) {
                                                AppwallLoader.this.configEntity = CacheManager.getInstance(AdConfig.getInstance().getContext()).getConfig(AppwallLoader.this.placementId, 3);
                                            }
                                            AdRequest2 adRequest = new AdRequest2(context, AppwallLoader.this.placementId, false);

                                            CampaignCallback adLoadCallback = new CampaignCallback();
                                            adLoadCallback.setCallbackDone(autoLoad);
                                            adRequest.setCallback(adLoadCallback);
                                            adRequest.setPageIndex(1);
                                            adRequest.setAdFormat("3");
                                            adRequest.setPageSize(AppwallLoader.this.pageSize);
                                            adRequest.setMaxCount(AppwallLoader.this.maxCount);

                                            // Ad types 1 and 2 send the type; an auto load also picks a random request count
                                            if (AppwallLoader.this.adType == 2 || AppwallLoader.this.adType == 1) {
                                                adRequest.setAdType(AppwallLoader.this.adType);
                                                if (autoLoad) {
                                                    Random rand = new Random();
                                                    mRequestCount = rand.nextInt(3) + 3;
                                                }
                                            }

                                            adRequest.setRequestCount(mRequestCount);

                                            JSONArray excludeIds = new JSONArray();
                                            long[] clickedAds = ImpressionDao.getInstance(DatabaseHolder.getInstance(context)).getClickedIds(AppwallLoader.this.placementId);
                                            if (clickedAds != null) {
                                                for (long clickedAd : clickedAds) {
                                                    excludeIds.put(clickedAd);
                                                }
                                            }

                                            if (AppwallLoader.this.extraIds != null) {
                                                for (String extraId : AppwallLoader.this.extraIds) {
                                                    excludeIds.put(extraId);
                                                }
                                            }

                                            if (excludeIds.length() > 0) {
                                                adRequest.setExcludeIds(excludeIds.toString());
                                            }

                                            if (AppwallLoader.this.mLastSettings != null && AppwallLoader.this.mLastSettings.containsKey(uuid)) {
                                                adRequest.setLastSetting(AppwallLoader.this.mLastSettings.get(uuid));
                                                AppwallLoader.this.mLastSettings.remove(uuid);
                                            }

                                            adRequest.setRequestFlag("1");
                                            adRequest.load(autoLoad);
                                        }
                                    } catch (Exception e) {
                                        if (!autoLoad) {
                                            AdError2 adError = new AdError2();
                                            adError.setCode(3);
                                            adError.setMessage("SERVER ERROR");
                                            AppwallLoader.this.notifyLoadError(adError);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            if (!autoLoad) {
                AdError2 adError = new AdError2();
                adError.setCode(3);
                adError.setMessage("SERVER ERROR");
                AppwallLoader.this.notifyLoadError(adError);
            }
        }

    }

    public void setListener(AdListener2 listener) {
        adListener2 = listener;
    }

    public void setExtraIds(List<String> extraIds) {
        this.extraIds = extraIds;
    }
}
