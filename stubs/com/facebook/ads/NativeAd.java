// Stand-in for Facebook Audience Network: com.facebook.ads.NativeAd.
package com.facebook.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * A load answers on the main thread with no fill, unless a test has set nextAd: the next load
 * then takes that ad's assets and reports loaded.
 */
public class NativeAd implements Ad {
    /**
     * Set by a test; taken by the next load.
     */
    public static NativeAd nextAd;

    private final Context context;
    private final String placementId;
    private AdListener adListener;
    private View registeredView;
    private String adTitle;
    private String adBody;
    private String adCallToAction;
    private Image adIcon;
    private Image adCoverImage;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final NativeAd ad = nextAd;
        nextAd = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (ad == null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                    return;
                }
                // Only these five assets are copied from the test ad.
                adTitle = ad.getAdTitle();
                adBody = ad.getAdBody();
                adCallToAction = ad.getAdCallToAction();
                adIcon = ad.getAdIcon();
                adCoverImage = ad.getAdCoverImage();
                adListener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdBody() {
        return adBody;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public Image getAdIcon() {
        return adIcon;
    }

    public Image getAdCoverImage() {
        return adCoverImage;
    }

    /**
     * Clicks on the view are reported to the listener.
     */
    public void registerViewForInteraction(View view) {
        unregisterView();
        registeredView = view;
        // Only clicks are wired; the real SDK also reports onLoggingImpression once the view is
        // shown, which never happens here.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    /**
     * Shows a local image (file, content or resource URI); nothing is fetched from the network.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        // A network URL is not fetched here, while the real SDK downloads the image in the
        // background.
        if (image != null && image.getUrl() != null) {
            imageView.setImageURI(Uri.parse(image.getUrl()));
        }
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
