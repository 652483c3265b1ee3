// Stand-in for the campaign SDK's device helper (outside SDK behind the app wall).
package com.bralavo.base.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class DeviceUtils {

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
