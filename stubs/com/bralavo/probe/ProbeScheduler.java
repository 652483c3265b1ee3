// Stand-in for the campaign SDK's probe scheduler (outside SDK behind the app wall). The probe
// server is absent, so nothing is scheduled; the start is logged.
package com.bralavo.probe;

import android.content.Context;
import android.util.Log;

public class ProbeScheduler {

    public void start(Context context) {
        Log.d("ProbeScheduler", "no probe server; nothing scheduled for " + context.getPackageName());
    }
}
