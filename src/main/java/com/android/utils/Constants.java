/*
 * Request codes 100 to 104, each different so a permission or activity result can be matched to
 * its request, and the two preference keys that AdHelper reads to turn ads off.
 */
package com.android.utils;

public class Constants {
    public static final int REQUEST_PERMISSIONS = 100;
    public static final int REQUEST_SET_WALLPAPER = 101;
    public static final int REQUEST_DOWNLOAD = 102;
    public static final int REQUEST_SHARE = 103;
    public static final int REQUEST_PLUS_ONE = 104;

    public static final String PREF_ADS_DISABLED = "ads_disabled";
    public static final String PREF_SERVICE_UNAVAILABLE = "service_unavailable";
}
