// Stand-in for Google (Universal) Analytics from Play services: its implementation
// (play-services-analytics-impl) is not served here. The app only makes a tracker and never
// sends a hit through it; making one is written to android.util.Log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Log.i(TAG, "tracker " + trackingId + ": hits go to the log only");
        return new Tracker(trackingId);
    }
}
