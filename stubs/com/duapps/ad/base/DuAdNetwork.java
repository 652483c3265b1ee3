// Stand-in for the DU ad SDK (DuAdNetwork): com.duapps.ad.base.DuAdNetwork.
package com.duapps.ad.base;

import android.content.Context;

public class DuAdNetwork {
    /**
     * The JSON config of the last init call, null before it.
     */
    public static String config;

    public static void init(Context context, String json) {
        config = json;
    }
}
