// Stand-in for Google (Universal) Analytics' Tracker from Play services: its implementation is
// not served here. The app keeps a tracker but sends nothing through it, so a tracker only knows
// the property id it was made for.
package com.google.android.gms.analytics;

public final class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    @Override
    public String toString() {
        return "Tracker(" + trackingId + ")";
    }
}
