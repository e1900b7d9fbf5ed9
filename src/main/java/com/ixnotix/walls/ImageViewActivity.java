/*
 * Shows one image at a time from a list in a full-screen viewer, with previous/next navigation and
 * actions to download or delete it, share it, or set it as wallpaper. onCreate reads the intent
 * extras, posts a reload of the downloaded-image list, fixes the orientation and builds the
 * layout; bindViews wires the buttons and shows the first image once the root layout has been
 * measured. displayImage loads the image through Universal Image Loader; in portrait it also pans
 * once across the image before resetting the zoom. Each action checks storage permission first,
 * and onRequestPermissionsResult retries it after the request. Downloads run in DownloadTask and
 * report to downloadListener, which continues with the wallpaper chooser, a share or a message; in
 * pick mode the activity finishes and returns the saved path.
 */
package com.ixnotix.walls;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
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

import com.android.analytics.Analytics;
import com.android.api.ApiHelper;
import com.android.download.DownloadListener;
import com.android.download.DownloadTask;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.pinchzoom.ZoomAttacher;
import com.android.progressview.ProgressView;
import com.android.utils.AppUtils;
import com.android.utils.Constants;
import com.android.utils.Logger;
import com.android.utils.ShareHelper;
import com.android.utils.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixnotix.hd.wallpapers.R;

import java.io.File;
import java.util.ArrayList;

public class ImageViewActivity extends BaseActivity {

    /**
     * Tag passed to every Logger.debug call in this activity.
     */
    private String logTag = "ImageViewActivity";

    /**
     * Root layout whose first global layout triggers the initial display of an image.
     */
    private LinearLayout detailsLayout;

    /**
     * Obtained from ImageLoader.getInstance in createImageLoader; stays null if that call throws.
     */
    ImageLoader imageLoader;//Image Loader from Universal Image Loader

    /**
     * The image that is shown and acted on. It is set from the "Category" JSON extra or from
     * images.get(position) in loadCurrentImage.
     */
    private ImageData currentImage;

    /**
     * The portrait view, which gets the slide animation, and the landscape view; displayImage
     * keeps exactly one of them visible.
     */
    private ImageView fullImageView,fullImageLandView;

    /**
     * Starts hidden; it is shown with the connection message when a load fails with IO_ERROR.
     */
    private TextView noMediaText;

    /**
     * Click targets for navigation; the icons inside them are greyed or restored by color filters.
     */
    private FrameLayout previousLayout, nextLayout;

    private ImageView shareImage, downloadImage, previousImage, nextImage;

    private FrameLayout shareLayout, downloadLayout, setWallpaperLayout;

    private LinearLayout bottomBar;

    private ImageView setWallpaperImage;

    private Animation slideAnimation;//Animation Used on ImageView

    //Image Details For Screen
    private ArrayList<ImageData> images = new ArrayList<>();

    /**
     * Pick mode, read from the "isHandleimage" extra. It shows a confirm icon instead of delete
     * and hides share and wallpaper. A downloaded image then ends the activity with its path.
     */
    boolean handleImage = false;

    private int position = 0;//Current Image Position In List
    /**
     * Starts from the "total" extra but is overwritten with images.size() each time reloadImages
     * runs.
     */
    private int total = 0;// Total Images In List

    private int requiredHeight;//Required Height For Image Downloading,Auto Calculated and get from ImageQualitySetting

    /**
     * Cleared when displayImage starts. Set once the bitmap is ready in landscape, or only after
     * the slide ends in portrait.
     */
    private boolean imageLoaded = false;
    /**
     * Recreated on each displayImage for whichever image view is visible; cleaned up and nulled on
     * a configuration change.
     */
    private ZoomAttacher pinchZoomView;
    /**
     * Chooses the fullscreen flag, the visible image view and the load path, and is passed to
     * DownloadTask.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;//Current Orientation

    /**
     * Holds only the most recent task; each startDownload replaces the reference.
     */
    DownloadTask downloadTask;//Asynch Task Downloads Image

    /**
     * Created lazily in showProgress the first time progress is shown.
     */
    ProgressView progressView;//Progress View



