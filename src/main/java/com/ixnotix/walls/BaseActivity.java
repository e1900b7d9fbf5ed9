/*
 * The base class of the app's screens, holding per-screen state: a main-thread handler, an
 * AlertHelper, and the banner's container and view. The banner is added and removed by
 * loadBannerAd, destroyBannerAd and hideAds, while the interstitial goes through the app-wide
 * AdHelper. releaseResources clears pending handler work, the open dialog and the banner.
 * initOnlineServices answers asynchronously through a local broadcast, so a screen must register a
 * receiver for that action to hear it.
 */
package com.ixnotix.walls;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.android.analytics.Analytics;
import com.android.api.ApiHelper;
import com.android.utils.AdHelper;
import com.android.utils.AlertHelper;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * What the screens share: dialogs, the storage permission, the banner and interstitial ads, and
 * the app status from the wallpaper service.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Bound to the main looper, so posted work runs on the UI thread; releaseResources removes
     * whatever is still queued.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public AlertHelper alertHelper = new AlertHelper();
    /**
     * Kept so that hideAds can hide the container after loadBannerAd has found it; null until
     * then.
     */
    private ViewGroup adLayout;
    private View bannerAd;

    /**
     * Every screen follows the orientation chosen on the dashboard: portrait unless it is off.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unset screen_orientation counts as true, so a fresh install opens in portrait.
        setRequestedOrientation(AppUtils.getBoolean(this, "screen_orientation", true)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * The orientation that the screen has asked for: landscape when requested, else portrait.
     */
    public int getScreenOrientation() {
        // Reads the requested orientation, not the current one; any request other than landscape,
        // sensor modes included, gives portrait.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission(int requestCode) {
        // The result arrives in onRequestPermissionsResult with the same requestCode, such as
        // Constants.REQUEST_DOWNLOAD.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Puts a banner in the container, or hides the container while ads are off.
     */
    public void loadBannerAd(int containerId) {
        // Removes any earlier banner first, so repeated calls leave only one banner in the
        // container.
        destroyBannerAd();
        adLayout = (ViewGroup) findViewById(containerId);
        if (AdHelper.isEnabled(this)) {
            bannerAd = AdHelper.createBanner(this);
            adLayout.addView(bannerAd);
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    public void destroyBannerAd() {
        // Detaches the banner from whatever parent holds it, even if that is no longer adLayout.
        if (bannerAd != null && bannerAd.getParent() != null) {
            ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
        }
        bannerAd = null;
    }

    public void hideAds() {
        destroyBannerAd();
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
        // Also drops the shared interstitial, so no interstitial shows until loadInterstitialAd is
        // called again while ads are on.
        AdHelper.releaseAd(this);
    }

    public void loadInterstitialAd() {
        AdHelper.loadAd(this);
    }

    public void showInterstitialAd() {
        // There is no follow-up action, so nothing happens when no ad is ready.
        AdHelper.showAd(this, null);
    }

    /**
     * Starts the screen for its result once the interstitial is closed.
     */
    public void startActivityWithAd(final Activity activity, final Intent intent, final int requestCode) {
        // The screen starts only after the ad closes, or at once when no ad is ready or ads are
        // off; the given activity launches it, so that activity's onActivityResult receives
        // requestCode.
        AdHelper.showAd(activity, new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    public void trackPageChange() {
        // The action is the runtime class's simple name, so each subclass reports page changes
        // under its own name.
        Analytics.sendEvent(this, "Google Play Store", getClass().getSimpleName(), "Page Change");
    }

    public void releaseResources() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        alertHelper.dismiss();
        destroyBannerAd();
    }

    /**
     * Starts analytics and asks the wallpaper service for the app status. The reply is broadcast
     * locally as <package>.UPDATE_ACTION with extra <package>.SPLASH_DATA.
     */
    public void initOnlineServices() {
        Analytics.init(this);
        // version_code goes out as 0 when the package lookup failed.
        RequestParams params = new RequestParams("version_code", String.valueOf(AppUtils.getVersionCode(this)));
        new AsyncHttpClient().post(this, ApiHelper.getStatusUrl(this), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The action and the extra are prefixed with the package name, so they match only
                // this app's receivers; the body is passed on as a string decoded with the
                // platform's default charset.
                Intent intent = new Intent(getPackageName() + ".UPDATE_ACTION");
                intent.putExtra(getPackageName() + ".SPLASH_DATA", new String(responseBody));
                LocalBroadcastManager.getInstance(BaseActivity.this).sendBroadcast(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure is only logged and no broadcast is sent, so receivers keep whatever
                // state they had.
                Logger.debug("initOnlineServices", "app status failed: " + error);
            }
        });
    }
}
