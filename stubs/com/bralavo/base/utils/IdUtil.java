// Stand-in for the campaign SDK's screen helper (outside SDK behind the app wall).
package com.bralavo.base.utils;

import android.content.Context;

public class IdUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
