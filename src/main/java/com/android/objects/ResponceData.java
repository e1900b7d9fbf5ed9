/*
 * Holds the status reply's fields; meta_values groups the update fields: the update mode, the
 * latest version code and the address to update from.
 */
package com.android.objects;

/**
 * The app status that the wallpaper service sends.
 */
public class ResponceData {
    public int statuscode;
    public int disabled_ad;
    public MetaValues meta_values;

    public static class MetaValues {
        public int update_app;
        public int current_version_code;
        public String update_url;
    }
}
