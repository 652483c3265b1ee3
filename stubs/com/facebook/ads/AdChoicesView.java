// Stand-in for Facebook Audience Network: com.facebook.ads.AdChoicesView.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The "ad choices" mark placed beside an ad; the stand-in draws nothing in it.
 */
public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context) {
        super(context);
    }

    public AdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ad and the flag are ignored; the real view fills itself with the ad's AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
