// Stand-in for an outside offer/install-attribution service: it keeps the app labels it is given
// and logs the downloads it is told of; there is no offer server, so no offer comes back.
package com.cyvarix.core.probe;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferProbe {

    private static OfferProbe instance;

    private final Map<String, String> appLabels = new HashMap<>();

    public static synchronized OfferProbe getInstance() {
        if (instance == null) {
            instance = new OfferProbe();
        }
        return instance;
    }

    public void requestOffer(Context context, String downloadId) {
        Log.d("OfferProbe", "no offer server; download " + downloadId);
    }

    public synchronized void cacheAppLabels(Context context, List<PackageInfo> apps) {
        PackageManager pm = context.getPackageManager();
        for (PackageInfo app : apps) {
            appLabels.put(app.packageName, app.applicationInfo.loadLabel(pm).toString());
        }
    }
}
