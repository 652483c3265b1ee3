// Stand-in for AdMob (Google Mobile Ads SDK): com.google.android.gms.ads.formats.NativeContentAd.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Subset only; the SDK class also declares getAdvertiser.
 */
public abstract class NativeContentAd extends NativeAd {
    public abstract List<NativeAd.Image> getImages();

    public abstract CharSequence getHeadline();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getLogo();

    public abstract CharSequence getBody();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
