/*
 * Holds one ordered slot list per placement, filled in the constructor, and runs native and banner
 * requests as a fallback chain: showNativeAd records the container, request asks the first set-up
 * network, and onAdFailed, fed by EventBus, resumes one slot further on. Interstitials take
 * another path: loadAd asks every network, and showAd picks the first ready one in slot order. The
 * pro flag stops all requests, and destroyAd clears a placement's containers and ends their
 * chains.
 */
package com.cyvarix.publisher;

import android.app.Activity;
import android.view.ViewGroup;

import com.cyvarix.publisher.admob.AdmobAdManager;
import com.cyvarix.publisher.ads.BaiduAdManager;
import com.cyvarix.publisher.config.model.PlacementConfig;
import com.cyvarix.publisher.events.AdFailedEvent;
import com.cyvarix.publisher.facebook.FacebookAdManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screens' way to ads. Each placement has an ordered list of network slots; a request goes to
 * the first network, and each AdFailedEvent for the placement moves it to the next one. When no
 * network fills, the container is left as it is. Nothing is requested while the user is pro.
 */
public class AdManager {
    private static final String ADMOB = "admob";
    private static final String FACEBOOK = "facebook";
    private static final String BAIDU = "baidu";

    private static final String[] NATIVE_PLACEMENTS = {
            "boost_result", "bigfile_result", "notification_result", "dup_photo_result", "cache_result",
            "cpu_result", "privacy_result", "battery_result", "home_result", "home_result2", "home_native",
            "shuffle_native",
    };

    private static final String[] BANNER_PLACEMENTS = {
            "app_banner", "banner_storage_video", "banner_storage_audio", "banner_app_reset",
            "banner_privacy_permission",
    };

    private static final String[] INTERSTITIAL_PLACEMENTS = {
            "cache_return",
    };

    private static AdManager instance = null;

    private final HashMap<String, List<PlacementConfig>> placements = new HashMap<>();
    /**
     * The placement each container was last asked for; a released container is dropped.
     */
    private final WeakHashMap<ViewGroup, String> containers = new WeakHashMap<>();
    private boolean pro;

