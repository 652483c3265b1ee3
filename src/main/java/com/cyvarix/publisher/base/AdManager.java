/*
 * Gives every network adapter its defaults, so a network that skips a format still answers.
 * Interstitial calls do nothing and report not ready. Banner and native requests post an
 * AdFailedEvent on the default EventBus, so whoever listens can move on as though the network had
 * tried and failed.
 */
package com.cyvarix.publisher.base;

import android.content.Context;
import android.view.ViewGroup;

import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.config.model.PlacementConfig;
import com.cyvarix.publisher.events.AdFailedEvent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

/**
 * One ad network. A network overrides the formats it serves. Banners and natives it does not
 * serve fail at once, and its interstitials are never ready.
 */
public abstract class AdManager {

    /**
     * Subclasses that serve interstitials must override this as well as load and show, or callers
     * will never see an ad as ready.
     */
    public boolean isInterstitialReady(String placementId) {
        return false;
    }

    public void loadInterstitial(Context context, String placementId, String adId) {
    }

    public void showInterstitial(Context context, String placementId) {
    }

    public void loadBanner(ViewGroup container, String placementId, PlacementConfig config) {
        // The container is held in a WeakReference, so the posted event does not by itself keep
        // the view alive; the native argument is null for a banner.
        EventBus.getDefault().post(new AdFailedEvent(new WeakReference<>(container), placementId, config, null));
    }

    public void loadNativeAd(ViewGroup container, String placementId, PlacementConfig config, AdConfig nativeConfig) {
        // Same failure path as banners, but the native AdConfig travels with the event.
        EventBus.getDefault().post(new AdFailedEvent(new WeakReference<>(container), placementId, config, nativeConfig));
    }
}
