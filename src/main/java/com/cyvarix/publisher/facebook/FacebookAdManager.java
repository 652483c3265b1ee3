/*
 * Loads interstitial, banner and native ads through the ad SDK and caches each loaded ad in one
 * map keyed by placement id. Every load checks that map first. An entry younger than 30 minutes
 * whose ad is still present is reused with no request; any other entry is removed and a new ad is
 * requested. SDK callbacks post AdLoadedEvent, AdFailedEvent or AdInteractionEvent on EventBus,
 * store the ad on load, and clear the entry on click, impression or display. Ad unit "8888" draws
 * a random id from AdIdPool, and error 1203 removes that id from the pool.
 */
package com.cyvarix.publisher.facebook;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.AdIdPool;
import com.cyvarix.publisher.Resources2;
import com.cyvarix.publisher.base.AdManager;
import com.cyvarix.publisher.config.model.PlacementConfig;
import com.cyvarix.publisher.events.AdFailedEvent;
import com.cyvarix.publisher.events.AdInteractionEvent;
import com.cyvarix.publisher.events.AdLoadedEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;

/**
 * Caches loaded ads per placement id. Entries hold native ads weakly and expire after 30 minutes.
 */
public class FacebookAdManager extends AdManager {
    /**
     * Null until init runs; each init call replaces the instance together with its cache.
     */
    private static FacebookAdManager instance = null;
    /**
     * Interstitial, banner and native loads share this map, so a load of one kind removes an entry
     * of another kind stored under the same placement id.
     */
    private HashMap<String, CachedAd> cache = new HashMap<>();

    public static FacebookAdManager getInstance() {
        return instance;
    }

    private FacebookAdManager() {

    }

    public static void init() {
        instance = new FacebookAdManager();
    }

    /**
     * Indexed by AdConfig.layoutStyle. Only 0 to 4 are valid.
     */
    private static final int[] nativeLayouts = {
            Resources2.LayoutIds.native_fb_m2,
            Resources2.LayoutIds.native_fb_m1,
            Resources2.LayoutIds.native_fb_s1,
            Resources2.LayoutIds.native_fb_s2,

            Resources2.LayoutIds.native_fb_large,
    };

    /**
     * Ready only when a cached interstitial reports loaded.
     */
    @Override
    public boolean isInterstitialReady(String placementId) {
        CachedAd cachedAd = cache.get(placementId);
        if (cachedAd == null || cachedAd.interstitialAd == null) {
            return false;
        }

        // Age is not checked here, unlike in loadInterstitial, so an entry older than 30 minutes
        // still reports ready if the SDK says it is loaded.
        return cachedAd.interstitialAd.isAdLoaded();
    }

    @Override
    public void loadInterstitial(Context context, final String placementId, final String adId) {
        CachedAd cachedAd = cache.get(placementId);
        // Example: an entry stored 1,799,999 ms ago that holds an interstitial is reused and no
        // request is made; at 1,800,000 ms (30 minutes) it is removed and a new ad is requested.
        if (cachedAd == null || System.currentTimeMillis() - cachedAd.timestamp >= 1800000 || cachedAd.interstitialAd == null) {
            cache.remove(placementId);
        } else {
            return;
        }

        // Entries are written only in onAdLoaded, so a second call while this request is pending
        // starts another request.
        final InterstitialAd interstitialAd = new InterstitialAd(context.getApplicationContext(), adId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Removing the entry on display, impression, click and dismissal makes each
                // interstitial usable once; the next loadInterstitial then requests a new one.
                cache.remove(placementId);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                cache.remove(placementId);
                EventBus.getDefault().post(new AdInteractionEvent(placementId));
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Unlike native loads, no AdFailedEvent is posted and no entry is written, so
                // isInterstitialReady stays false.
                Log.i("FbAdManager", "Load FB Interstitial Error: " + error.getErrorCode() + " " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                EventBus.getDefault().post(new AdLoadedEvent(placementId));
                Log.d("FbAdManager", "Loaded FB Interstitial " + placementId);
                CachedAd cachedAd = new CachedAd();
                cachedAd.timestamp = System.currentTimeMillis();
                cachedAd.interstitialAd = interstitialAd;
                // Replaces any entry for this placement, including a native one.
                cache.put(placementId, cachedAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                cache.remove(placementId);
                EventBus.getDefault().post(new AdInteractionEvent(placementId));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                cache.remove(placementId);
            }
        });

        interstitialAd.loadAd();
    }

