/*
 * Opens the app's own store listing or the maker's list of apps, trying the market scheme first
 * and the matching web page when no app handles it. shareApp sends the listing's web address as
 * text through a chooser, which never needs the store app.
 */
package com.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixnotix.hd.wallpapers.R;

/**
 * The app's store pages: its own, for rating and sharing, and the maker's.
 */
public class StoreHelper {
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String MAKER_URL = "https://play.google.com/store/apps/developer?id=Ixnotix";

    public static void rateApp(Context context) {
        // Both addresses use the installed package name, so each build opens its own listing.
        open(context, "market://details?id=" + context.getPackageName(), STORE_URL + context.getPackageName());
    }

    public static void showMoreApps(Context context) {
        open(context, "market://search?q=pub:Ixnotix", MAKER_URL);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // share_app_text gets the app name and the listing's web address as its two format
        // arguments.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text,
                context.getString(R.string.app_name), STORE_URL + context.getPackageName()));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_apps)));
    }

    /**
     * Opens the store app, or the store's web page where there is no store app.
     */
    private static void open(Context context, String storeUri, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
