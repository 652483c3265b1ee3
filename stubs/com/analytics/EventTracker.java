// Stand-in for the analytics service: events are written to the log, not sent.
package com.analytics;

import android.content.Context;
import android.util.Log;

public class EventTracker {

    private static final String TAG = "EventTracker";

    private static EventTracker instance;

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void logEvent(Context context, String event) {
        Log.d(TAG, event);
    }

    public void logEvent(Context context, String event, String key, String value) {
        Log.d(TAG, event + " " + key + "=" + value);
    }

    public void onEvent(Context context, String event, String key, String value) {
        Log.d(TAG, event + " " + key + "=" + value);
    }
}
