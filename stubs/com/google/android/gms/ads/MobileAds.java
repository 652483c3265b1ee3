// Stand-in for AdMob (Google Mobile Ads SDK): com.google.android.gms.ads.MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * The app id of the last initialize call, null before it.
     */
    public static String appId;

    public static void initialize(Context context, String applicationCode) {
        // Only records the id; the real call starts the SDK.
        appId = applicationCode;
    }
}