    /**
     * Routes the three bottom-bar actions, each through its storage-permission check.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == downloadLayout) {
                downloadWithPermission();
            } else if (v == setWallpaperLayout) {
                setWallpaperWithPermission();
            } else if (v == shareLayout) {
                shareWithPermission();
            }
        }
    };

    /**
     * Navigation loads the next image from the network, so it is refused with an alert while
     * offline.
     */
    View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                alertHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            }
            if (v == nextLayout) {
                showNext();
            } else if (v == previousLayout) {
                showPrevious();
            }
        }
    };

    /**
     * If the file is not saved yet, it queues a download with isShare set, so downloadListener
     * shares it once it is stored. A saved file is shared directly.
     */
    private void share() {
        Analytics.sendEvent(getActivity(), "Google Play Store", "Image Details", "Share");
        if (!Utils.isImageDownloaded(getActivity(), currentImage.id)) {
            MyQueue myqueue = new MyQueue();
            myqueue.photo = currentImage;
            myqueue.setAsWallpaper = false;
            myqueue.isShare=true;
            startDownload(getActivity(), myqueue);
        } else {
            String sdcardPath = Utils.getSavedImagePath(getActivity(), currentImage.id);
            ShareHelper.shareImage(getActivity(), sdcardPath,currentImage.file);
        }
    }

    /**
     * Without permission, the request code brings control back to setAsWallpaper through
     * onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
        if (hasStoragePermission()) {
            setAsWallpaper();
        } else {
            requestStoragePermission(Constants.REQUEST_SET_WALLPAPER);
        }
    }

    /**
     * Same split as share: a missing file is downloaded with setAsWallpaper set, and the listener
     * opens the chooser afterwards.
     */
    private void setAsWallpaper() {
        Analytics.sendEvent(getActivity(), "Google Play Store", "Image Details", "Set As Wallpaper");
        if (!Utils.isImageDownloaded(getActivity(), currentImage.id)) {
            MyQueue myqueue = new MyQueue();
            myqueue.photo = currentImage;
            myqueue.setAsWallpaper = true;
            myqueue.isShare=false;
            startDownload(getActivity(), myqueue);
        } else {
            openSetAsChooser(Utils.getSavedImagePath(getActivity(), currentImage.id));
        }
    }

    private void downloadWithPermission() {
        if (hasStoragePermission()) {
            downloadOrDelete();
        } else {
            requestStoragePermission(Constants.REQUEST_DOWNLOAD);
        }
    }

    /**
     * On an image that is already downloaded, pick mode returns the path. Otherwise it deletes the
     * file and reloads the list with navigation. In pick mode an image that is not downloaded is
     * downloaded first, and downloadListener returns its path.
     */
    private void downloadOrDelete() {
        if (Utils.isImageDownloaded(getActivity(), currentImage.id)) {
            if(handleImage)
            {
                returnWithPath(Utils.getSavedImagePath(getActivity(), currentImage.id));
            }
            else {
                Analytics.sendEvent(getActivity(), "Google Play Store", "Image Views", "Delete");
                // Deletes by the ImageData's own sdcardPath. Type 1 makes the posted reload call
                // handleNavigation once the list is rebuilt.
                File file = new File(currentImage.sdcardPath);
                Utils.deleteImage(getActivity(), file);
                alertHelper.showMessage(getActivity(), getString(R.string.Deleted_successfully));
                reloadImages(1);
            }
        } else if (handleImage) {
            // Neither flag is set here. If MyQueue leaves both false, the listener shows the
            // downloaded message and then returns the path.
            MyQueue myqueue = new MyQueue();
            myqueue.photo = currentImage;
            startDownload(getActivity(), myqueue);
        }
    }

    /**
     * Only greys buttons and never restores them; showNext and showPrevious restore both first.
     * For example, with total 5 and position 4, next is greyed; with total 1, both are greyed.
     */
    private void updateNavigationButtons() {
        Logger.debug(logTag,"startPos:" + position);
        Logger.debug(logTag,"total:" + total);
        if (position == total - 1) {
            disableNextButton();
        }
        if (position == 0) {
            disablePreviousButton();
        }
    }

    private void disableNextButton() {
        // MULTIPLY with this colour dims the icon; the white filter in the enable methods leaves
        // the icon's colours unchanged.
        int color = Color.parseColor("#77777777");
        nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void enableNextButton() {
        int color = Color.parseColor("#FFFFFF");
        nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void disablePreviousButton() {
        int color = Color.parseColor("#77777777");
        previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousButton() {
        int color = Color.parseColor("#FFFFFF");
        previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Both buttons are restored first; displayImage then re-greys an edge via
     * updateNavigationButtons. Each successful step also shows an interstitial ad.
     */
    private void showNext() {
        if (position < total - 1) {
            position++;
            enableNextButton();
            enablePreviousButton();
            loadCurrentImage();
            trackPageChange();
            showInterstitialAd();
        } else {
            disableNextButton();
        }
    }


    /**
     * Mirror of showNext: at position 0 it only greys the previous button.
     */
    private void showPrevious() {
        if (position > 0) {
            position--;
            enableNextButton();
            enablePreviousButton();
            loadCurrentImage();
            trackPageChange();
            showInterstitialAd();
        } else {
            disablePreviousButton();
        }
    }

    private void handleNavigation() {
        // Runs after a delete has shrunk the list. position == total means the removed item was
        // the last one. For example, if position 3 is deleted from 4 images, total becomes 3 and
        // the view steps back to position 2. An empty list leaves the screen. At position 0 the
        // next image has moved into place, so that position is shown again.
        if (position == total) {
            if (total == 0) {
                getActivity().onBackPressed();
            } else {
                showPrevious();
            }
        } else if (total >= 1 && position == 0) {
            loadCurrentImage();
            trackPageChange();
            showInterstitialAd();
        } else {
            // Any middle position steps back one. For example, deleting index 2 of 5 leaves total
            // 4 and shows index 1.
            showPrevious();
        }
    }


    /**
     * The bounds check does nothing quietly while the posted reload has not filled images yet. Any
     * exception here is logged and swallowed.
     */
    private void loadCurrentImage() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                if(images.size()>position) {
                    currentImage = images.get(position);
                    displayImage();
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }
        } else {
            alertHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    /**
     * Both branches request the same URL from ApiHelper.getImageUrl with requiredHeight. The
     * action buttons are disabled when loading starts and re-enabled only on success.
     */
    private void displayImage() {
        imageLoaded = false;
        updateNavigationButtons();
        updateDownloadIcon();
        // Blanks both views and stops any running slide, so the previous image is not seen while
        // the new one loads.
        fullImageView.setImageBitmap(null);
        fullImageLandView.setImageBitmap(null);

        fullImageView.clearAnimation();
        fullImageLandView.clearAnimation();

        // Landscape shows the separate land view with no slide, and re-enables the buttons as soon
        // as the bitmap arrives.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullImageLandView.setVisibility(View.VISIBLE);
            fullImageView.setVisibility(View.GONE);
            // A fresh ZoomAttacher is bound to the view about to receive the bitmap.
            pinchZoomView = new ZoomAttacher(fullImageLandView);
            pinchZoomView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Logger.debug(logTag,"required_height:" + requiredHeight);
            imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), currentImage, requiredHeight, true), fullImageLandView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    showProgress(true);
                    disableButtons();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    try {
                        showProgress(false);
                        updateDownloadIcon();
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        showProgress(false);
                        pinchZoomView.update();
                        pinchZoomView.resetMatrix();
                        imageLoaded = true;
                        enableButtons();
                        updateDownloadIcon();
                        updateNavigationButtons();
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        Logger.debug(logTag,"failReason getCause:" + failReason.getCause());
                        Logger.debug(logTag,"failReason getType:" + failReason.getType());
                        // Only IO_ERROR is shown as a connection problem, and the text is set only
                        // while it is hidden. Every failure type shows the load-failed message.
                        if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                            if (noMediaText.getVisibility() == View.GONE) {
                                noMediaText.setText(R.string.connection_not_available);
                                noMediaText.setVisibility(View.VISIBLE);
                            }
                        }
                        showProgress(false);
                        alertHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }
                }
            });
        } else {

            // Captured before the load, because the completion callback needs it to size the
            // slide.
            int screenWidth = Utils.getScreenWidth(getActivity());
            // Resets any width left by a previous portrait slide, so the view again fills the
            // screen before the new bitmap arrives.
            final ViewGroup.LayoutParams parms = fullImageView.getLayoutParams();
            parms.width = ViewGroup.LayoutParams.MATCH_PARENT;
            parms.height = ViewGroup.LayoutParams.MATCH_PARENT;
            fullImageView.setLayoutParams(parms);

            fullImageLandView.setVisibility(View.GONE);
            fullImageView.setVisibility(View.VISIBLE);
            pinchZoomView = new ZoomAttacher(fullImageView);
            pinchZoomView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Logger.debug(logTag,"required_height:" + requiredHeight);
            imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), currentImage, requiredHeight, true), fullImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    showProgress(true);
                    disableButtons();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    try {
                        showProgress(false);
                        updateDownloadIcon();
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        showProgress(false);
                        pinchZoomView.update();
                        pinchZoomView.resetMatrix();
                        // After the reset, the display rectangle spans the bitmap as drawn, so its
                        // width is the rendered image width.
                        RectF displayRect = pinchZoomView.getDisplayRect();
                        ViewGroup.LayoutParams parms = fullImageView.getLayoutParams();
                        Logger.debug(logTag,"img_width:" + (displayRect.right - displayRect.left));
                        // The view is widened to the drawn image width so that the whole image is
                        // laid out for the pan.
                        parms.width = (int) (displayRect.right - displayRect.left);
                        parms.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        fullImageView.setLayoutParams(parms);
                        fullImageView.clearAnimation();
                        // Half of the overflow past the screen. For example, a 1600 px drawn width
                        // on a 1080 px screen gives (1600 - 1080) / 2 = 260, so the view moves 260
                        // px left over 2000 ms. A narrower image gives a negative value and moves
                        // right.
                        int anim_width = (int) ((displayRect.right - displayRect.left - screenWidth) / 2);
                        Logger.debug(logTag,"anim_width :" + anim_width);
                        slideAnimation = new TranslateAnimation(0, -anim_width, 0, 0);
                        slideAnimation.setDuration(2000);
                        // With fillAfter false the offset is dropped when the animation ends, and
                        // the end listener restores the full-size view.
                        slideAnimation.setFillAfter(false);
                        slideAnimation.setInterpolator(new LinearInterpolator());
                        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                            // In portrait this is the only place that marks the image loaded and
                            // re-enables the actions, so they wait for the 2 s pan to finish.
                            public void onAnimationEnd(Animation animation) {
                                fullImageView.clearAnimation();
                                ViewGroup.LayoutParams parms = fullImageView.getLayoutParams();
                                parms.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                parms.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                fullImageView.setLayoutParams(parms);
                                pinchZoomView.update();
                                pinchZoomView.resetMatrix();
                                imageLoaded = true;
                                enableButtons();
                                updateDownloadIcon();
                                updateNavigationButtons();
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationStart(Animation animation) {
                            }
                        });
                        // setAnimation starts it on the next draw, which the layout change above
                        // requests.
                        fullImageView.setAnimation(slideAnimation);
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        Logger.debug(logTag,"failReason getCause:" + failReason.getCause());
                        Logger.debug(logTag,"failReason getType:" + failReason.getType());
                        if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                            if (noMediaText.getVisibility() == View.GONE) {
                                noMediaText.setText(R.string.connection_not_available);
                                noMediaText.setVisibility(View.VISIBLE);
                            }
                        }
                        showProgress(false);
                        alertHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }
                }
            });
        }
    }

    /**
     * In the code here, every branch picks the icon from handleImage alone: the confirm icon in
     * pick mode and the delete icon otherwise. The permission and downloaded checks lead to the
     * same choice.
     */
    private void updateDownloadIcon() {
        if(handleImage){
            downloadImage.setImageResource(R.drawable.right);
        }
        else {
            downloadImage.setImageResource(R.drawable.ic_delete);
        }
        if (getActivity() instanceof DashboardActivity) {
            DashboardActivity activity = (DashboardActivity) getActivity();
            if (activity != null && activity.hasStoragePermission()) {
                if (Utils.isImageDownloaded(getActivity(), currentImage.id)) {
                    if(handleImage){
                        downloadImage.setImageResource(R.drawable.right);
                    }
                    else {
                        downloadImage.setImageResource(R.drawable.ic_delete);
                    }
                } else {
                    if(handleImage){
                        downloadImage.setImageResource(R.drawable.right);
                    }
                    else {
                        downloadImage.setImageResource(R.drawable.ic_delete);
                    }
                }
            }
        }
    }

    /**
     * Toggles the three action frames together; navigation frames are not affected.
     */
    private void enableButtons() {
        downloadLayout.setEnabled(true);
        setWallpaperLayout.setEnabled(true);
        shareLayout.setEnabled(true);
    }

    private void disableButtons() {
        downloadLayout.setEnabled(false);
        setWallpaperLayout.setEnabled(false);
        shareLayout.setEnabled(false);
    }

    private void startDownload(Activity activity, MyQueue item) {
        try {
            // A null or empty download directory ends the request quietly, and no task is created.
            String filePath = Utils.getDownloadDirectory(getActivity(), true);
            if (filePath == null || filePath.length() == 0) {
                return;
            }
            downloadTask = new DownloadTask(activity, item, orientation, downloadListener);
            downloadTask.execute();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }




    /**
     * Runs when a DownloadTask finishes. A failed download does nothing here. On success the file
     * is added to the gallery, then exactly one of chooser, share or message follows.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadComplete(Boolean success, MyQueue myQueue) {
            if (success) {
                String sdcardPath = Utils.getSavedImagePath(getActivity(), myQueue.photo.id);
                // Without a saved path the gallery update and any follow-up action are skipped.
                if (sdcardPath == null || sdcardPath.length() == 0) {
                    return;
                }
                Logger.debug("sdcardPath", sdcardPath);
                File file = new File(sdcardPath);
                Utils.addImageToGallery(getActivity(), file);
                updateDownloadIcon();
                if (myQueue.setAsWallpaper) {
                    openSetAsChooser(sdcardPath);
                } else if (myQueue.isShare) {
                    ShareHelper.shareImage(getActivity(), sdcardPath,myQueue.photo.file);
                } else {
                    alertHelper.showMessage(getActivity(), getString(R.string.Downloaded_successfully));
                }

                if (handleImage) {
                    // Looks up the saved path of currentImage, not of myQueue.photo.
                    returnWithPath(Utils.getSavedImagePath(getActivity(), currentImage.id));
                }
            }
        }
    };

    /**
     * The caller receives the path in the "sdcardPath" extra with RESULT_OK.
     */
    private void returnWithPath(String sdcardPath) {
        Intent intent = new Intent();
        intent.putExtra("sdcardPath", sdcardPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The view is created on first use, and its colour is set again before every run. Failures are
     * logged so a progress problem never aborts a load.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressView == null) {
                    progressView = new ProgressView(getActivity());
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
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * "start" and "total" arrive as strings and must hold decimal integers, or parseInt throws
     * from onCreate. A "Category" JSON makes the first layout show that image directly instead of
     * one from the list.
     */
    private void readIntentExtras() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        Intent intent = getIntent();
        if (intent.hasExtra("start")) {
            position = Integer.parseInt(intent.getStringExtra("start"));
        }
        if (intent.hasExtra("total")) {
            total = Integer.parseInt(intent.getStringExtra("total"));
        }
        if (intent.hasExtra("Category")) {
            String strImage = intent.getStringExtra("Category");
            Logger.debug(logTag,"Category Image Deatails::" + strImage);
            currentImage = new Gson().fromJson(strImage, ImageData.class);
        }
        if (intent.hasExtra("isHandleimage")) {
            handleImage = intent.getBooleanExtra("isHandleimage", false);
        }
    }

    /**
     * Uses the shared Universal Image Loader instance rather than a per-activity one.
     */
    private void createImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Both orientations inflate the same layout and differ only in the fullscreen flag. It runs
     * from onCreate and again after every configuration change.
     */
    private void setupLayout() {
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_image_details);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_image_details);
        }

        bindViews();
    }

    /**
     * Looks up every view again, because onConfigurationChanged nulls them before calling
     * setupLayout.
     */
    private void bindViews() {

        detailsLayout = (LinearLayout) findViewById(R.id.image_details_layout);

        bottomBar = (LinearLayout) findViewById(R.id.lay_bootom_bar);

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setText(R.string.no_download);
        noMediaText.setVisibility(View.GONE);

        // Next Image
        nextImage = (ImageView) findViewById(R.id.img_next);
        nextLayout = (FrameLayout) findViewById(R.id.frm_next);
        nextLayout.setOnClickListener(navigationClickListener);

        // Previous Image
        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousLayout = (FrameLayout) findViewById(R.id.frm_previous);
        previousLayout.setOnClickListener(navigationClickListener);

        // Share
        shareImage = (ImageView) findViewById(R.id.imgShare);
        shareLayout = (FrameLayout) findViewById(R.id.frmShare);
        shareLayout.setOnClickListener(clickListener);

        // Download
        downloadImage = (ImageView) findViewById(R.id.imgDownload);
        downloadLayout = (FrameLayout) findViewById(R.id.frmDownload);
        downloadLayout.setOnClickListener(clickListener);

        // Set Wallpaper
        setWallpaperImage = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        setWallpaperLayout = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        setWallpaperLayout.setOnClickListener(clickListener);

        // INVISIBLE rather than GONE keeps the space of the hidden buttons in the bar.
        if (handleImage) {
            downloadImage.setImageResource(R.drawable.right);
            shareLayout.setVisibility(View.INVISIBLE);
            setWallpaperLayout.setVisibility(View.INVISIBLE);
        } else {
            downloadImage.setImageResource(R.drawable.ic_delete);
        }


        fullImageView = (ImageView) findViewById(R.id.imgFullPhoto);
        fullImageLandView = (ImageView) findViewById(R.id.imgFullPhoto_land);
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            pinchZoomView = new ZoomAttacher(fullImageLandView);
        }
        else {
            pinchZoomView = new ZoomAttacher(fullImageView);
        }
        pinchZoomView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        applyColorFilters();


        loadBannerAd(R.id.adLayout);
        loadInterstitialAd();


        // The first image is loaded only after the root layout has been measured, so view and
        // screen sizes are known. The listener removes itself, so it fires once per bindViews.
        detailsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                try {
                    // The removal method was renamed in Jelly Bean; older versions only have the
                    // deprecated name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        detailsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        detailsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    Logger.debug(logTag,"root_layout Width x Height:" + detailsLayout.getMeasuredWidth() + " x " + detailsLayout.getMeasuredHeight());
                    // After a configuration change currentImage is already set, so the same image
                    // is shown again in the new layout.
                    if(currentImage!= null){
                        displayImage();
                    }
                    else {
                        if(AppUtils.isNetworkAvailable(getActivity())){
                            loadCurrentImage();
                        }
                        else {
                            alertHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                        }
                    }

                } catch (Exception ex) {
                    Logger.error(ex);
                }
            }

        });
    }


    /**
     * Scans the file so the media store supplies a URI, then offers ACTION_ATTACH_DATA in a
     * chooser. A path that is not a regular file does nothing.
     */
    public void openSetAsChooser(String path) {
        try {
            File file = new File(path);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    // The scan callback may arrive off the main thread, so the
                                    // progress view and activity start are moved to the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgress(false);
                                            Logger.debug(logTag,"picUri : " + uri);
                                            try {
                                                Intent intent = new Intent(
                                                        Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent, "Set as:"));
                                            } catch (Exception ex) {
                                                Logger.error(ex);
                                                try {
                                                    // If the chooser cannot be started, it falls back to
                                                    // opening the image with ACTION_VIEW.
                                                    Intent fallbackIntent = new Intent();
                                                    fallbackIntent.setAction(Intent.ACTION_VIEW);
                                                    fallbackIntent.setDataAndType(uri, "image/*");
                                                    startActivity(fallbackIntent);
                                                } catch (Exception exc2) {
                                                    Logger.error(exc2);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception ex2) {
                                    Logger.error(ex2);
                                    showProgress(false);
                                    alertHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception ex) {
            Logger.error(ex);
            showProgress(false);
            alertHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Posted to the handler, so the reload runs after the current code finishes. In onCreate that
     * means after the layout has been set up.
     */
    public void reloadImages(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                images.clear();
                // Without storage permission, or without a download directory, the list stays
                // empty and total becomes 0.
                if (hasStoragePermission()) {
                    String filePath = Utils.getDownloadDirectory(getActivity(), false);
                    if (filePath != null && filePath.length() != 0) {
                        images.addAll(Utils.getDownloadedImages());
                    }
                }
                total = images.size();
                // Type 1 follows a delete and moves the view. The type 0 reload from onCreate only
                // fills the list.
                if (type == 1) {
                    handleNavigation();
                }
            }
        });
    }

    /**
     * The bottom bar gets the same tint in both orientations. All icons are reset to white, which
     * clears any greyed navigation state.
     */
    public void applyColorFilters() {
        try {
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                try {
                    int color = Color.parseColor("#35000000");
                    bottomBar.setBackgroundColor(color);
                } catch (Exception ex) {
                    Logger.error(ex);
                }  
            }
            else {
                try {
                    int color = Color.parseColor("#35000000");
                    bottomBar.setBackgroundColor(color);
                } catch (Exception ex) {
                    Logger.error(ex);
                }
            }
            int white = Color.parseColor("#FFFFFF");
            nextImage.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
            previousImage.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
            shareImage.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
            downloadImage.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
            setWallpaperImage.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void shareWithPermission() {
        if (hasStoragePermission()) {
            share();
        } else {
            requestStoragePermission(Constants.REQUEST_SHARE);
        }
    }

    /**
     * The activity rebuilds itself here rather than being recreated. It cancels pending loads,
     * stops animations, releases the zoom helper and drops the old view references before the new
     * layout is inflated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            alertHelper.dismiss();
            showProgress(false);
            shareImage=null;
            downloadImage=null;
            setWallpaperImage=null;
            shareLayout=null;
            downloadLayout=null;
            setWallpaperLayout=null;
            if(fullImageView!=null){
                fullImageView.setImageBitmap(null);
                imageLoader.cancelDisplayTask(fullImageView);
                fullImageView.clearAnimation();
                fullImageView = null;
            }
            if(fullImageLandView!=null){
                fullImageLandView.setImageBitmap(null);
                imageLoader.cancelDisplayTask(fullImageLandView);
                fullImageLandView.clearAnimation();
                fullImageLandView = null;
            }
            if (pinchZoomView != null) {
                pinchZoomView.cleanup();
                pinchZoomView = null;
            }
            previousImage=null;
            nextImage=null;
            previousLayout=null;
            nextLayout=null;
            noMediaText=null;
            detailsLayout=null;
        } catch (Exception ex) {
            Logger.error(ex);
        }
        // Any other orientation value keeps the previous one.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // The new bindViews registers a layout listener that redisplays currentImage.
        setupLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setupLayout, because handleImage decides the bottom-bar icons and
        // visibility in bindViews.
        readIntentExtras();
        Analytics.sendScreen(getActivity(), "Image Views");
        createImageLoader();
        reloadImages(0);

        if (Utils.getScreenWidth(getActivity()) > 1280) {
            requiredHeight = 1300;
        } else {
            requiredHeight = Utils.getScreenWidth(getActivity());
        }
        // The value actually sent to ApiHelper.getImageUrl comes from the "image_quality_frequency"
        // preference, with 720 when it is unset.
        requiredHeight = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);

        // A true or missing "screen_orientation" preference locks the screen to portrait; false
        // locks it to landscape.
        if (AppUtils.getBoolean(getActivity(), "screen_orientation", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Read after the orientation request, and used for the first layout and the first
        // displayImage.
        orientation = getScreenOrientation();
        setupLayout();
    }

    @Override
    public void onDestroy() {
        // Resources are released before the base class finishes its own destroy work.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        // Each request code retries only its own action, and only if permission is now held; a
        // denial leaves the screen unchanged.
        if (requestCode == Constants.REQUEST_SET_WALLPAPER) {// Set Wallpaper
            if (hasStoragePermission()) {
                setAsWallpaper();
            }
        } else if (requestCode == Constants.REQUEST_DOWNLOAD) {// Download
            if (hasStoragePermission()) {
                downloadOrDelete();
            }
        } else if (requestCode == Constants.REQUEST_SHARE) {// Share
            if (hasStoragePermission()) {
                share();
            }
        }
    }
}