    @Override
    public void showInterstitial(Context context, String placementId) {
        // Any exception from show is swallowed, and the entry stays cached until a display or
        // impression callback removes it.
        try {
            CachedAd cachedAd = cache.get(placementId);
            if (cachedAd == null || cachedAd.interstitialAd == null) {
                return;
            }
            Log.i("FbAdManager", "Show FB Interstitial " + placementId);
            cachedAd.interstitialAd.show();
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Replaces the container's children with the layout, then binds views in two groups. Cover,
     * body and light strip are optional and skipped when the layout lacks them. Icon, title,
     * button, media view and the ad-icons group must exist, or a NullPointerException follows.
     * Registration for interaction comes last, after every view is bound.
     */
    private void renderAdLayout(Context context, ViewGroup container, RelativeLayout layout, NativeAd nativeAd, AdConfig config) {
        container.removeAllViews();
        container.addView(layout);

        ImageView cover = layout.findViewById(Resources2.ViewIds.iv_cover);
        if (cover != null) {
            // showCoverImage takes priority over coverColor; with neither set, the cover keeps its
            // layout background. The cover image is blurred with radius 25.
            if (config.showCoverImage) {
                final String url = nativeAd.getAdCoverImage().getUrl();
                Glide.with(context)
                        .load(url)
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(25)))
                        .into(cover);
            } else if (config.coverColor != 0) {
                cover.setBackgroundColor(config.coverColor);
            }
        }

        ImageView icon = layout.findViewById(Resources2.ViewIds.iv_native_icon);
        NativeAd.Image image = nativeAd.getAdIcon();
        // circleIcon routes the icon through the image loader with a transformation. Otherwise
        // the SDK downloads it directly.
        if (config.circleIcon) {
            Glide.with(context)
                    .load(image.getUrl())
                    .apply(new RequestOptions().transform(new CircleCrop()))
                    .into(icon);
        } else {
            NativeAd.downloadAndDisplayImage(image, icon);
        }

        TextView title = layout.findViewById(Resources2.ViewIds.tv_native_title);
        title.setText(nativeAd.getAdTitle());

        TextView body = layout.findViewById(Resources2.ViewIds.tv_native_body);
        if (body != null) {
            body.setText(nativeAd.getAdBody());
        }

        Button callToAction = layout.findViewById(Resources2.ViewIds.btn_native_call_to_action);

        ImageView lightView = layout.findViewById(Resources2.ViewIds.iv_move_light);
        if (lightView != null) {
            if (config.showMoveLight) {
                // Slides the light view along X from -200 to 1600 over 1500 ms, then restarts from
                // -200 endlessly with no pause.
                ObjectAnimator moveToRight = ObjectAnimator.ofFloat(lightView, "translationX", -200, 1600);
                moveToRight.setDuration(1500);
                moveToRight.setInterpolator(new AccelerateDecelerateInterpolator());
                moveToRight.setRepeatCount(ValueAnimator.INFINITE);
                moveToRight.setRepeatMode(ValueAnimator.RESTART);
                moveToRight.start();
            } else {
                lightView.setVisibility(View.GONE);
            }
        }

        // 0 means no override, so a color value of 0 cannot be applied to the button.
        if (config.buttonColor != 0) {
            callToAction.setBackgroundColor(config.buttonColor);
        }
        callToAction.setText(nativeAd.getAdCallToAction());

        MediaView mediaView = layout.findViewById(Resources2.ViewIds.mediaview_banner);
        ViewGroup adIconsLayout = layout.findViewById(Resources2.ViewIds.layout_ad_icons);
        mediaView.setNativeAd(nativeAd);
        // Index 0 places the AdChoices view first in the icons group.
        adIconsLayout.addView(new AdChoicesView(context, nativeAd, true), 0);

        nativeAd.registerViewForInteraction(layout);
    }

