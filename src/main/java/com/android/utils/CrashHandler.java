/*
 * Keeps the default handler that was in place when it was built, so creating it before installing
 * it leaves the system handler at the end of the chain, and that handler ends the process as
 * usual.
 */
package com.android.utils;

import android.content.Context;

/**
 * Logs an uncaught exception, then hands it to the handler that it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Logger.error(e);
        // With no earlier handler, the thread only dies after the exception is logged.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
