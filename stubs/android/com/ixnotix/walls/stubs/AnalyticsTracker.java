package com.ixnotix.walls.stubs;

import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the analytics service, not the real service: each hit is written to the log and
 * nothing leaves the device.
 */
public class AnalyticsTracker {
    private final String trackingId;

    public AnalyticsTracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(String hitType, String... values) {
        Log.i("AnalyticsTracker", trackingId + " " + hitType + ": " + TextUtils.join(" / ", values));
    }
}
