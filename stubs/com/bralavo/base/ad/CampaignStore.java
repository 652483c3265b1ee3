// Stand-in for the campaign SDK's click handler of a placement (outside SDK behind the app wall): a
// click is recorded and opens the market page of the campaign's app. No network.
package com.bralavo.base.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.bralavo.base.entity.Campaign;
import com.bralavo.common.db.DatabaseHolder;
import com.bralavo.common.db.ImpressionDao;
import com.bralavo.core.AdListener2;

public class CampaignStore {

    private final Context context;

    private final String placementId;

    private final Handler handler;

    private AdListener2 adListener;

    private boolean clickable = true;

    private Campaign pendingCampaign;

    private final Runnable openPending = new Runnable() {
        @Override
        public void run() {
            Campaign campaign = pendingCampaign;
            pendingCampaign = null;
            openMarket(campaign.getPackageName());
            if (adListener != null) {
                adListener.onAdClickEnd(campaign);
            }
        }
    };

    public CampaignStore(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        this.handler = new Handler(context.getMainLooper());
    }

    public void setAdListener(AdListener2 adListener) {
        this.adListener = adListener;
    }

    /**
     * Starts the click: onAdClickStart now, the market page and onAdClickEnd on the next loop turn,
     * unless cancelClick comes first. A click while one is pending is ignored.
     */
    public void handleClick(Campaign campaign) {
        if (!clickable || pendingCampaign != null) {
            return;
        }
        try {
            ImpressionDao.getInstance(DatabaseHolder.getInstance(context))
                    .addClick(placementId, Long.parseLong(campaign.getCampaignId()));
        } catch (NumberFormatException e) {
        }
        pendingCampaign = campaign;
        if (adListener != null) {
            adListener.onAdClickStart(campaign);
        }
        handler.post(openPending);
    }

    public void cancelClick() {
        if (pendingCampaign != null) {
            handler.removeCallbacks(openPending);
            Campaign campaign = pendingCampaign;
            pendingCampaign = null;
            if (adListener != null) {
                adListener.onAdClickEnd(campaign);
            }
        }
    }

    public void release() {
        cancelClick();
        adListener = null;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    private void openMarket(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