    private AdManager() {
        // Slot order sets the fallback: native placements try AdMob, then Facebook, then Baidu;
        // banners try Facebook, then AdMob; the interstitial lists AdMob, then Facebook.
        for (String placementId : NATIVE_PLACEMENTS) {
            addSlot(placementId, ADMOB, "YOUR_ADMOB_NATIVE_ID");
            addSlot(placementId, FACEBOOK, "YOUR_FACEBOOK_NATIVE_ID");
            addSlot(placementId, BAIDU, "YOUR_DU_NATIVE_ID");
        }
        for (String placementId : BANNER_PLACEMENTS) {
            addSlot(placementId, FACEBOOK, "YOUR_FACEBOOK_BANNER_ID");
            addSlot(placementId, ADMOB, "YOUR_ADMOB_BANNER_ID");
        }
        for (String placementId : INTERSTITIAL_PLACEMENTS) {
            addSlot(placementId, ADMOB, "YOUR_ADMOB_INTERSTITIAL_ID");
            addSlot(placementId, FACEBOOK, "YOUR_FACEBOOK_INTERSTITIAL_ID");
        }
        // Registering here lets onAdFailed receive failures from the first request on; the
        // singleton stays registered.
        EventBus.getDefault().register(this);
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private void addSlot(String placementId, String network, String adUnitId) {
        List<PlacementConfig> slots = placements.get(placementId);
        if (slots == null) {
            slots = new ArrayList<>();
            placements.put(placementId, slots);
        }
        PlacementConfig slot = new PlacementConfig();
        slot.network = network;
        slot.adUnitId = adUnitId;
        slots.add(slot);
    }

    private List<PlacementConfig> getSlots(String placementId) {
        List<PlacementConfig> slots = placements.get(placementId);
        // An unknown placement gives an empty list, so every method then does nothing for it.
        return slots == null ? Collections.<PlacementConfig>emptyList() : slots;
    }

    /**
     * Null while the network has not been set up.
     */
    private com.cyvarix.publisher.base.AdManager getNetwork(String network) {
        if (ADMOB.equals(network)) {
            return AdmobAdManager.getInstance();
        } else if (FACEBOOK.equals(network)) {
            return FacebookAdManager.getInstance();
        }
        // Every network name other than admob and facebook goes to Baidu.
        return BaiduAdManager.getInstance();
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public void showNativeAd(ViewGroup container, String placementId, AdConfig config) {
        if (pro) return;
        // Recording the placement first lets onAdFailed match a failure to this container; a later
        // request for another placement in the same container replaces it.
        containers.put(container, placementId);
        request(container, placementId, config, 0);
    }

    public void showBanner(ViewGroup container, String placementId) {
        showNativeAd(container, placementId, null);
    }

    /**
     * Asks the network of slot index, or the next one that is set up. A null config asks for a
     * banner, as in AdFailedEvent.
     */
    private void request(ViewGroup container, String placementId, AdConfig config, int index) {
        // Checked again because onAdFailed calls here directly, so turning pro on mid-chain stops
        // the fallback.
        if (pro) return;
        List<PlacementConfig> slots = getSlots(placementId);
        for (int i = index; i < slots.size(); i++) {
            PlacementConfig slot = slots.get(i);
            com.cyvarix.publisher.base.AdManager network = getNetwork(slot.network);
            // A null network is skipped, and the loop tries the next slot.
            if (network == null) continue;
            if (config == null) {
                network.loadBanner(container, placementId, slot);
            } else {
                network.loadNativeAd(container, placementId, slot, config);
            }
            // Only one network is asked at a time; the next is tried only when this one posts an
            // AdFailedEvent.
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdFailed(AdFailedEvent event) {
        ViewGroup container = event.container.get();
        // A container that is gone, destroyed, or reused for another placement ends the chain: a
        // late failure for "home_native" in a container now showing "cpu_result" is ignored.
        if (container == null || !event.placementId.equals(containers.get(container))) return;
        int index = getSlots(event.placementId).indexOf(event.slot);
        // A failure at slot 0 of a native placement (AdMob) asks slot 1 (Facebook), or the next
        // set-up network after it.
        request(container, event.placementId, event.config, index + 1);
    }

    /**
     * Interstitial failures post no event, so every network of the placement loads at once.
     */
    public void loadAd(Activity activity, String placementId) {
        if (pro) return;
        // Each network loads its own interstitial, so several may be ready together; showAd uses
        // one of them.
        for (PlacementConfig slot : getSlots(placementId)) {
            com.cyvarix.publisher.base.AdManager network = getNetwork(slot.network);
            if (network != null) {
                network.loadInterstitial(activity, placementId, slot.adUnitId);
            }
        }
    }

    /**
     * The first network in the placement's order whose interstitial is ready, or null.
     */
    private com.cyvarix.publisher.base.AdManager getReadyNetwork(String placementId) {
        if (pro) return null;
        for (PlacementConfig slot : getSlots(placementId)) {
            com.cyvarix.publisher.base.AdManager network = getNetwork(slot.network);
            // Slot order decides which ready network shows: with both AdMob and Facebook ready for
            // "cache_return", AdMob's ad is shown.
            if (network != null && network.isInterstitialReady(placementId)) {
                return network;
            }
        }
        return null;
    }

    public boolean isAdReady(String placementId) {
        return getReadyNetwork(placementId) != null;
    }

    public void showAd(Activity activity, String placementId) {
        com.cyvarix.publisher.base.AdManager network = getReadyNetwork(placementId);
        if (network != null) {
            // Nothing happens when no network is ready or the user is pro.
            network.showInterstitial(activity, placementId);
        }
    }

    /**
     * Empties the placement's containers and stops their fallback.
     */
    public void destroyAd(String placementId) {
        Iterator<Map.Entry<ViewGroup, String>> it = containers.entrySet().iterator();
        // Removing through the iterator avoids a ConcurrentModificationException while the map is
        // walked; once removed, a container's pending failures no longer match and are ignored.
        while (it.hasNext()) {
            Map.Entry<ViewGroup, String> entry = it.next();
            if (placementId.equals(entry.getValue())) {
                entry.getKey().removeAllViews();
                it.remove();
            }
        }
    }
}
