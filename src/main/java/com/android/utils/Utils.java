/*
 * Finds the saved wallpapers by listing the public Pictures/HD Wallpapers folder and splitting
 * each file name back into id and file, so the file names are the only record of what is saved.
 * getSavedImagePath and isImageDownloaded scan that list again on every call. addImageToGallery
 * and deleteImage tell the media scanner about a file that was added or removed.
 */
package com.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.android.objects.ImageData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The saved wallpapers, each Hd Wallpapers_<id>_<file>.jpg in the download folder, and the
 * screen's size.
 */
public class Utils {
    private static final String FOLDER_NAME = "HD Wallpapers";
    /**
     * Must match the prefix that DownloadTask writes, case included, or saved files are skipped;
     * it differs in case from FOLDER_NAME.
     */
    private static final String FILE_PREFIX = "Hd Wallpapers_";

    private static File getDownloadFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER_NAME);
    }

    /**
     * The download folder, made first when create is set; "" when no storage is mounted.
     */
    public static String getDownloadDirectory(Context context, boolean create) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Storage that is missing or mounted read-only both give the empty string.
            return "";
        }
        File folder = getDownloadFolder();
        if (create) {
            // Also makes any missing parent folders; a folder that already exists is left as it
            // is.
            folder.mkdirs();
        }
        return folder.getPath();
    }

    /**
     * The saved wallpapers, by file name, read back from the names of their files.
     */
    public static ArrayList<ImageData> getDownloadedImages() {
        ArrayList<ImageData> images = new ArrayList<>();
        File[] files = getDownloadFolder().listFiles();
        // listFiles gives null when the folder is missing or unreadable, which is taken to mean no
        // saved images.
        if (files == null) {
            return images;
        }
        // Sorted by path; the folder and prefix are the same for every file, so the order is by id
        // as text, and id 10 comes before id 9.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (!name.startsWith(FILE_PREFIX) || !name.endsWith(".jpg")) {
                continue;
            }
            // For example, Hd Wallpapers_42_sea_blue.jpg gives 42_sea_blue.
            String idAndFile = name.substring(FILE_PREFIX.length(), name.length() - ".jpg".length());
            // Split at the first underscore, so the file part may contain underscores but the id
            // may not: 42_sea_blue gives id 42 and file sea_blue. A name with nothing before the
            // underscore gives split 0 and is skipped.
            int split = idAndFile.indexOf('_');
            if (split > 0) {
                ImageData image = new ImageData();
                image.id = idAndFile.substring(0, split);
                image.file = idAndFile.substring(split + 1);
                image.sdcardPath = file.getPath();
                images.add(image);
            }
        }
        return images;
    }

    /**
     * The saved file of the wallpaper with this id, or "" when it is not saved.
     */
    public static String getSavedImagePath(Context context, String id) {
        for (ImageData image : getDownloadedImages()) {
            // The first match in sorted order wins; image.id comes from a substring, so it is
            // never null here.
            if (image.id.equals(id)) {
                return image.sdcardPath;
            }
        }
        return "";
    }

    public static boolean isImageDownloaded(Context context, String id) {
        // An empty path means the wallpaper is not saved.
        return getSavedImagePath(context, id).length() != 0;
    }

    public static void addImageToGallery(Context context, File file) {
        // The scan broadcast makes the media store index the file, so gallery apps show it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Deletes the file, and scans its path again so that the gallery drops it.
     */
    public static void deleteImage(Context context, File file) {
        file.delete();
        addImageToGallery(context, file);
    }

    public static int getScreenWidth(Context context) {
        // The width in pixels of the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
