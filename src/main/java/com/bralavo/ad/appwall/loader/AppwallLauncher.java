package com.bralavo.ad.appwall.loader;

import android.content.Context;
import android.content.Intent;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.ad.appwall.ui.AppwallActivity;
import com.bralavo.common.controller.AdConfig;

@SuppressWarnings("all")
public class AppwallLauncher {

    private String placementId;
    private Context context;
    private AppwallConfig appwallConfig;

    public AppwallLauncher(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void launch() {
        try {
            if (AdConfig.isInitialized()) {
                AppwallActivity.finished = false;
                Intent intent = new Intent(context, AppwallActivity.class);
                intent.putExtra("placement_id", this.placementId);
                if(appwallConfig != null)
                    intent.putExtra("appwall_config", appwallConfig);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {

        }
    }
}
