/*
 * Serves AdMob banner, native and interstitial ads through one shared instance, which initialize
 * creates and getInstance returns (null until then). Native and interstitial loads first check a
 * per-key cache of weakly held ads stamped with their load time; a fresh, still-reachable entry is
 * reused and anything else is dropped and requested again. Loaded native ads are inflated into a
 * layout picked by AdConfig.layoutStyle and replace the container's children. Outcomes are posted
 * on the default EventBus as AdLoadedEvent, AdFailedEvent or AdInteractionEvent. Close, impression
 * and click callbacks evict the key's cache entry, so the next load for that key fetches a new ad.
 */
package com.cyvarix.publisher.admob;

import android.animation.ObjectAnimator;
import android.content.Context;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.Resources2;
import com.cyvarix.publisher.config.model.PlacementConfig;
import com.cyvarix.publisher.base.AdManager;
import com.cyvarix.publisher.events.AdFailedEvent;
import com.cyvarix.publisher.events.AdInteractionEvent;
import com.cyvarix.publisher.events.AdLoadedEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AdmobAdManager extends AdManager {

    // Cached ads are valid if less than half an hour old.
    private static final int AD_CACHE_PERIOD = 1000 * 60 * 30; // 0.5 hour

    /**
     * Indexed by AdConfig.layoutStyle, so valid styles are 0 to 4; a larger or negative value
     * throws ArrayIndexOutOfBoundsException in the populate methods, which only catch
     * OutOfMemoryError. contentLayouts is indexed the same way, so one style value selects the
     * entry at the same position in each array.
     */
    public static final int[] appInstallLayouts = new int[]{
            Resources2.LayoutIds.native_admob_app_m2,
            Resources2.LayoutIds.native_admob_app_m1,
            Resources2.LayoutIds.native_admob_app_s2,
            Resources2.LayoutIds.native_admob_app_s1,
            Resources2.LayoutIds.native_admob_app_large,
    };

    public static final int[] contentLayouts = new int[]{
            Resources2.LayoutIds.native_admob_content_m2,
            Resources2.LayoutIds.native_admob_content_m1,
            Resources2.LayoutIds.native_admob_content_s2,
            Resources2.LayoutIds.native_admob_content_s1,
            Resources2.LayoutIds.native_admob_content_large,
    };

    /**
     * Each call to initialize replaces this, and with it both maps, so any cached or in-flight ads
     * of the previous instance are no longer reachable through getInstance.
     */
    private static AdmobAdManager instance = null;

    /**
     * Context given to initialize; the populate methods pass it to Glide when loading
     * circle-cropped icons.
     */
    private Context context;

    /**
     * Keyed by placement key and shared by the native and interstitial paths; a put for a key
     * overwrites whatever entry that key held, whichever kind it was.
     */
    private HashMap<String, CacheEntry> cache;
    /**
     * Strong references to interstitials per key; the cache only holds them weakly, so these keep
     * them alive between load and show.
     */
    private HashMap<String, InterstitialAd> interstitialAds;

    private AdmobAdManager(Context context, String app_id) {
        this.context = context;
        interstitialAds = new HashMap<>();
        cache = new HashMap<>();
        // MobileAds is initialized once per constructed instance with the given app id before any
        // load call can use this manager.
        MobileAds.initialize(context, app_id);
    }

    public static AdmobAdManager getInstance() {
        return instance;
    }

    public static void initialize(Context context, String app_id) {
        instance = new AdmobAdManager(context, app_id);
    }

    private void requestAd(InterstitialAd ad) {
        ad.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns without effect if the container has been collected. Headline, call-to-action, icon,
     * media and image views must exist in the inflated layout, since they are used without null
     * checks; the move-light, cover and body views are optional. An OutOfMemoryError is swallowed,
     * leaving the container as it was if it hits before removeAllViews.
     */
    private void populateAppInstallAd(final WeakReference<ViewGroup> containerRef,
                                      final NativeAppInstallAd ad,
                                      AdConfig config) {
        final ViewGroup container = containerRef.get();
        if (container == null) return;
        try {
            NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(container.getContext()
                    .getApplicationContext()).inflate(appInstallLayouts[config.layoutStyle], null);
            VideoController mVideoController = ad.getVideoController();
            adView.setHeadlineView(adView.findViewById(Resources2.ViewIds.tv_native_title));
            adView.setCallToActionView(adView.findViewById(Resources2.ViewIds.btn_native_call_to_action));
            adView.setIconView(adView.findViewById(Resources2.ViewIds.iv_native_icon));
            TextView headlineTextView = (TextView) adView.getHeadlineView();
            Button calltoactionButton = (Button) adView.getCallToActionView();
            ImageView iv_native_icon = (ImageView) adView.getIconView();
            headlineTextView.setText(ad.getHeadline());
            ImageView iv_move_light = adView.findViewById(Resources2.ViewIds.iv_move_light);
            if (iv_move_light != null) {
                if (config.showMoveLight) {
                    // Slides the highlight from -200 to 1600 px along x over 1500 ms, restarting
                    // from -200 endlessly (a repeat count of -1 means infinite).
                    ObjectAnimator animator = ObjectAnimator.ofFloat(iv_move_light, "translationX", -200, 1600);
                    animator.setDuration(1500);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setRepeatCount(-1);
                    animator.setRepeatMode(ObjectAnimator.RESTART);
                    animator.start();
                } else iv_move_light.setVisibility(View.GONE);
            }
            // Zero means no override, so the layout's own button background stays; a fully
            // transparent color cannot be requested this way.
            if (config.buttonColor != 0) calltoactionButton.setBackgroundColor(config.buttonColor);
            calltoactionButton.setText(ad.getCallToAction());
            // With circleIcon Glide loads the drawable with a CircleCrop transform; otherwise the
            // drawable is set directly and uncropped.
            if (config.circleIcon) {
                Glide.with(context)
                        .load(ad.getIcon().getDrawable())
                        .apply(new RequestOptions().transform(new CircleCrop()))
                        .into(iv_native_icon);
            } else {
                iv_native_icon.setImageDrawable(ad.getIcon().getDrawable());
            }

            MediaView mMediaView = adView.findViewById(Resources2.ViewIds.mediaview_banner);
            ImageView iv_contentad_image = adView.findViewById(Resources2.ViewIds.iv_contentad_image);

            List<NativeAd.Image> images = ad.getImages();
            // Video ads register the MediaView and hide the static image; otherwise the image view
            // is registered and shows only the first image, and stays visible but empty when the
            // list is empty.
            if (mVideoController.hasVideoContent()) {
                adView.setMediaView(mMediaView);
                iv_contentad_image.setVisibility(View.GONE);
            } else {
                iv_contentad_image.setVisibility(View.VISIBLE);
                mMediaView.setVisibility(View.GONE);
                adView.setImageView(iv_contentad_image);
                if (images.size() > 0) iv_contentad_image.setImageDrawable(images.get(0).getDrawable());
            }
            ImageView coverView = adView.findViewById(Resources2.ViewIds.iv_cover);
            // Cover tint applies only when the layout has a cover view and coverColor is non-zero.
            if (coverView != null && config.coverColor != 0) coverView.setBackgroundColor(config.coverColor);

            adView.setBodyView(adView.findViewById(Resources2.ViewIds.tv_native_body));
            TextView bodyTextView = (TextView) adView.getBodyView();
            if (bodyTextView != null) {
                bodyTextView.setText(ad.getBody());
            }
            // Called after every asset view is registered, so the SDK binds the ad to the views
            // set above.
            adView.setNativeAd(ad);

            RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // Clearing first keeps exactly one ad view in the container, replacing any earlier ad
            // or placeholder.
            container.removeAllViews();
            container.addView(adView, adViewParams);
        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Follows the same flow as populateAppInstallAd with a content layout. Differences: the image
     * view is always registered, the cover is tinted only when the ad has at least one image, and
     * the icon slot shows the ad's logo, hidden when the ad supplies none.
     */
    private void populateContentAd(final WeakReference<ViewGroup> containerRef,
                                   final NativeContentAd ad,
                                   AdConfig config) {

        final ViewGroup container = containerRef.get();
        if (container == null) return;
        try {
            NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(container.getContext()
                    .getApplicationContext()).inflate(contentLayouts[config.layoutStyle], null);

            adView.setHeadlineView(adView.findViewById(Resources2.ViewIds.tv_native_title));
            adView.setImageView(adView.findViewById(Resources2.ViewIds.iv_contentad_image));
            adView.setCallToActionView(adView.findViewById(Resources2.ViewIds.btn_native_call_to_action));
            adView.setLogoView(adView.findViewById(Resources2.ViewIds.iv_native_icon));
            List<NativeAd.Image> images = ad.getImages();

            ImageView coverView = adView.findViewById(Resources2.ViewIds.iv_cover);

            // With no images the image view is left unset and the cover keeps its layout color.
            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                if (coverView != null && config.coverColor != 0) coverView.setBackgroundColor(config.coverColor);
            }
            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
            Button calltoactionButton = (Button) adView.getCallToActionView();
            ImageView iv_move_light = adView.findViewById(Resources2.ViewIds.iv_move_light);
            if (iv_move_light != null) {
                if (config.showMoveLight) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(iv_move_light, "translationX", -200, 1600);
                    animator.setDuration(1500);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setRepeatCount(-1);
                    animator.setRepeatMode(ObjectAnimator.RESTART);
                    animator.start();
                } else iv_move_light.setVisibility(View.GONE);
            }

            if (config.buttonColor != 0) calltoactionButton.setBackgroundColor(config.buttonColor);

            calltoactionButton.setText(ad.getCallToAction());
            NativeAd.Image logo = ad.getLogo();
            ImageView logoView = ((ImageView) adView.getLogoView());
            if (logo == null) {
                logoView.setVisibility(View.GONE);
            } else if (config.circleIcon) {
                Glide.with(context)
                        .load(logo.getDrawable())
                        .apply(new RequestOptions().transform(new CircleCrop()))
                        .into(logoView);
            } else {
                logoView.setImageDrawable(logo.getDrawable());
            }

            adView.setBodyView(adView.findViewById(Resources2.ViewIds.tv_native_body));
            TextView bodyTextView = (TextView) adView.getBodyView();
            if (bodyTextView != null) {
                bodyTextView.setText(ad.getBody());
            }

            adView.setNativeAd(ad);

            RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            container.removeAllViews();
            container.addView(adView, adViewParams);

        } catch (OutOfMemoryError ignored) {
        }


    }

    /**
     * Skips all work when the key has a cache entry younger than AD_CACHE_PERIOD whose
     * interstitial is still reachable; an older or dead entry is removed. Example: an entry
     * stamped 20 minutes ago (1,200,000 ms < 1,800,000 ms) is kept and nothing is requested, while
     * one stamped 31 minutes ago is removed before the code below runs.
     */
    @Override
    public void loadInterstitial(Context context, String key, String unitId) {
        CacheEntry entry = cache.get(key);
        long now = System.currentTimeMillis();
        boolean load = true;
        if (entry != null) {
            if ((now - entry.timestamp) < AD_CACHE_PERIOD
                    && entry.interstitialAd != null && entry.interstitialAd.get() != null) {
                load = false;
            } else {
                cache.remove(key);
            }
        }

        if (load) {
            final String placementId = key;
            InterstitialAd interstitial = interstitialAds.get(placementId);
            // Interstitials are kept per key, so one is not collected while it loads or waits to
            // be shown. The first is built with the application context and stored under the key.
            if (interstitial == null) {
                interstitial = new InterstitialAd(context.getApplicationContext());
                interstitial.setAdUnitId(unitId);
                interstitialAds.put(placementId, interstitial);
            }

            // A request is sent only while the reused or new instance reports not loaded; a loaded
            // instance is left as is and no new cache entry is written here.
            if (!interstitial.isLoaded()) {
                final InterstitialAd finalInterstitial = interstitial;
                // This listener replaces any earlier one on the same instance. On load it posts
                // AdLoadedEvent and records a cache entry stamped with the load time. A close,
                // impression or click removes that entry, so isInterstitialReady turns false once
                // the ad has been seen.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        EventBus.getDefault().post(new AdLoadedEvent(key));
                        Log.i("AdmobAdManager", "Loaded admob ");
                        CacheEntry entry = new CacheEntry();
                        entry.timestamp = System.currentTimeMillis();
                        entry.interstitialAd = new WeakReference<>(finalInterstitial);
                        cache.put(placementId, entry);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.i("AdmobAdManager", "Load admob error" + errorCode);
                    }

                    @Override
                    public void onAdClosed() {
                        cache.remove(placementId);
                    }

                    @Override
                    public void onAdImpression() {
                        Log.i("AdmobAdManager", "Admob Interstitial Ad Impression");
                        cache.remove(placementId);
                    }

                    @Override
                    public void onAdClicked() {
                        cache.remove(placementId);
                    }
                });
                requestAd(interstitial);
            }
        }
    }

    /**
     * Banners bypass the cache: each call builds a new AdView with the application context and
     * adds it to the container straight away, alongside any children already there, before the
     * request completes.
     */
    @Override
    public void loadBanner(final ViewGroup container, final String key,
                           final PlacementConfig unitConfig) {
        Context applicationContext = container.getContext().getApplicationContext();
        final WeakReference<ViewGroup> containerRef = new WeakReference<>(container);
        AdView adView = new AdView(applicationContext);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitConfig.adUnitId);
        // The container parameter is still strongly held here, so get() cannot return null at this
        // point.
        containerRef.get().addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                EventBus.getDefault().post(new AdLoadedEvent(key));
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The failure event carries a null AdConfig, since banners take none; handlers
                // must allow for that.
                EventBus.getDefault().post(new AdFailedEvent(containerRef, key, unitConfig, null));
            }

            @Override
            public void onAdOpened() {
                // Only opening the banner is reported as an interaction; close, impression and
                // click just defer to the base listener.
                EventBus.getDefault().post(new AdInteractionEvent(key));
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A cache hit younger than AD_CACHE_PERIOD whose ad is still reachable is shown again with the
     * config stored in the entry, not the config argument, and no AdLoadedEvent is posted.
     * Example: an entry stamped 10 minutes ago (600,000 ms < 1,800,000 ms) with a live content ad
     * is repopulated and the method returns; a collected ad, an entry with no native ad, or an
     * expired entry falls through to a fresh request.
     */
    @Override
    public void loadNativeAd(final ViewGroup container, final String key,
                             final PlacementConfig unitConfig,
                             final AdConfig config) {
        Context context = container.getContext();
        final WeakReference<ViewGroup> containerRef = new WeakReference<>(container);
        long now = System.currentTimeMillis();
        CacheEntry entry = cache.get(key);
        boolean load = true;
        if (entry != null) {
            if ((now - entry.timestamp) < AD_CACHE_PERIOD) {
                load = false;
                if (entry.appInstallAd != null) {
                    NativeAppInstallAd ad = entry.appInstallAd.get();
                    if (ad != null) {
                        populateAppInstallAd(containerRef, ad, entry.config);
                    } else {
                        load = true;
                    }
                } else if (entry.contentAd != null) {
                    NativeContentAd ad = entry.contentAd.get();
                    if (ad != null) {
                        populateContentAd(containerRef, ad, entry.config);
                    } else {
                        load = true;
                    }
                } else {
                    load = true;
                }
            }
        }
        if (!load) return;

        // remove cache first!
        cache.remove(key);
        AdLoader.Builder builder = new AdLoader.Builder(context, unitConfig.adUnitId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                Log.i("AdmobAdManager", "onAdLoaded admob");
                // If the container was collected while loading, the ad is dropped: no event is
                // posted and nothing is cached.
                ViewGroup container = containerRef.get();
                if (container == null) return;
                // The loaded event is posted before population, so subscribers see it even if
                // inflation then fails silently.
                EventBus.getDefault().post(new AdLoadedEvent(key));
                populateAppInstallAd(containerRef, ad, config);
                CacheEntry entry = new CacheEntry();
                entry.timestamp = System.currentTimeMillis();
                entry.appInstallAd = new WeakReference<>(ad);
                // The config is held strongly, so a cache hit can show the ad the same way again.
                entry.config = config;
                cache.put(key, entry);
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                Log.i("AdmobAdManager", "onAdLoaded admob");
                ViewGroup container = containerRef.get();
                if (container == null) return;
                EventBus.getDefault().post(new AdLoadedEvent(key));
                populateContentAd(containerRef, ad, config);
                CacheEntry entry = new CacheEntry();
                entry.timestamp = System.currentTimeMillis();
                entry.contentAd = new WeakReference<>(ad);
                entry.config = config;
                cache.put(key, entry);
            }
        });

        // Failure posts AdFailedEvent with the container reference and both configs, but only
        // while the container is alive. Close, impression and click evict the key so the next
        // loadNativeAd for it requests a new ad instead of redisplaying this one.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("AdmobAdManager", "Load admob error:" + errorCode);
                ViewGroup container = containerRef.get();
                if (container == null) return;
                EventBus.getDefault().post(
                        new AdFailedEvent(containerRef, key, unitConfig, config));
            }

            @Override
            public void onAdClosed() {
                cache.remove(key);
            }

            @Override
            public void onAdImpression() {
                cache.remove(key);
            }

            @Override
            public void onAdClicked() {
                cache.remove(key);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * True only when the key has an interstitial entry whose ad is still reachable and reports
     * loaded; expiry time is not checked here.
     */
    @Override
    public boolean isInterstitialReady(String key) {
        CacheEntry entry = cache.get(key);
        if (entry != null && entry.interstitialAd != null) {
            InterstitialAd ad = entry.interstitialAd.get();
            return ad != null && ad.isLoaded();
        }
        return false;
    }

    /**
     * Shows the cached interstitial for the key if it is still reachable; with no entry it does
     * nothing, and any exception from show is swallowed.
     */
    @Override
    public void showInterstitial(Context context, String key) {
        try {
            CacheEntry entry = cache.get(key);
            if (entry != null && entry.interstitialAd != null) {
                InterstitialAd ad = entry.interstitialAd.get();
                if (ad != null) ad.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Each entry sets at most one ad reference. The ad references are weak, so an entry can
     * outlive its ad. timestamp is in milliseconds from System.currentTimeMillis().
     */
    private static class CacheEntry {
        long timestamp;
        WeakReference<NativeAppInstallAd> appInstallAd;
        WeakReference<NativeContentAd> contentAd;
        WeakReference<InterstitialAd> interstitialAd;
        /**
         * Set only by the native load callbacks, so interstitial entries leave it null.
         */
        AdConfig config;
    }
}