    /**
     * Binder used by banner loads. It applies no AdConfig styling and binds only icon, title, body
     * and the AdChoices view, each of which must exist in the layout. It returns quietly if the
     * container was collected.
     */
    private void bindNativeLayout(Context context,
                                  WeakReference<ViewGroup> container,
                                  RelativeLayout layout,
                                  NativeAd nativeAd) {
        ViewGroup parent = container.get();
        if (parent == null) {
            return;
        }

        parent.removeAllViews();
        parent.addView(layout);

        ImageView image = layout.findViewById(Resources2.ViewIds.iv_native_icon);
        TextView headline = layout.findViewById(Resources2.ViewIds.tv_native_title);
        TextView body = layout.findViewById(Resources2.ViewIds.tv_native_body);
        Button callToAction = layout.findViewById(Resources2.ViewIds.btn_native_call_to_action);

        ViewGroup adIconsLayout = layout.findViewById(Resources2.ViewIds.layout_ad_icons);

        headline.setText(nativeAd.getAdTitle());
        body.setText(nativeAd.getAdBody());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), image);
        adIconsLayout.addView(new AdChoicesView(context, nativeAd, true), 0);

        nativeAd.registerViewForInteraction(layout);
    }

    /**
     * Picks the layout from config.layoutStyle; for example, 2 selects native_fb_s1 and 4 the
     * large layout. placementId plays no part in the result.
     */
    private void showNativeAd(WeakReference<ViewGroup> container,
                              NativeAd nativeAd,
                              String placementId,
                              AdConfig config) {
        ViewGroup holder = container.get();
        if (holder == null) {
            return;
        }

        Context context = holder.getContext().getApplicationContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = 0;
        // With a null config nothing is inflated or shown, yet loadNativeAd still posts
        // AdLoadedEvent and caches the ad.
        if (config != null) {
            // A layoutStyle outside 0 to 4 throws ArrayIndexOutOfBoundsException here.
            layoutId = nativeLayouts[config.layoutStyle];
            RelativeLayout layout = (RelativeLayout) inflater.inflate(layoutId, holder, false);
            renderAdLayout(context, holder, layout, nativeAd, config);
        }
    }

    /**
     * The layout is inflated once, unattached, before any request, and is reused by both the
     * cache-hit path and onAdLoaded. A cache hit binds the cached ad and returns without posting
     * AdLoadedEvent.
     */
    @Override
    public void loadBanner(final ViewGroup container, final String placementId, final PlacementConfig config) {
        final Context context = container.getContext().getApplicationContext();
        final WeakReference<ViewGroup> adContainer = new WeakReference<>(container);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(Resources2.LayoutIds.fb_banner_ad_list, adContainer.get(), false);

        CachedAd cachedAd = cache.get(placementId);
        // Reuse needs all three conditions: an entry exists, it is younger than 30 minutes, and
        // its weakly held ad has not been collected. Any miss removes the entry.
        if (cachedAd != null && System.currentTimeMillis() - cachedAd.timestamp < 1800000
                && cachedAd.nativeAd != null && cachedAd.nativeAd.get() != null) {
            bindNativeLayout(context, adContainer, layout, cachedAd.nativeAd.get());
            return;
        } else {
            cache.remove(placementId);
        }

        // "8888" means: pick a random ad id from the pool
        String placementUid = config.adUnitId;
        // When the pool is empty, pickRandomPlacementId returns an empty id and the load fails at
        // once, with a null AdConfig in the event.
        if (TextUtils.equals(placementUid, "8888")) {
            placementUid = pickRandomPlacementId();
            if (TextUtils.isEmpty(placementUid)) {
                EventBus.getDefault().post(new AdFailedEvent(adContainer, placementId, config, null));
                return;
            }
        }

        // Held in a final local so the error callback removes the id actually requested, which
        // differs from adUnitId when it was drawn from the pool.
        final String adUnit = placementUid;
        final NativeAd nativeAd = new NativeAd(context, placementUid);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Put Native Ad into Container
                bindNativeLayout(context, adContainer, layout, nativeAd);
                EventBus.getDefault().post(new AdLoadedEvent(placementId));
                CachedAd cachedAd = new CachedAd();
                cachedAd.timestamp = System.currentTimeMillis();
                // Only a weak reference is cached, so the entry can be reused only while the ad
                // stays strongly reachable elsewhere.
                cachedAd.nativeAd = new WeakReference<>(nativeAd);
                cache.put(placementId, cachedAd);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Drop this ad id on error 1203
                if (error.getErrorCode() == 1203) {
                    AdIdPool.getInstance().removeAdId(adUnit);
                }
                // The failure is posted for every error code, whether or not the id was removed
                // from the pool.
                EventBus.getDefault().post(new AdFailedEvent(adContainer, placementId, config, null));
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Click and impression both clear the entry, so the next load requests a new ad
                // instead of reusing one already shown.
                EventBus.getDefault().post(new AdInteractionEvent(placementId));
                cache.remove(placementId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                cache.remove(placementId);
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Returns an empty string when the pool is empty. Otherwise it scales Math.random() by the
     * count and truncates; for example, 3 ids and 0.7 give (int) 2.1 = 2. The clamp keeps the
     * index below count.
     */
    private String pickRandomPlacementId() {
        String placementId = "";
        ArrayList<String> ids = new ArrayList<>();
        // Works on a new list filled here, so the index and get use one snapshot of the pool.
        ids.addAll(AdIdPool.getInstance().getAdIds());

        int count = ids.size();
        if (count > 0) {
            int index = (int) (Math.random() * count);
            if (index >= count) {
                index = count - 1;
            }
            placementId = ids.get(index);
        }

        return placementId;
    }

    /**
     * Follows the same cache and pool flow as loadBanner, but renders through showNativeAd with
     * AdConfig layout styles, and failures carry nativeConfig. A cache hit posts no AdLoadedEvent.
     */
    @Override
    public void loadNativeAd(final ViewGroup container,
                           final String placementId,
                           final PlacementConfig config,
                           final AdConfig nativeConfig) {
        final Context context = container.getContext().getApplicationContext();
        final WeakReference<ViewGroup> adContainer = new WeakReference<>(container);

        // A cache hit uses the AdConfig stored with the entry, not the one passed in.
        CachedAd cachedAd = cache.get(placementId);
        if (cachedAd != null && System.currentTimeMillis() - cachedAd.timestamp < 1800000
                && cachedAd.nativeAd != null && cachedAd.nativeAd.get() != null) {
            showNativeAd(adContainer, cachedAd.nativeAd.get(), placementId, cachedAd.nativeConfig);
            return;
        } else {
            cache.remove(placementId);
        }

        // "8888" means: pick a random ad id from the pool
        String placementUid = config.adUnitId;
        if (TextUtils.equals(placementUid, "8888")) {
            placementUid = pickRandomPlacementId();
            if (TextUtils.isEmpty(placementUid)) {
                EventBus.getDefault().post(new AdFailedEvent(adContainer, placementId, config, nativeConfig));
                return;
            }
        }

        final String adUnit = placementUid;
        final NativeAd nativeAd = new NativeAd(context, placementUid);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeAd != null) {
                    // unregisterView drops any earlier view registration before showNativeAd
                    // registers the new layout.
                    nativeAd.unregisterView();
                }

                // Setup native ad into container
                Log.i("FbAdManager", "FB Ad loaded");
                // AdLoadedEvent is posted before the ad is rendered and before it is cached.
                EventBus.getDefault().post(new AdLoadedEvent(placementId));
                showNativeAd(adContainer, nativeAd, placementId, nativeConfig);
                CachedAd cachedAd = new CachedAd();
                cachedAd.timestamp = System.currentTimeMillis();
                cachedAd.nativeAd = new WeakReference<>(nativeAd);
                // The config is held strongly, so a later cache hit keeps its layout settings.
                cachedAd.nativeConfig = nativeConfig;
                // Overwrites any entry for this placement, including an interstitial one.
                cache.put(placementId, cachedAd);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Drop this ad id on error 1203
                if (error.getErrorCode() == 1203) {
                    AdIdPool.getInstance().removeAdId(adUnit);
                }
                Log.i("FbAdManager", "FB Ad Error: " + error.getErrorCode() + " " + error.getErrorMessage());
                // Errors other than 1203 keep the id in the pool, and every error posts
                // AdFailedEvent with both configs.
                EventBus.getDefault().post(new AdFailedEvent(adContainer, placementId, config, nativeConfig));
            }

            @Override
            public void onAdClicked(Ad ad) {
                EventBus.getDefault().post(new AdInteractionEvent(placementId));
                cache.remove(placementId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Clearing the entry on impression means a later load for this placement requests
                // a new ad.
                cache.remove(placementId);
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * The native ad reference is weak. An entry can outlive its ad, which is why readers check
     * get() for null.
     */
    private static class CachedAd {
        /**
         * Set from System.currentTimeMillis() when the ad loads; entries 1,800,000 ms or older
         * count as expired on load.
         */
        long timestamp;
        /**
         * Held strongly, and set only by loadInterstitial; banner and native entries leave it
         * null.
         */
        InterstitialAd interstitialAd;
        WeakReference<NativeAd> nativeAd;
        AdConfig nativeConfig;
    }
}
