// Stand-in for the campaign SDK's logger (outside SDK behind the app wall).
package com.bralavo.common.util;

import android.util.Log;

public class LogUtil {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
