/*
 * Shows one wallpaper from a paged list at full size. Arrow buttons step through the list, and
 * action buttons download or delete the image, share it, or set it as wallpaper. The list and its
 * total count are kept in MyApplication: onCreate reads them back, and when position passes the
 * loaded items, fetchImages posts a page request. Its ImageResponseHandler appends the page, saves
 * the list, reloads it and shows the image. displayImage loads the picture into the portrait or
 * landscape view; in portrait it slides a wide image across before enabling the actions. Each
 * action needs storage permission, then reuses a saved copy or starts a DownloadTask or
 * SaveWallpaperTask whose result reaches downloadListener.
 */
package com.ixnotix.walls;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.android.analytics.Analytics;
import com.android.api.ApiHelper;
import com.android.download.DownloadListener;
import com.android.download.DownloadTask;
import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.pinchzoom.ZoomAttacher;
import com.android.progressview.ProgressView;
import com.android.utils.AppUtils;
import com.android.utils.Constants;
import com.android.utils.Logger;
import com.android.utils.ShareHelper;
import com.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.ixnotix.hd.wallpapers.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class ImageDetailsActivity extends BaseActivity {
    private String tag = "ImageDetailsActivity";
    private LinearLayout bottomBar;

    private ImageView imgShare, imgDownload, imgSetAsWallpaper;
    private FrameLayout frmShare, frmDownload, frmSetAsWallpaper;

    private ImageView imgFullPhoto, imgFullPhotoLand;

    private ZoomAttacher zoomAttacher;

    /**
     * Local copy of the shared list, indexed by position. loadImagesFromApplication replaces its
     * contents with the application's list, and the response handler appends new pages to it.
     */
    private ArrayList<ImageData> images = new ArrayList<ImageData>();
    private TextView txtNoMedia;
    /**
     * Set from the "isHandleimage" intent extra. When true, the download button shows a tick icon,
     * share and wallpaper are hidden, and a saved image's path is returned to the caller instead
     * of being deleted.
     */
    boolean isHandleImage = false;

    private ImageView imgPrevious, imgNext;
    private FrameLayout frmPrevious, frmNext;

    /**
     * Zero-based index of the shown image in images, and also the start offset sent in page
     * requests. The "start" extra can set it, and ImageResponseHandler.takeBackStep undoes a move
     * when a request brings no images.
     */
    private int position = 0;
    /**
     * Item count used to bound navigation: the next arrow is dimmed at total - 1. It can be set by
     * the "total" extra, by the application's saved count or by a reply's total_count.
     */
    private int total = 0;
    /**
     * Bitmap of the shown image, kept only when the quality pref is 0. displayImage clears it, and
     * startDownload then writes it straight to disk with SaveWallpaperTask instead of downloading
     * again.
     */
    private Bitmap loadedBitmap = null;

    private ImageData currentImage;

    private LinearLayout rootLayout;
    /**
     * Reset to false by displayImage and set to true once the image is shown, after the slide
     * animation in portrait.
     */
    private boolean isImageLoaded = false;

    /**
     * Client of the latest page request. fetchImages cancels its requests and replaces it, so this
     * screen has at most one page request in flight.
     */
    private AsyncHttpClient httpClient;


    /**
     * Size passed to ApiHelper.getImageUrl for the displayed picture. onCreate sets it from the
     * quality pref.
     */
    private int requiredHeight;
    /**
     * Created afresh for each portrait image in onLoadingComplete.
     */
    private Animation slideAnimation;


    /**
     * Handles one page request. direction records how position moved before the request (1
     * forward, -1 back, 0 reset), so the move can be undone when a request brings no images.
     */
    private class ImageResponseHandler extends AsyncHttpResponseHandler {

        private int direction;

        public ImageResponseHandler(int direction) {
            super();
            this.direction = direction;
        }

        /**
         * Undoes the move recorded in direction. Example: 12 images are loaded (indices 0 to 11)
         * and next is pressed at 11, so position becomes 12 and a page with start 12 is requested.
         * If that request fails or returns nothing, position goes back to 11 and loadCurrentImage
         * shows the cached image again.
         */
        private void takeBackStep() {
            if (direction == 1) {
                position--;
            } else if (direction == -1) {
                position++;
            } else if (direction == 0) {
                position = 0;
            }
        }

        /**
         * Called with the raw body. It is decoded as UTF-8 text and mapped with Gson onto a
         * Category whose statuscode picks the branch: 0 means no images, 3 means service
         * unavailable, and 1 or 2 with a non-empty list means success.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            try {
                String result = new String(response, "UTF-8");

                if (result.length() > 0) {
                    Logger.debug(tag, "getImages response:" + result);
                    // Gson may return null for a blank or literal null document; every branch
                    // below checks for that, so null falls through to the final else.
                    Category category = new Gson().fromJson(result, Category.class);
                    if (category != null && category.statuscode == 0) {
                        // Status 0: the move is undone and the user is told that no images were
                        // found.
                        takeBackStep();
                        alertHelper.showMessage(getActivity(), getString(R.string.No_images_found));

                    } else if (category != null && category.statuscode == 3) {

                        // Service unavailable (statuscode 3): same rollback, then the flag is
                        // stored and the ads are hidden.
                        takeBackStep();
                        AppUtils.putBoolean(getActivity(), Constants.PREF_SERVICE_UNAVAILABLE, true);
                        hideAds();
                        alertHelper.showServiceDialog(getActivity(), getString(R.string.no_service_available), false, true);
                    } else if (category != null && (category.statuscode == 1 || category.statuscode == 2) && category.imageData != null && !category.imageData.isEmpty()) {
                        // A successful reply clears the service-unavailable flag. Status 2
                        // additionally stores ads as disabled and hides them, while status 1 turns
                        // the ads flag back off.
                        AppUtils.putBoolean(getActivity(), Constants.PREF_SERVICE_UNAVAILABLE, false);
                        if (category.statuscode == 2) {
                            AppUtils.putBoolean(getActivity(), Constants.PREF_ADS_DISABLED, true);
                            hideAds();
                        } else {
                            AppUtils.putBoolean(getActivity(), Constants.PREF_ADS_DISABLED, false);
                        }
                        // The server's total_count replaces total, which bounds the next arrow
                        // from here on.
                        total = Integer.valueOf(category.total_count);

                        // The page is appended at the end of images, not placed at position. Its
                        // first item therefore lands at the requested index only when the list
                        // held exactly position items before the request.
                        for (int i = 0; i < category.imageData.size(); i++) {
                            images.add(category.imageData.get(i));
                        }

                    } else {
                        // Any other reply, such as status 1 with no images, takes back the move as
                        // well, so the request below is not repeated without end.
                        takeBackStep();
                        alertHelper.showMessage(getActivity(), getString(R.string.No_images_found));
                    }

                    // Every non-empty reply ends here. The list is saved to the application and
                    // read back, which also sets total from the saved count. loadCurrentImage then
                    // shows the image at position, which is either a newly loaded one or, after a
                    // rollback, a cached one.
                    saveImagesToApplication(getActivity(), images, total);
                    loadImagesFromApplication(getActivity());
                    loadCurrentImage();

                } else {
                    // An empty body shows the message but does not roll position back and does not
                    // reload.
                    alertHelper.showMessage(getActivity(), getString(R.string.No_images_found));
                }
            } catch (Exception e2) {
                // Parse and other errors are only logged; no message is shown and position keeps
                // its move.
                Logger.error(e2);
            }
        }

        /**
         * Failures include timeouts and non-2xx replies; onFinish still runs afterwards and
         * re-enables the actions.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                      byte[] errorResponse, Throwable e) {
            try {
                // A failed request takes back the position move too.
                takeBackStep();
                Logger.debug(tag, "error:" + e.getMessage());
                showProgress(false);
            } catch (Exception e1) {
                Logger.error(e1);
            }

        }

        /**
         * Runs before the request is sent. Actions are locked and the portrait view is blanked so
         * the previous image is not shown while the next page is awaited.
         */
        @Override
        public void onStart() {
            super.onStart();
            try {

                disableActions();
                showProgress(true);
                imgFullPhoto.setImageResource(android.R.color.transparent);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        /**
         * Runs after success or failure and undoes the locks set in onStart. For a successful
         * page, displayImage's loader disables the actions again until that image finishes.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            try {
                showProgress(false);
                enableActions();
            } catch (Exception e) {
                Logger.error(e);
            }

        }
    }

    /**
     * Number of items requested per page; sent together with position as the start offset.
     */
    private int pageSize = 12;

    /**
     * Moving may need a page request, so the network is checked before any step. The clicked view
     * is matched by identity against the two arrow frames.
     */
    View.OnClickListener navigationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                alertHelper.showAlert(getActivity(),
                        getString(R.string.connection_title),
                        getString(R.string.connection_not_available));
                return;
            }
            if (v == frmNext) {
                showNext();
            } else if (v == frmPrevious) {
                showPrevious();
            }
        }


    };

    /**
     * Orientation of the current layout. It decides which image view is used, whether the window
     * is fullscreen and how DownloadTask fetches the file; onConfigurationChanged updates it.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Routes the three action frames. Each target checks storage permission first and, if it is
     * missing, asks for it with its own request code.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == frmDownload) {
                onDownloadClicked();
            } else if (v == frmSetAsWallpaper) {
                onSetAsWallpaperClicked();
            } else if (v == frmShare) {
                onShareClicked();
            }
        }
    };

    /**
     * If the image is not saved yet, it is queued with isShare set, and downloadListener shares it
     * once the file exists. Otherwise the saved file is shared at once. Permission is checked by
     * the callers, not here.
     */
    private void share() {
        Analytics.sendEvent(getActivity(), "Google Play Store", "Image Details", "Share");
        if (!Utils.isImageDownloaded(getActivity(), currentImage.id)) {
            MyQueue queue = new MyQueue();
            queue.photo = currentImage;
            queue.setAsWallpaper = false;
            queue.isShare = true;
            startDownload(getActivity(), queue);
        } else {

            String sdcardPath = Utils.getSavedImagePath(getActivity(), currentImage.id);
            ShareHelper.shareImage(getActivity(), sdcardPath, currentImage.file);
        }
    }

    /**
     * Without permission the request code REQUEST_SET_WALLPAPER brings control back to
     * setAsWallpaper through onRequestPermissionsResult once permission is granted.
     */
    private void onSetAsWallpaperClicked() {
        if (hasStoragePermission()) {
            setAsWallpaper();
        } else {
            requestStoragePermission(Constants.REQUEST_SET_WALLPAPER);

        }
    }

    /**
     * Same pattern as share: a missing file is downloaded with setAsWallpaper set, so
     * downloadListener hands the new file to setWallpaperFromPath. A saved file is handed over
     * directly.
     */
    private void setAsWallpaper() {
        Analytics.sendEvent(getActivity(), "Google Play Store", "Image Details", "Set As Wallpaper");
        if (!Utils.isImageDownloaded(getActivity(), currentImage.id)) {

            MyQueue queue = new MyQueue();
            queue.photo = currentImage;
            queue.setAsWallpaper = true;
            queue.isShare = false;
            startDownload(getActivity(), queue);

        } else {
            String sdcardPath = Utils.getSavedImagePath(getActivity(), currentImage.id);
            setWallpaperFromPath(sdcardPath);
        }
    }

    /**
     * Permission gate for download; REQUEST_DOWNLOAD resumes it in onRequestPermissionsResult.
     */
    private void onDownloadClicked() {
        if (hasStoragePermission()) {
            download();
        } else {
            requestStoragePermission(Constants.REQUEST_DOWNLOAD);
        }
    }

    /**
     * The button toggles between saving and removing the image. An unsaved image is downloaded; a
     * saved one is either returned to the caller in handle mode or deleted, after which the icon
     * changes back from delete to download.
     */
    private void download() {

        if (!Utils.isImageDownloaded(getActivity(), currentImage.id)) {
            Analytics.sendEvent(getActivity(), "Google Play Store", "Image Details", "Download");
            MyQueue queue = new MyQueue();
            queue.photo = currentImage;
            queue.setAsWallpaper = false;
            queue.isShare = false;
            startDownload(getActivity(), queue);
        } else {
            if (isHandleImage) {
                String sdcardPath = Utils.getSavedImagePath(getActivity(), currentImage.id);
                returnResult(sdcardPath);
            } else {
                Analytics.sendEvent(getActivity(), "Google Play Store", "Image Details", "Delete");
                String sdcardPath = Utils.getSavedImagePath(getActivity(), currentImage.id);
                // With no saved path nothing is deleted and no message appears.
                if (sdcardPath != null && sdcardPath.length() != 0) {
                    File file = new File(sdcardPath);
                    Utils.deleteImage(getActivity(), file);
                    updateDownloadIcon();
                    alertHelper.showMessage(getActivity(), getString(R.string.Deleted_successfully));
                }
            }
        }
    }

    /**
     * Only dims arrows, never re-enables them; showNext and showPrevious re-enable both before
     * each move. Example: total 30 and position 29 dims next; total 1 and position 0 dims both.
     */
    private void updateNavigationState() {
        if (position == total - 1) {
            disableNext();
        }
        if (position == 0) {
            disablePrevious();
        }
    }

    /**
     * Only the tint changes. The frame stays clickable, so showNext checks the bound itself.
     */
    private void disableNext() {
        int color = Color.parseColor("#77777777");
        imgNext.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Multiplying by white leaves the icon's own colors, undoing disableNext.
     */
    private void enableNext() {
        int color = Color.parseColor("#FFFFFF");
        imgNext.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void disablePrevious() {
        int color = Color.parseColor("#77777777");
        imgPrevious.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePrevious() {
        int color = Color.parseColor("#FFFFFF");
        imgPrevious.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Moves one step when position is below total - 1. Example: position 10 and total 30 gives 11,
     * loads that image, records the page change and may show an interstitial. At the end the arrow
     * is dimmed and nothing loads.
     */
    private void showNext() {
        if (position < total - 1) {
            position++;
            enableNext();
            enablePrevious();
            loadCurrentImage();
            trackPageChange();
            showInterstitialAd();
        } else {
            disableNext();
        }
    }

    /**
     * Mirror of showNext: steps back while position is above 0, otherwise dims the previous arrow.
     */
    private void showPrevious() {
        if (position > 0) {
            position--;
            enableNext();
            enablePrevious();
            loadCurrentImage();
            trackPageChange();
            showInterstitialAd();
        } else {
            disablePrevious();
        }
    }

    /**
     * Shows the image at position if it is already loaded, otherwise requests the page that starts
     * at position. At the last position the next arrow is dimmed as well.
     */
    private void loadCurrentImage() {
        // The network is checked even for an image already in images, because displayImage still
        // loads its picture by URL.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {

                if (position == total - 1) {
                    disableNext();
                }
                // A cached item is shown directly. Otherwise a page starting at position is
                // requested, and its handler calls back here once the list is updated.
                if (images.size() > position) {
                    currentImage = images.get(position);
                    displayImage();
                } else {
                    fetchImages(1);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            alertHelper.showAlert(getActivity(),
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }

    /**
     * Shows currentImage, so it must be non-null. State from the previous image is reset first. A
     * new ZoomAttacher is bound to whichever view matches orientation, and the picture is loaded
     * asynchronously by URL.
     */
    private void displayImage() {

        // Clearing the kept bitmap stops startDownload from saving the previous image's pixels
        // under the new image's name.
        loadedBitmap = null;
        isImageLoaded = false;

        updateNavigationState();

        updateDownloadIcon();

        // Both views are blanked and their animations stopped, so a slide left over from the
        // previous portrait image does not continue.
        imgFullPhoto.setImageBitmap(null);
        imgFullPhotoLand.setImageBitmap(null);
        imgFullPhoto.clearAnimation();
        imgFullPhotoLand.clearAnimation();

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            imgFullPhotoLand.setVisibility(View.VISIBLE);
            imgFullPhoto.setVisibility(View.GONE);
            // Landscape: the fullscreen view is used as is, with no resizing or slide animation.
            zoomAttacher = new ZoomAttacher(imgFullPhotoLand);
            zoomAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Logger.debug(tag, "required_height:" + requiredHeight);
            imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), currentImage, requiredHeight,
                    false), imgFullPhotoLand, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri,
                              View view) {
                    showProgress(true);
                    disableActions();
                }

                @Override
                public void onLoadingComplete(String imageUri,
                              View view, Bitmap loadedImage) {
                    try {

                        // A quality pref of 0 keeps the decoded bitmap so startDownload can save
                        // it without another download. Any other value, including the 720 default,
                        // leaves loadedBitmap null.
                        int image_quality = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);
                        if (image_quality == 0) {
                            loadedBitmap = loadedImage;
                        }

                        showProgress(false);
                        // The zoom helper is refreshed after the new drawable is set, so its
                        // matrix fits this image rather than the previous one.
                        zoomAttacher.update();
                        zoomAttacher.resetMatrix();
                        isImageLoaded = true;
                        enableActions();
                        updateDownloadIcon();
                        updateNavigationState();

                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri,
                              View view, FailReason failReason) {

                    try {
                        Logger.debug(tag, "failReason getCause:" + failReason.getCause());
                        Logger.debug(tag, "failReason getType:" + failReason.getType());
                        // An IO error shows the no-media text once. If the network is up the
                        // wording is about the service, otherwise about the connection. The text
                        // stays visible until initViews hides it again.
                        if (failReason.getType() == FailReason.FailType.IO_ERROR && txtNoMedia.getVisibility() == View.GONE) {
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                txtNoMedia.setText(R.string.no_service_available);
                            } else {
                                txtNoMedia.setText(R.string.connection_not_available);
                            }
                            txtNoMedia.setVisibility(View.VISIBLE);
                        }

                        showProgress(false);
                        alertHelper.showMessage(getActivity(),
                                getString(R.string.Fail_to_load_image));

                    } catch (Exception e) {
                        Logger.error(e);
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri,
                              View view) {
                    try {
                        showProgress(false);
                        updateDownloadIcon();
                    } catch (Exception e) {
                        Logger.error(e);
                    }

                }
            });
        } else {
            // Portrait: the view is widened to the image's cropped width and slid sideways once
            // before the actions are enabled.
            final int screen_width = Utils.getScreenWidth(getActivity());
            ViewGroup.LayoutParams lp = imgFullPhoto.getLayoutParams();

            // The view is reset to fill its parent before loading, in case an earlier image left a
            // wider width.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imgFullPhoto.setLayoutParams(lp);

            imgFullPhotoLand.setVisibility(View.GONE);
            imgFullPhoto.setVisibility(View.VISIBLE);

            zoomAttacher = new ZoomAttacher(imgFullPhoto);
            zoomAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Logger.debug(tag, "required_height:" + requiredHeight);

            imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), currentImage, requiredHeight,
                    false), imgFullPhoto, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri,
                              View view) {
                    showProgress(true);
                    disableActions();
                }

                @Override
                public void onLoadingComplete(String imageUri,
                              View view, Bitmap loadedImage) {
                    try {

                        int image_quality = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);
                        if (image_quality == 0) {
                            loadedBitmap = loadedImage;
                        }

                        showProgress(false);
                        zoomAttacher.update();
                        zoomAttacher.resetMatrix();
                        // Bounds of the drawable after CENTER_CROP scaling, used to measure how
                        // wide the image is drawn.
                        RectF displayRect = zoomAttacher.getDisplayRect();

                        ViewGroup.LayoutParams lp = imgFullPhoto.getLayoutParams();

                        Logger.debug(tag, "img_width:" + (displayRect.right - displayRect.left));

                        // The view is given the drawn image's width, so the whole picture is laid
                        // out and can slide past the screen.
                        lp.width = (int) (displayRect.right - displayRect.left);
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        imgFullPhoto.setLayoutParams(lp);

                        imgFullPhoto.clearAnimation();
                        // Half the overflow beyond the screen. Example: drawn width 1620 on a 1080
                        // screen gives (1620 - 1080) / 2 = 270, so the view moves 270 px left over
                        // 2 s. A narrower image gives a negative value and moves right.
                        int diff = (int) (((displayRect.right - displayRect.left) - screen_width) / 2);

                        Logger.debug(tag, "anim_width :" + diff);

                        slideAnimation = new TranslateAnimation(0, -diff, 0, 0);
                        slideAnimation.setDuration(2000);
                        // With fill-after off, the view jumps back to its start offset when the
                        // animation ends; onAnimationEnd then restores its normal size.
                        slideAnimation.setFillAfter(false);
                        slideAnimation.setInterpolator(new LinearInterpolator());

                        slideAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Restores full-parent size and resets the zoom for that size.
                                // Only here, about 2 s after loading, does the portrait image
                                // count as loaded and are the actions enabled.
                                imgFullPhoto.clearAnimation();
                                ViewGroup.LayoutParams lp = imgFullPhoto.getLayoutParams();

                                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                imgFullPhoto.setLayoutParams(lp);
                                zoomAttacher.update();
                                zoomAttacher.resetMatrix();
                                isImageLoaded = true;
                                enableActions();
                                updateDownloadIcon();
                                updateNavigationState();
                            }
                        });

                        // setAnimation with no start time begins the slide on the view's next
                        // draw, which the setLayoutParams call above requests.
                        imgFullPhoto.setAnimation(slideAnimation);


                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri,
                              View view, FailReason failReason) {

                    try {
                        Logger.debug(tag, "failReason getCause:" + failReason.getCause());
                        Logger.debug(tag, "failReason getType:" + failReason.getType());
                        if (failReason.getType() == FailReason.FailType.IO_ERROR && txtNoMedia.getVisibility() == View.GONE) {
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                txtNoMedia.setText(R.string.no_service_available);
                            } else {
                                txtNoMedia.setText(R.string.connection_not_available);
                            }
                            txtNoMedia.setVisibility(View.VISIBLE);
                        }

                        showProgress(false);
                        alertHelper.showMessage(getActivity(),
                                getString(R.string.Fail_to_load_image));

                    } catch (Exception e) {
                        Logger.error(e);
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri,
                              View view) {

                    try {
                        showProgress(false);
                        updateDownloadIcon();
                    } catch (Exception e) {
                        Logger.error(e);
                    }

                }
            });
        }
    }

    /**
     * First sets the icon for the mode, then, with storage permission, swaps in the delete icon
     * for an image that is already saved, outside handle mode. Without permission the saved state
     * is not checked, so the default icon stays. currentImage must be non-null when permission is
     * held.
     */
    private void updateDownloadIcon() {

        if (isHandleImage) {
            imgDownload.setImageResource(R.drawable.right);
        } else {
            imgDownload.setImageResource(R.drawable.ic_down_white);
        }
        if (hasStoragePermission()) {
            if (!Utils.isImageDownloaded(getActivity(), currentImage.id)) {
                if (isHandleImage) {
                    imgDownload.setImageResource(R.drawable.right);
                } else {
                    imgDownload.setImageResource(R.drawable.ic_down_white);
                }
            } else {
                if (isHandleImage) {
                    imgDownload.setImageResource(R.drawable.right);
                } else {
                    imgDownload.setImageResource(R.drawable.ic_delete);
                }
            }
        }
    }

    /**
     * Only the three action frames are toggled; the arrows are not affected.
     */
    private void enableActions() {
        frmDownload.setEnabled(true);
        frmSetAsWallpaper.setEnabled(true);
        frmShare.setEnabled(true);
    }

    private void disableActions() {
        frmDownload.setEnabled(false);
        frmSetAsWallpaper.setEnabled(false);
        frmShare.setEnabled(false);
    }

    /**
     * Does nothing if the download directory path is empty. With the quality pref at 0 and the
     * bitmap in memory, SaveWallpaperTask writes that bitmap; otherwise a DownloadTask fetches the
     * file, using orientation. Both report to downloadListener.
     */
    private void startDownload(Activity activity, MyQueue queue) {
        try {

            int image_quality = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);
            String sdcardPath = Utils.getDownloadDirectory(getActivity(), true);
            if (sdcardPath != null && sdcardPath.length() != 0) {

                if (image_quality == 0 && loadedBitmap != null) {
                    new SaveWallpaperTask(queue).execute();
                } else {
                    downloadTask = new DownloadTask(activity, queue, orientation, downloadListener);
                    downloadTask.execute();
                }
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Writes loadedBitmap, as it was when the save started, to the download directory as JPEG,
     * then reports through downloadListener the same way a finished download does.
     */
    private class SaveWallpaperTask extends AsyncTask<Void, Void, Boolean> {
        MyQueue queue;
        String fileName;
        // Taken when the save starts, since stepping to another image clears loadedBitmap.
        Bitmap bitmap = loadedBitmap;

        public SaveWallpaperTask(MyQueue queue) {
            this.queue = queue;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // The file name combines the image id and its file value so each image has one
                // saved name.
                fileName = "Hd Wallpapers_" + queue.photo.id + "_" + queue.photo.file + ".jpg";

                try {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                    int desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
                    int desiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();

                    InputStream inStream = new URL(ApiHelper
                            .getWallpaperUrl(getActivity(), queue.photo,
                                    desiredMinimumHeight,
                                    desiredMinimumWidth))
                            .openConnection().getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(inStream);
                    inStream.close();

                    if (bmp != null) {
                        Logger.debug(tag, "Saving bmp:");
                        bmp.recycle();


                    }
                } catch (Exception e) {
                    Logger.error(e);
                }

                // The file goes into the download directory. A null bitmap or an I/O failure
                // throws, is logged, and the task returns false.
                File file = new File(Utils.getDownloadDirectory(getActivity(), false),
                        fileName);

                Logger.debug(tag, "Saving Path:" + file.getPath());

                OutputStream outStream = new FileOutputStream(file);
                // JPEG at quality 100; the stream is closed only after compress succeeds.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.close();

                return true;
            } catch (Exception e) {
                Logger.debug(tag, e.getMessage());
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        /**
         * Only success is passed to downloadListener. A failed save just hides the progress view
         * and shows no message.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                showProgress(false);
                if (result) {
                    downloadListener.onDownloadComplete(result, queue);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Hands the saved path back to the launching activity under the "sdcardPath" extra with
     * RESULT_OK and closes this screen.
     */
    private void returnResult(String sdcardPath) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("sdcardPath", sdcardPath);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Latest DownloadTask started by startDownload.
     */
    DownloadTask downloadTask;

    /**
     * Common end point for DownloadTask and SaveWallpaperTask. A false state is ignored. Otherwise
     * the saved file is added to the gallery, the icon is refreshed, and the queue's flags choose
     * wallpaper, share or a success message. In handle mode, the path saved for currentImage is
     * then returned.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadComplete(Boolean state,
                                       MyQueue queue) {
            if (state) {
                String sdcardPath = Utils.getSavedImagePath(getActivity(),
                        queue.photo.id);
                // Without a saved path the listener stops silently: no gallery entry, no message.
                if (sdcardPath == null || sdcardPath.length() == 0) {
                    return;
                }

                Logger.debug("sdcardPath", sdcardPath);
                final File file = new File(sdcardPath);
                Utils.addImageToGallery(getActivity(), file);
                updateDownloadIcon();

                if (queue.setAsWallpaper) {
                    setWallpaperFromPath(sdcardPath);
                } else if (queue.isShare) {
                    ShareHelper.shareImage(getActivity(), sdcardPath, queue.photo.file);
                } else {
                    alertHelper.showMessage(getActivity(), getString(R.string.Downloaded_successfully));
                }
                if (isHandleImage) {
                    returnResult(Utils.getSavedImagePath(getActivity(), currentImage.id));
                }

            }
        }
    };

    /**
     * Created lazily on the first showProgress(true) and reused for every later load.
     */
    ProgressView progressView;

    /**
     * Any exception from the progress view is logged and swallowed, so callers never fail because
     * of it.
     */
    private void showProgress(boolean isLoading) {

        try {
            if (isLoading) {
                if (progressView == null) {
                    progressView = new ProgressView(
                            getActivity());
                }
                if (progressView != null) {
                    int color = Color.parseColor("#069CDC");
                    progressView.setColor(color);
                    progressView.run();
                }
            } else {
                if (progressView != null) {
                    progressView.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Posts one page request for pageSize items starting at position. direction goes into the
     * handler so that a failed or empty reply can undo the position move.
     */
    private void fetchImages(int direction) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            alertHelper.showAlert(getActivity(),
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
            return;
        }
        try {
            RequestParams params = ApiHelper
                    .getImageParams(getActivity(), String.valueOf(position),
                            String.valueOf(pageSize));

            // Earlier requests are cancelled, with interruption allowed, so a late reply cannot
            // append a page after a newer one.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }

            final ImageResponseHandler imageResponseHandler = new ImageResponseHandler(direction);

            // A fresh client per request: 60 s timeout, redirects followed, and the user agent
            // taken from the "User_Agent" pref, empty when unset.
            httpClient = new AsyncHttpClient();
            httpClient.setTimeout(60 * 1000);
            httpClient.setEnableRedirects(true);
            httpClient.setUserAgent(AppUtils.getString(getActivity(), "User_Agent", ""));
            httpClient.post(getActivity(),
                    ApiHelper.getImagesUrl(getActivity()), params,
                    imageResponseHandler);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Reads optional launch extras. "start" and "total" are decimal strings, and Integer.parseInt
     * throws on anything else, which propagates out of onCreate. "Category" holds one ImageData as
     * JSON and becomes currentImage.
     */
    private void readIntent() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        Intent mIntent = getIntent();

        if (mIntent.hasExtra("start")) {
            position = Integer.parseInt(mIntent.getStringExtra("start"));
        }
        if (mIntent.hasExtra("total")) {
            total = Integer.parseInt(mIntent.getStringExtra("total"));
        }

        if (mIntent.hasExtra("Category")) {
            String json = mIntent.getStringExtra("Category");
            Logger.debug(tag, "Category Image Deatails::" + json);
            currentImage = new Gson().fromJson(json, ImageData.class);

        }

        if (mIntent.hasExtra("isHandleimage")) {
            isHandleImage = mIntent.getBooleanExtra("isHandleimage", false);
        }
    }

    ImageLoader imageLoader;

    /**
     * The loader is a process-wide singleton; this only keeps a reference for displayImage and
     * onConfigurationChanged.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Landscape hides the status bar; portrait clears that flag. Both use the same layout, so
     * rebuilding after rotation only changes the flag and which image view initViews binds.
     */
    private void setupLayout() {

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setContentView(R.layout.activity_image_details);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setContentView(R.layout.activity_image_details);
        }
        initViews();
    }

    /**
     * Looks up the views of a freshly set layout, wires the click listeners and sets up colors and
     * ads. It then defers the first image until layout so that sizes can be measured.
     */
    private void initViews() {

        rootLayout = (LinearLayout) findViewById(R.id.image_details_layout);

        bottomBar = (LinearLayout) findViewById(R.id.lay_bootom_bar);

        txtNoMedia = (TextView) findViewById(R.id.imgNoMedia);
        txtNoMedia.setText(R.string.no_service_available);
        txtNoMedia.setVisibility(View.GONE);

        imgNext = (ImageView) findViewById(R.id.img_next);
        frmNext = (FrameLayout) findViewById(R.id.frm_next);
        frmNext.setOnClickListener(navigationClickListener);

        imgPrevious = (ImageView) findViewById(R.id.img_previous);
        frmPrevious = (FrameLayout) findViewById(R.id.frm_previous);
        frmPrevious.setOnClickListener(navigationClickListener);

        imgShare = (ImageView) findViewById(R.id.imgShare);
        frmShare = (FrameLayout) findViewById(R.id.frmShare);
        frmShare.setOnClickListener(actionClickListener);

        imgDownload = (ImageView) findViewById(R.id.imgDownload);
        frmDownload = (FrameLayout) findViewById(R.id.frmDownload);
        frmDownload.setOnClickListener(actionClickListener);

        imgSetAsWallpaper = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        frmSetAsWallpaper = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        frmSetAsWallpaper.setOnClickListener(actionClickListener);


        // In handle mode share and wallpaper are made invisible rather than gone, so the bar keeps
        // its spacing.
        if (isHandleImage) {
            imgDownload.setImageResource(R.drawable.right);
            frmShare.setVisibility(View.INVISIBLE);
            frmSetAsWallpaper.setVisibility(View.INVISIBLE);
        } else {
            imgDownload.setImageResource(R.drawable.ic_down_white);
        }

        imgFullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        imgFullPhotoLand = (ImageView) findViewById(R.id.imgFullPhoto_land);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            zoomAttacher = new ZoomAttacher(imgFullPhotoLand);
        } else {
            zoomAttacher = new ZoomAttacher(imgFullPhoto);
        }
        zoomAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);


        applyBarColors();
        loadBannerAd(R.id.adLayout);
        loadInterstitialAd();

        // Waits for the first layout pass, so view sizes are known before displayImage measures
        // the display rect.
        ViewTreeObserver observer = rootLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {

                    // The listener is removed on its first call so it runs once per layout setup.
                    // Before API 16 the older method name is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    Logger.debug(tag, "root_layout Width x Height:"
                            + rootLayout.getMeasuredWidth() + " x "
                            + rootLayout.getMeasuredHeight());

                    // An image from the intent, or the one shown before a rotation, is displayed
                    // directly. Otherwise the item at position is taken from the list or fetched.
                    if (currentImage != null) {
                        displayImage();
                    } else {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            loadCurrentImage();
                        } else {
                            alertHelper.showAlert(getActivity(),
                                    getString(R.string.connection_title),
                                    getString(R.string.connection_not_available));
                        }
                    }

                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

    /**
     * Replaces images with the application's list and total with its count. A context whose
     * application is not MyApplication throws ClassCastException, which is logged and leaves both
     * unchanged.
     */
    public void loadImagesFromApplication(Context context) {
        try {
            MyApplication application = (MyApplication) context
                    .getApplicationContext();
            images.clear();
            images.addAll(application.getImageList());
            total = application.getTotalCount();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Stores the list and its total item count, and saveData persists them.
     */
    public void saveImagesToApplication(Context context, ArrayList<ImageData> data, int totalCount) {
        try {
            MyApplication application = (MyApplication) context
                    .getApplicationContext();
            application.setImageList(data);
            application.setTotalCount(totalCount);
            application.saveData();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The order matters: readIntent sets position, total and currentImage before the application's
     * list is loaded, and the loaded count then replaces total. Orientation is fixed and read
     * before setupLayout builds the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();

        Analytics.sendScreen(getActivity(), "Image Details");

        initImageLoader();
        loadImagesFromApplication(getActivity());

        //image depand upon screen resolution
        if (Utils.getScreenWidth(getActivity()) > 1280) {
            requiredHeight = 1300;
        } else {
            requiredHeight = Utils.getScreenWidth(getActivity());
        }

        //image depand upon user selection of quality
        requiredHeight = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);

        // The "screen_orientation" pref defaults to true, which locks portrait; false locks
        // landscape.
        if (AppUtils.getBoolean(getActivity(), "screen_orientation", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        orientation = getScreenOrientation();

        setupLayout();

    }

    /**
     * Hands an existing file to the system for use as wallpaper. A path that is not a regular file
     * is ignored. Otherwise the file is scanned to get a content Uri, and on the UI thread a "Set
     * as:" chooser for ACTION_ATTACH_DATA is offered, falling back to a plain image viewer if that
     * cannot start.
     */
    public void setWallpaperFromPath(String sdcardPath) {
        try {
            File file = new File(sdcardPath);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{file
                                .toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(final String path,
                                                        final Uri uri) {

                                try {
                                    // The scan callback is not guaranteed to run on the main
                                    // thread, so the progress view and activity start are moved
                                    // onto the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgress(false);
                                            Logger.debug(tag, "picUri : " + uri);

                                            try {
                                                Intent intent = new Intent(
                                                        Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent,
                                                        "Set as:"));
                                            } catch (Exception e) {
                                                Logger.error(e);

                                                try {

                                                    final Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    startActivity(intent);

                                                } catch (Exception ex) {
                                                    Logger.error(ex);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Logger.error(e);
                                    showProgress(false);
                                    alertHelper.showMessage(getActivity(),
                                            getString(R.string.Fail_to_load_image));
                                }

                            }
                        });
            }
        } catch (Exception e) {
            Logger.error(e);
            showProgress(false);
            alertHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * The bar gets the same background in both orientations. All icons are tinted white with
     * multiply, which leaves their colors as drawn and clears any dimming from disableNext or
     * disablePrevious.
     */
    public void applyBarColors() {

        try {

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                try {

                    bottomBar.setBackgroundColor(Color.parseColor("#35000000"));

                } catch (Exception e) {
                    Logger.error(e);
                }
            } else {
                try {

                    bottomBar.setBackgroundColor(Color.parseColor("#35000000"));

                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            int color = Color.parseColor("#FFFFFF");
            imgNext.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            imgPrevious.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            imgShare.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            imgDownload.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            imgSetAsWallpaper.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Share Image..
     */
    public void onShareClicked() {
        if (hasStoragePermission()) {
            share();
        } else {
            requestStoragePermission(Constants.REQUEST_SHARE);
        }
    }

    /**
     * Reached instead of recreation when the activity handles configuration changes itself. The
     * image loads, animations and zoom helper tied to the old views are stopped and the references
     * cleared. setupLayout then inflates the layout again, and its layout listener re-displays
     * currentImage.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // The layout is recreated, so release the old views first
            alertHelper.dismiss();
            showProgress(false);
            imgShare = null;
            imgDownload = null;
            imgSetAsWallpaper = null;
            frmShare = null;
            frmDownload = null;
            frmSetAsWallpaper = null;

            if (imgFullPhoto != null) {
                imgFullPhoto.setImageBitmap(null);
                imageLoader.cancelDisplayTask(imgFullPhoto);
                imgFullPhoto.clearAnimation();
                imgFullPhoto = null;
            }
            if (imgFullPhotoLand != null) {
                imgFullPhotoLand.setImageBitmap(null);
                imageLoader.cancelDisplayTask(imgFullPhotoLand);
                imgFullPhotoLand.clearAnimation();
                imgFullPhotoLand = null;
            }
            if (zoomAttacher != null) {
                zoomAttacher.cleanup();
                zoomAttacher = null;
            }

            imgPrevious = null;
            imgNext = null;
            frmPrevious = null;
            frmNext = null;
            txtNoMedia = null;
            rootLayout = null;
        } catch (Exception e) {
            Logger.error(e);
        }

        // Any other value, such as undefined, keeps the previous orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        setupLayout();

    }

    /**
     * Resources are released before the base class tears down.
     */
    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Permission is checked again instead of reading grantResults. If it was denied, nothing
     * happens and no message is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == Constants.REQUEST_SET_WALLPAPER) {
            if (hasStoragePermission()) {
                setAsWallpaper();
            }
        } else if (requestCode == Constants.REQUEST_DOWNLOAD) {
            if (hasStoragePermission()) {
                download();
            }
        } else if (requestCode == Constants.REQUEST_SHARE) {
            if (hasStoragePermission()) {
                share();
            }
        }
    }

}
