/*
 * Wraps the default shared preferences with typed getters and setters. Every setter uses apply, so
 * the new value is in memory at once and is written to disk in the background. The other methods
 * read connectivity and package data, format dates, supply the dialog theme, and post the push
 * settings to the service through an async HTTP client whose callbacks only log.
 */
package com.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

import com.android.api.ApiHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's stored preferences, the network state, and a few app facts.
 */
public class AppUtils {

    public static void putBoolean(Context context, String key, boolean value) {
        // apply returns at once; a get straight after sees the new value, because the in-memory
        // map changes first.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // Reading a key that was stored with another type throws ClassCastException, so each key
        // must keep a single type.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable; a network that is still
        // connecting also gives false.
        return info != null && info.isConnected();
    }

    public static int getVersionCode(Context context) {
        try {
            // The installed build's versionCode; 0 when the package lookup fails, and BaseActivity
            // then sends 0 as version_code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
            return 0;
        }
    }

    public static String formatDate(long time, String pattern) {
        // Locale.US keeps digits and month names the same on every device, and a new formatter is
        // made on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /**
     * The context that the app's dialogs are built on: an AppCompat alert dialog theme.
     */
    public static Context getThemedContext(Context context) {
        // Wrapping the context leaves the activity's own theme alone and affects only the dialogs
        // built on the returned context.
        return new ContextThemeWrapper(context, android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    /**
     * Sends the stored send_push and send_push_frequency to the wallpaper service, which sends
     * the notifications. Every call sends them, forced or not.
     */
    public static void updateNotifications(boolean force, Context context) {
        RequestParams params = new RequestParams();
        // Both values are sent as text: send_push is true and the frequency is 1 unless stored, so
        // a stored false and 3 go out as false and 3.
        params.put("send_push", String.valueOf(getBoolean(context, "send_push", true)));
        params.put("send_push_frequency", String.valueOf(getInt(context, "send_push_frequency", 1)));
        // Posted without waiting; the callbacks only log the result, so a failure is neither
        // retried nor shown to the user.
        new AsyncHttpClient().post(context, ApiHelper.getNotificationsUrl(context), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.debug("updateNotifications", "sent, status " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.debug("updateNotifications", "failed: " + error);
            }
        });
    }
}
