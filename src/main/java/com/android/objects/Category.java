/*
 * total_count is kept as the text sent, and imageData holds the page's wallpapers in the order
 * they came.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * A page of the wallpaper list as the service sends it. statuscode 1 is a page, 2 a page with
 * ads disabled, 0 no images and 3 the service unavailable.
 */
public class Category {
    public int statuscode;
    public String total_count;
    public ArrayList<ImageData> imageData;
}
