// Stand-in for the campaign SDK's campaign-server request (outside SDK behind the app wall). There
// is no campaign server here: every load answers onFailed. No network.
package com.bralavo.common.controller;

import android.content.Context;

import com.bralavo.common.entity.CampaignResponse;

import java.util.HashMap;
import java.util.Map;

public class AdRequest2 {

    public interface AdRequestCallback {
        void onSuccess(CampaignResponse response);

        void onFailed(String message);
    }

    private final Map<String, String> params = new HashMap<>();

    private AdRequestCallback callback;

    public AdRequest2(Context context, String placementId, boolean preload) {
        params.put("placement_id", placementId);
        params.put("preload", String.valueOf(preload));
    }

    public void setCallback(AdRequestCallback callback) {
        this.callback = callback;
    }

    public void setPageIndex(int pageIndex) {
        params.put("page_index", String.valueOf(pageIndex));
    }

    public void setAdFormat(String adFormat) {
        params.put("ad_format", adFormat);
    }

    public void setPageSize(int pageSize) {
        params.put("page_size", String.valueOf(pageSize));
    }

    public void setMaxCount(int maxCount) {
        params.put("max_count", String.valueOf(maxCount));
    }

    public void setAdType(int adType) {
        params.put("ad_type", String.valueOf(adType));
    }

    public void setRequestCount(int requestCount) {
        params.put("request_count", String.valueOf(requestCount));
    }

    public void setExcludeIds(String excludeIds) {
        params.put("exclude_ids", excludeIds);
    }

    public void setLastSetting(String lastSetting) {
        params.put("last_setting", lastSetting);
    }

    public void setRequestFlag(String requestFlag) {
        params.put("request_flag", requestFlag);
    }

    public void load(boolean autoLoad) {
        if (callback != null) {
            callback.onFailed("no campaign server for request " + params);
        }
    }
}
