// Stand-in for the campaign SDK's statistics reporter (outside SDK behind the app wall): events are
// written to the log, not sent.
package com.bralavo.base.utils.report;

import android.util.Log;

public class StatsReporter {

    public static void report(int eventId, String params) {
        Log.d("StatsReporter", eventId + " " + params);
    }
}
