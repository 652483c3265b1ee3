// Stand-in for AdMob (Google Mobile Ads SDK): com.google.android.gms.ads.AdListener.
package com.google.android.gms.ads;

/**
 * Ad callbacks. Every method does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
