/*
 * Debug messages go under the caller's tag and errors under HDWallpapers with their stack trace;
 * String.valueOf turns a null message into the text null.
 */
package com.android.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "HDWallpapers";

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
