/*
 * Uses uptime, which does not jump when the wall clock is changed; endTime starts at 0, so
 * isRunning is false until start is called. At uptime 5000, start of 2000 makes presses before
 * 7000 count.
 */
package com.android.utils;

import android.os.SystemClock;

/**
 * The window in which a second back press exits: start opens it for the given milliseconds.
 */
public class ExitTimer {
    private static long endTime = 0;

    public static void start(long millis) {
        endTime = SystemClock.uptimeMillis() + millis;
    }

    public static boolean isRunning() {
        return SystemClock.uptimeMillis() < endTime;
    }
}
