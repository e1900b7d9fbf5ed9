/*
 * Handed to DownloadTask and back to its listener unchanged, so both flags reach the code that
 * runs after the save.
 */
package com.android.objects;

/**
 * A wallpaper to download, and what follows once it is saved.
 */
public class MyQueue {
    public ImageData photo;
    public boolean setAsWallpaper;
    public boolean isShare;
}
