/*
 * A plain holder passed between the list, the downloader and the saved list;
 * Utils.getDownloadedImages fills all three fields from a saved file's name.
 */
package com.android.objects;

/**
 * One wallpaper: its id and file name on the wallpaper service, and sdcardPath once it is saved.
 */
public class ImageData {
    public String id;
    public String file;
    public String sdcardPath;
}
