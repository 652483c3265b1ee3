// Stand-in for the DU ad SDK (DuAdNetwork): com.duapps.ad.DuNativeAd.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A load answers on the main thread with no fill, unless a test has set nextAd: the next load
 * then takes that ad's assets and reports loaded.
 */
public class DuNativeAd {
    /**
     * Set by a test; taken by the next load.
     */
    public static DuNativeAd nextAd;

    private final Context context;
    private final int placementId;
    private DuAdListener adListener;
    private String imageUrl;
    private String iconUrl;
    private String title;
    private String callToAction;

    public DuNativeAd(Context context, int placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setMobulaAdListener(DuAdListener adListener) {
        this.adListener = adListener;
    }

    public void load() {
        final DuNativeAd ad = nextAd;
        nextAd = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (ad == null) {
                    adListener.onError(DuNativeAd.this, AdError.NO_FILL_ERROR);
                    return;
                }
                imageUrl = ad.getImageUrl();
                iconUrl = ad.getIconUrl();
                title = ad.getTitle();
                callToAction = ad.getCallToAction();
                adListener.onAdLoaded(DuNativeAd.this);
            }
        });
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /**
     * Clicks on the view are reported to the listener.
     */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onClick(DuNativeAd.this);
                }
            }
        });
    }
}
