/*
 * Sets up an ad network SDK once from a JSON asset and loads native ads into a caller's view
 * container. init builds the single instance. The constructor reads baidu.json from the app assets
 * and, only when that text is non-empty, passes it to DuAdNetwork.init and then to the a_2 and b_2
 * setup calls along with values from AppConfig. loadNativeAd creates one DuNativeAd per call. Its
 * listener posts AdLoadedEvent and then renders the ad on the container's thread, or posts
 * AdFailedEvent on error, while the container is held only weakly during the request.
 */
package com.cyvarix.publisher.ads;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.DuAdNetwork;
import com.ducaller.fsdk.b.a_2;
import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.AppConfig;
import com.cyvarix.publisher.Resources2;
import com.cyvarix.publisher.base.AdManager;
import com.cyvarix.publisher.config.model.PlacementConfig;
import com.cyvarix.publisher.events.AdFailedEvent;
import com.cyvarix.publisher.events.AdLoadedEvent;
import com.elvodex.b_2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class BaiduAdManager extends AdManager {
    /**
     * Null until init runs, so getInstance returns null before then; each init call replaces the
     * instance.
     */
    private static BaiduAdManager instance = null;

    public static BaiduAdManager getInstance() {
        return instance;
    }

    private BaiduAdManager(Application application, AppConfig config) {
        final Context context = application.getApplicationContext();
        // readAssetText returns whatever was read before any IOException, so a missing asset gives
        // an empty string and every setup call below is skipped.
        String networkConfig = readAssetText(context);
        if (!TextUtils.isEmpty(networkConfig)) {
            DuAdNetwork.init(context, networkConfig);

            // DuCaller
            a_2.a(context, networkConfig);
            a_2.a(config.duCallerKey);
            a_2.a(false);
            a_2.b(true);

            // Swipe
            b_2.a(application);
            b_2.a().a(config.swipeConfig);
        }
    }

    /**
     * Reads the asset into memory in 4 KB chunks and decodes it with
     * ByteArrayOutputStream.toString(), which uses the platform default charset.
     */
    private String readAssetText(Context context) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        BufferedInputStream is = null;

        try {
            is = new BufferedInputStream(context.getAssets().open("baidu.json"));
            byte[] buffer = new byte[1024*4];

            int n = 0;
            while ((n = is.read(buffer)) > 0) {
                content.write(buffer, 0, n);
            }
        } catch(IOException e) {
            Log.e("", "IOException :" + e.getMessage());
        } finally {
            // Runs on success and on failure; is stays null when open itself throws, and
            // closeQuietly accepts null.
            closeQuietly(is);
        }

        return content.toString();
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Ignored
            }
        }
    }

    public static void init(Application application, AppConfig config) {
        instance = new BaiduAdManager(application, config);
    }

    /**
     * Reached through post from onAdLoaded, and does nothing if the container was collected.
     * Otherwise it inflates the layout unattached and fills the banner image, icon, title and
     * button from the ad. It then appends the layout after the container's existing children and
     * registers it for interaction. Each looked-up view must exist in the layout, or a
     * NullPointerException follows.
     */
    private void renderNativeAd(WeakReference<ViewGroup> adContainerRef, DuNativeAd duNativeAd) {
        ViewGroup holder = adContainerRef.get();
        if (holder != null) {
            Context context = holder.getContext().getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) inflater.inflate(Resources2.LayoutIds.baidu_native, holder, false);

            ImageView adMaterialIV = layout.findViewById(Resources2.ViewIds.iv_ad_banner);
            adMaterialIV.setVisibility(View.VISIBLE);
            String imageUrl = duNativeAd.getImageUrl();
            // An empty image URL leaves the banner view visible but with no image loaded.
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(context).load(imageUrl).apply(RequestOptions.fitCenterTransform()).transition(DrawableTransitionOptions.withCrossFade()).into(adMaterialIV);
            }

            ImageView iconIV = layout.findViewById(Resources2.ViewIds.iv_native_icon);
            Glide.with(context).load(duNativeAd.getIconUrl()).apply(RequestOptions.fitCenterTransform()).into(iconIV);

            TextView titleTV = layout.findViewById(Resources2.ViewIds.tv_native_title);
            String title = duNativeAd.getTitle();
            // An empty title keeps whatever text the layout defines.
            if (!TextUtils.isEmpty(title)) {
                titleTV.setText(title);
            }

            Button buttonBtn = layout.findViewById(Resources2.ViewIds.btn_native_call_to_action);
            buttonBtn.setText(duNativeAd.getCallToAction());

            holder.addView(layout);
            // Registration comes after the layout is attached, and the holder is made visible
            // last.
            duNativeAd.registerViewForInteraction(layout);
            holder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadNativeAd(final ViewGroup viewGroup,
                           final String placementId,
                           final PlacementConfig slot,
                           final AdConfig config) {
        final Context context = viewGroup.getContext().getApplicationContext();

        // A null or non-numeric adUnitId is swallowed and leaves id at 0; for example "12345"
        // requests unit 12345, while "abc" requests unit 0.
        int id = 0;
        try {
            id = Integer.parseInt(slot.adUnitId);
        } catch (NumberFormatException e) {

        }

        final DuNativeAd nativeAd = new DuNativeAd(context, id);
        // The request outlives this call, so the container is held weakly and each callback checks
        // get() before using it.
        final WeakReference<ViewGroup> weakRef = new WeakReference<>(viewGroup);
        nativeAd.setMobulaAdListener(new DuAdListener() {

            @Override
            public void onAdLoaded(DuNativeAd ad) {
                // Posted even when the container is already gone, and before the ad is rendered.
                EventBus.getDefault().post(new AdLoadedEvent(placementId));

                ViewGroup parent = weakRef.get();
                if (parent != null) {
                    // post runs the rendering on the thread that owns the view.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            renderNativeAd(weakRef, nativeAd);
                        }
                    });
                }
            }

            @Override
            public void onClick(DuNativeAd ad) {
            }

            @Override
            public void onError(DuNativeAd ad, AdError error) {
                // The event hands back the weak container, placement id, slot and config, so a
                // subscriber receives every input of this call.
                EventBus.getDefault().post(new AdFailedEvent(weakRef, placementId, slot, config));
                Log.i("BaiduAdManager", "Baidu Ad Error: " + error.getErrorMessage());
            }
        });

        nativeAd.load();
    }
}
