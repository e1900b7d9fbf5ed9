/*
 * Runs once per process start: it sets up the shared ImageLoader with memory and disk caching,
 * bumps the start counters behind the rate and +1 prompts, and restores the wallpaper list and
 * total count. Screens read and replace that state through the getters and setters. saveData
 * writes it under the same preference keys that onCreate reads, so only what was saved before the
 * process ended comes back.
 */
package com.ixnotix.walls;

import android.app.Application;

import com.android.objects.ImageData;
import com.android.utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Sets up the image loader once, counts each start towards the rate and +1 prompts, and holds the
 * wallpaper list that the screens share, saved for the next start.
 */
public class MyApplication extends Application {
    private ArrayList<ImageData> imageList = new ArrayList<>();
    private int totalCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // Init must run before any screen asks ImageLoader to display, and the caching options
        // become the default for every display.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
        countStart("rateus_count");
        countStart("google_plus_count");
        String savedList = AppUtils.getString(this, "image_list", "");
        // An empty string means nothing was saved yet, so the empty list stays.
        if (savedList.length() != 0) {
            // The TypeToken keeps the ImageData element type that a plain class literal would
            // lose.
            imageList = new Gson().fromJson(savedList, new TypeToken<ArrayList<ImageData>>() {
            }.getType());
        }
        totalCount = AppUtils.getInt(this, "total_count", 0);
    }

    /**
     * One more start, unless the prompt is off for good (-1).
     */
    private void countStart(String key) {
        int count = AppUtils.getInt(this, key, 0);
        if (count != -1) {
            AppUtils.putInt(this, key, count + 1);
        }
    }

    public ArrayList<ImageData> getImageList() {
        return imageList;
    }

    /**
     * Keeps a copy, since the screens clear their own list before they read this one back.
     */
    public void setImageList(ArrayList<ImageData> list) {
        imageList = new ArrayList<>(list);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void saveData() {
        AppUtils.putString(this, "image_list", new Gson().toJson(imageList));
        AppUtils.putInt(this, "total_count", totalCount);
    }
}
