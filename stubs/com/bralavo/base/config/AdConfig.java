// Stand-in for the campaign SDK's configuration as the app-wall views see it (outside SDK behind the
// app wall); the same object as com.bralavo.common.controller.AdConfig.
package com.bralavo.base.config;

import android.content.Context;

public class AdConfig {

    protected Context context;

    public static AdConfig getInstance() {
        return com.bralavo.common.controller.AdConfig.getInstance();
    }

    public Context getContext() {
        return context;
    }
}
