/*
 * Sends screen views and events through one shared tracker, which the first call of any method
 * creates for the app's package name.
 */
package com.android.analytics;

import android.content.Context;

import com.ixnotix.walls.stubs.AnalyticsTracker;

/**
 * The app's screens and events, sent to the analytics service through its tracker.
 */
public class Analytics {
    private static AnalyticsTracker tracker;

    public static void init(Context context) {
        // Built once, from the application context's package name; later calls reuse it, so
        // sendEvent and sendScreen work without a separate init call.
        if (tracker == null) {
            tracker = new AnalyticsTracker(context.getApplicationContext().getPackageName());
        }
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        init(context);
        tracker.send("event", category, action, label);
    }

    public static void sendScreen(Context context, String screenName) {
        init(context);
        tracker.send("screen", screenName);
    }
}
