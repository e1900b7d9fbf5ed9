/*
 * Builds every request address from the service_url preference, which is read on each call, so a
 * changed preference applies to the next request without a restart. Paths are appended directly
 * after it, so a stored address must end with a slash, as the default does.
 */
package com.android.api;

import android.content.Context;

import com.android.objects.ImageData;
import com.android.utils.AppUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * The wallpaper service's addresses and request params. Its address is the service_url
 * preference, on this machine unless set.
 */
public class ApiHelper {
    public static final String PREF_SERVICE_URL = "service_url";
    public static final String DEFAULT_SERVICE_URL = "http://127.0.0.1:8080/";

    public static String getServiceUrl(Context context) {
        return AppUtils.getString(context, PREF_SERVICE_URL, DEFAULT_SERVICE_URL);
    }

    public static String getImagesUrl(Context context) {
        return getServiceUrl(context) + "images";
    }

    public static String getStatusUrl(Context context) {
        return getServiceUrl(context) + "status";
    }

    public static String getNotificationsUrl(Context context) {
        return getServiceUrl(context) + "notifications";
    }

    /**
     * A page of the list: count images from offset on.
     */
    public static RequestParams getImageParams(Context context, String offset, String count) {
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        // The count is sent as limit; offset 12 with count 12 asks for the twelve images that
        // start at offset 12.
        params.put("limit", count);
        return params;
    }

    /**
     * The image at the given height (0 is the original), or the saved file when downloaded is set.
     */
    public static String getImageUrl(Context context, ImageData image, int size, boolean downloaded) {
        if (downloaded) {
            // The file scheme prefix lets the image loader read the saved path; size plays no part
            // here.
            return ImageDownloader.Scheme.FILE.wrap(image.sdcardPath);
        }
        // For example, id 42 at size 720 gives the service address followed by
        // image?id=42&size=720.
        return getServiceUrl(context) + "image?id=" + image.id + "&size=" + size;
    }

    /**
     * The image at the wallpaper's size: the larger of the two.
     */
    public static String getWallpaperUrl(Context context, ImageData image, int height, int width) {
        // For a 1280 by 720 screen the size asked for is 1280.
        return getImageUrl(context, image, Math.max(height, width), false);
    }
}
