/*
 * Keeps one interstitial for the whole app in a static field. loadAd creates and loads it once,
 * showAd hands it out once and clears the field before showing it, and the close callback loads
 * the next one. Every call checks the two preferences again, so turning ads off takes effect on
 * the next call.
 */
package com.android.utils;

import android.content.Context;
import android.view.View;

import com.ixnotix.walls.stubs.AdNetwork;

/**
 * Banner and interstitial ads from the ad network, shown only while neither the service nor its
 * ads are off.
 */
public class AdHelper {
    private static AdNetwork.Interstitial interstitial;

    public static boolean isEnabled(Context context) {
        // Ads show only while both ads_disabled and service_unavailable are false; an unset key
        // counts as false.
        return !AppUtils.getBoolean(context, Constants.PREF_ADS_DISABLED, false)
                && !AppUtils.getBoolean(context, Constants.PREF_SERVICE_UNAVAILABLE, false);
    }

    /**
     * Loads the interstitial that the next page or screen change shows.
     */
    public static void loadAd(Context context) {
        if (isEnabled(context) && interstitial == null) {
            interstitial = new AdNetwork.Interstitial();
            interstitial.load();
        }
    }

    /**
     * Shows the loaded interstitial and loads the next; then runs next, at once when none shows.
     */
    public static void showAd(final Context context, final Runnable next) {
        if (isEnabled(context) && interstitial != null && interstitial.isLoaded()) {
            AdNetwork.Interstitial shown = interstitial;
            // Cleared before show, so another showAd during the display finds no ad and runs its
            // own next at once instead of showing the same ad twice.
            interstitial = null;
            shown.show(new Runnable() {
                @Override
                public void run() {
                    loadAd(context);
                    if (next != null) {
                        next.run();
                    }
                }
            });
        } else if (next != null) {
            next.run();
        }
    }

    public static View createBanner(Context context) {
        // Built without checking the preferences; BaseActivity.loadBannerAd checks isEnabled
        // first.
        return AdNetwork.newBanner(context);
    }

    public static void releaseAd(Context context) {
        // Dropping the reference makes the next loadAd build a new interstitial.
        interstitial = null;
    }
}
