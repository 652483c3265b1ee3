// Stand-in for AdMob (Google Mobile Ads SDK): com.google.android.gms.ads.VideoController.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        // The stand-in serves no video.
        return false;
    }
}
