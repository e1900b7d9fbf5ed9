package com.ixnotix.walls.stubs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad network's SDK, not the real network: a banner is a plain view marked
 * "Ad", and an interstitial closes as soon as it is shown. Nothing is fetched.
 */
public class AdNetwork {

    public static View newBanner(Context context) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setPadding(0, 24, 0, 24);
        return banner;
    }

    public static class Interstitial {
        private boolean loaded = false;

        public void load() {
            loaded = true;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void show(Runnable onClosed) {
            loaded = false;
            onClosed.run();
        }
    }
}
