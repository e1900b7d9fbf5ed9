/*
 * Shows server wallpapers twelve to a page in fixed thumbnail slots, keeping every fetched record
 * in imageList, which is mirrored into the application object. loadPage moves currentPage and
 * either draws from that list or posts a request whose ImagesResponseHandler appends the reply,
 * caches it and redraws, undoing the page step when nothing usable comes back. A tapped thumbnail
 * opens a detail screen with its overall position; when started to pick or get content, a file
 * path handed back is scanned into the media store and returned as this activity's result.
 * Rotation drops the old views, inflates the layout again and reloads the same page.
 */
package com.ixnotix.walls;

import cz.msebera.android.httpclient.Header;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.android.analytics.Analytics;
import com.android.api.ApiHelper;
import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.ResponceData;
import com.android.progressview.ProgressView;
import com.android.utils.AdHelper;
import com.android.utils.AppUtils;
import com.android.utils.Constants;
import com.android.utils.CrashHandler;
import com.android.utils.ExitTimer;
import com.android.utils.Logger;
import com.android.utils.StoreHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnotix.hd.wallpapers.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DashboardActivity extends BaseActivity
{
    /**
     * Set each time the image quality dialog is built; the dialog's Select listener reads the
     * checked button from it.
     */
    RadioGroup imageQualityGroup;
    ProgressView progressView;
    ImageLoader imageLoader;
    /**
     * The receiver currently registered with LocalBroadcastManager; a new one replaces it on every
     * inflation of the layout.
     */
    DashboardActivity.UpdateReceiver updateReceiver;
    private String logTag = "DashboardActivity";
    /**
     * Quality value passed to ApiHelper.getImageUrl for every thumbnail URL; 720 until onCreate
     * reads the stored choice, and the quality dialog's Select button rereads it.
     */
    private int imageQuality = 720;
    /**
     * Every record fetched so far, in server order, so entry currentPage * pageSize + k belongs in
     * slot k of the grid. ImagesResponseHandler appends to it, and restoreImageList swaps its
     * contents for the copy held by MyApplication.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();
    /**
     * True when the activity was launched to pick or get content; forwarded as isHandleimage to
     * the detail and download screens.
     */
    boolean handleImage = false;
    /**
     * The launching intent's action, or ACTION_PICK when the intent has none; handleImageResult
     * builds its result intent with it.
     */
    String action = Intent.ACTION_PICK;
    /**
     * Value rateus_count must reach before rateUsRunnable opens the rate dialog.
     */
    int rateCountLimit = 5;

    /**
     * Client of the latest page request; loadPage cancels this activity's requests on it before
     * creating a fresh one.
     */
    private AsyncHttpClient httpClient;
    /**
     * Twelve matches the twelve thumbnail slots and the fixed offsets 0 to 11 in
     * imageClickListener and loadThumbnails, so these must change together.
     */
    private int pageSize = 12;
    /**
     * Zero-based page that is shown or being fetched; loadPage moves it and ImagesResponseHandler
     * can move it back.
     */
    private int currentPage = 0;
    /**
     * Image count the server reported; it stays 0 until a successful reply, and the paging code
     * treats 0 as an unknown total.
     */
    private int totalCount = 0;
    private LinearLayout bottomBar;
    private ImageView thumbnail1;
    private ImageView thumbnail2;
    private ImageView thumbnail3;
    private ImageView thumbnail4;
    private ImageView thumbnail5;
    private ImageView thumbnail6;
    private ImageView thumbnail7;
    private ImageView thumbnail8;
    private ImageView previousIcon;
    private ImageView nextIcon;
    private FrameLayout previousButton;
    private FrameLayout nextButton;
    private ImageView myDownloadIcon;
    private ImageView appShareIcon;
    private ImageView thumbnail9;
    private ImageView thumbnail10;
    private ImageView thumbnail11;
    private ImageView thumbnail12;
    private ImageView screenOrientationIcon;
    private FrameLayout myDownloadButton;
    private FrameLayout appShareButton;
    private ProgressBar thumbnailProgress1;
    private ProgressBar thumbnailProgress2;
    private ProgressBar thumbnailProgress3;
    private ProgressBar thumbnailProgress4;
    private ProgressBar thumbnailProgress5;
    private ProgressBar thumbnailProgress6;
    private ProgressBar thumbnailProgress7;
    private ProgressBar thumbnailProgress8;
    private ProgressBar thumbnailProgress9;
    private ProgressBar thumbnailProgress10;
    private ProgressBar thumbnailProgress11;
    private ProgressBar thumbnailProgress12;
    private TextView pageText;
    private TextView noMediaText;
    private LinearLayout rootLayout;
    private Toolbar toolbar;
    /**
     * Last orientation recorded by onCreate or onConfigurationChanged; setupLayout and
     * setupToolbar read it.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    private FrameLayout screenOrientationButton;
    /**
     * The one dialog currently tracked; each dialog method closes the previous one through
     * dismissDialog before storing its own here.
     */
    private AlertDialog dialog;

    /**
     * Shared by the next and previous buttons and tells them apart by identity. A step only
     * happens when the total is known and the current page is not already at that end.
     */
    View.OnClickListener pageClickListener= new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // No paging at all without a network, even when the target page is already in
            // imageList; the alert is shown and currentPage is left unchanged.
            if(!AppUtils.isNetworkAvailable(getActivity()))
            {

                alertHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            }

            // totalCount stays 0 until a server reply sets it, so in that case a tap on either
            // button reloads page 0 through loadPage(0) instead of stepping.
            if(totalCount != 0)
            {
                Logger.debug(logTag, "page number:" + totalCount / pageSize);
                if(v== nextButton)
                {
                    // The last page index is (totalCount-1)/pageSize. For example, a total of 30
                    // gives page 2, and 24 gives page 1. Tapping next there only dims the button.
                    if(currentPage == (totalCount - 1)/pageSize)
                    {
                        dimNextButton();
                    }
                    else
                    {
                        // Both icons are restored before the step; once the page is drawn,
                        // loadThumbnails calls updatePageControls, which dims whichever button
                        // sits at an end again.
                        restorePreviousButton();
                        restoreNextButton();
                        loadPage(1);
                        trackPageChange();
                        showInterstitialAd();
                    }

                }
                else if(v==previousButton)
                {
                    // Page 0 is the first page, so previous there only dims the button and sends
                    // no request.
                    if(currentPage == 0)
                    {
                        dimPreviousButton();
                    }
                    else
                    {
                        restoreNextButton();
                        restorePreviousButton();
                        loadPage(-1);
                        trackPageChange();
                        showInterstitialAd();
                    }

                }
            }
            else
            {
                Logger.debug(logTag, "total page is " + totalCount);
                loadPage(0);
            }
        }
    };
    View.OnClickListener imageClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag is set only when loadThumbnails filled the slot, and resetThumbnails and
            // releaseThumbnails clear it, so a tap on an empty slot only logs.
            ImageData selectedImage = (ImageData)v.getTag();
            if(selectedImage!=null)
            {
                // Overall index of the tapped image in imageList: the page start plus the slot's
                // offset. For example, on currentPage 1 a tap on thumbnail3 gives 12 + 2 = 14.
                int position = ((currentPage * pageSize));
                if (v == thumbnail1)
                {
                    position = (position + 0);
                }
                else if (v == thumbnail2)
                {
                    position = (position + 1);
                }
                else if (v == thumbnail3)
                {
                    position = (position + 2);
                }
                else if (v == thumbnail4)
                {
                    position = (position + 3);
                }
                else if (v == thumbnail5)
                {
                    position = (position + 4);
                }
                else if (v == thumbnail6)
                {
                    position = (position + 5);
                }
                else if (v == thumbnail7)
                {
                    position = (position + 6);
                }
                else if (v == thumbnail8)
                {
                    position = (position + 7);
                }
                else if (v == thumbnail9)
                {
                    position = (position + 8);
                }
                else if (v == thumbnail10)
                {
                    position = (position + 9);
                }
                else if (v == thumbnail11)
                {
                    position = (position + 10);
                }
                else if (v == thumbnail12)
                {
                    position = (position + 11);
                }
                    // The tagged record and its overall position go on to openImageDetails, which
                    // passes both to the detail screen.
                    openImageDetails(selectedImage, (position));
            }
            else
            {
                Logger.debug(logTag,"No photo");
            }
        }
    };

    /**
     * Sets the page button tints for the page just drawn. Page 0 dims previous and an unknown
     * total dims next; page 0 is not checked against the page count here. For later pages the
     * count is totalCount divided by pageSize, rounded up: 30 images give 2 full pages with 6 left
     * over, so 3 pages, and on currentPage 2 the test 2 + 1 == 3 dims next.
     */
    private void updatePageControls()
    {
        if (currentPage == 0) {
            dimPreviousButton();
        }
        if(totalCount == 0) {
            dimNextButton();
        }
        if(currentPage!= 0 && totalCount != 0)
        {
            int full_page = totalCount / (pageSize);
            int remain_page = totalCount % (pageSize);
            int total_page = remain_page > 0 ? full_page + 1 : full_page;
            Logger.debug("initNextPrevious", "full_page:" + full_page);
            Logger.debug("initNextPrevious", "remain_page:" + remain_page);
            Logger.debug("initNextPrevious", "page:" + (currentPage));
            Logger.debug("initNextPrevious", "total_page:" + total_page);
            Logger.debug("initNextPrevious", " (imageData.size()):" + imageList.size());
            if ((currentPage) < total_page) {
                Logger.debug("initNextPrevious", "(page < total_page)");
                if ((currentPage + 1) == total_page) {
                    Logger.debug("initNextPrevious", "((page + 1) == total_page)");
                    dimNextButton();
                }
            } else {
                // Reached only when currentPage is at or past the page count; stepping back puts
                // the index on the last page that has images.
                Logger.debug("initNextPrevious", "(page < total_page) else");
                dimNextButton();
                --currentPage;
            }
        }
    }

    /**
     * Applies the dim color to the next icon as a multiply filter; restoreNextButton swaps in a
     * white filter, which leaves the icon as drawn.
     */
    private void dimNextButton() {
        int color = Color.parseColor("#77777777");
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void restoreNextButton() {
        int color = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Same as dimNextButton, for the previous icon; restorePreviousButton undoes it the same way.
     */
    private void dimPreviousButton() {
        int color = Color.parseColor("#77777777");
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void restorePreviousButton() {
        int color = Color.parseColor("#FFFFFF");
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Takes the shared Universal Image Loader instance. loadThumbnails, resetThumbnails and
     * releaseThumbnails use the field directly, so this must run before any page is drawn, as
     * onCreate does ahead of setupLayout.
     */
    private void initImageLoader()
    {
        try
        {
            imageLoader = ImageLoader.getInstance();
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }
    /**
     * Inflates the dashboard layout for the current orientation field and binds it through
     * initViews. It runs from onCreate and again from onConfigurationChanged, so everything
     * initViews does must cope with running more than once.
     */
    private void setupLayout()
    {
        // Landscape sets the window's fullscreen flag and portrait clears it; the same layout
        // resource is used both ways, so the flag is the only difference made here.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_dashboard);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_dashboard);
        }
        // The ad helper is loaded only when a network is available at the moment of inflation.
        if(AppUtils.isNetworkAvailable(getActivity()))
        {
            AdHelper.loadAd(getActivity());
        }
        initViews();
    }

    /**
     * Installs the toolbar as the support action bar with a white title and no home or up
     * affordance. Both orientations give the action bar and bottomBar the same color, so initViews
     * must find bottomBar before this runs.
     */
    private void setupToolbar()
    {
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.invalidate();
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(R.string.title_dashboard);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                try
                {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#35000000")));
                    bottomBar.setBackgroundColor(Color.parseColor("#35000000"));
                }
                catch (Exception e)
                {
                    Logger.error(e);
                }
            }
            else
            {
                try
                {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#35000000")));
                    bottomBar.setBackgroundColor(Color.parseColor("#35000000"));
                }
                catch (Exception e)
                {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * Binds every view of the freshly inflated layout, wires the listeners and queues the first
     * page load for after layout. loadThumbnails and the setThumbnailProgress methods read the
     * thumbnail and progress fields directly, so they rely on this method having run for the
     * current layout.
     */
    private void initViews()
    {
        // toolbar and bottomBar are found first because setupToolbar, called next, uses both.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomBar = (LinearLayout) findViewById(R.id.lay_bootom_bar);
        setupToolbar();
        // Service and ad updates arrive by local broadcast; UpdateReceiver applies the flags they
        // carry.
        registerUpdateReceiver();
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        // The no-service text starts hidden; ImagesResponseHandler hides it again if it is visible
        // when a reply has no images.
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);
        // The page number stays hidden until loadThumbnails shows currentPage + 1.
        pageText = (TextView) findViewById(R.id.txt_page);
        pageText.setVisibility(View.GONE);
        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(pageClickListener);
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageClickListener);
        appShareIcon = (ImageView) findViewById(R.id.imgAppShare);
        appShareButton = (FrameLayout) findViewById(R.id.frmAppShare);
        appShareButton.setOnClickListener(shareClickListener);
        screenOrientationIcon = (ImageView) findViewById(R.id.imgScreenOrientation);
        screenOrientationButton = (FrameLayout) findViewById(R.id.frmScreenOrientation);
        screenOrientationButton.setOnClickListener(orientationClickListener);
        screenOrientationButton.setVisibility(View.VISIBLE);

        View screenOrientationLabel = findViewById(R.id.txtScreenOrientation);
        screenOrientationLabel.setVisibility(View.INVISIBLE);
        myDownloadIcon = (ImageView) findViewById(R.id.imgMydownload);
        myDownloadButton = (FrameLayout) findViewById(R.id.frmMydownload);
        myDownloadButton.setOnClickListener(downloadClickListener);
        // All twelve thumbnails share imageClickListener, which finds the slot offset by view
        // identity; image01 to image12 take the page's entries in list order.
        thumbnail1 = (ImageView) findViewById(R.id.image01);
        thumbnail1.setOnClickListener(imageClickListener);
        thumbnail2 = (ImageView) findViewById(R.id.image02);
        thumbnail2.setOnClickListener(imageClickListener);
        thumbnail3 = (ImageView) findViewById(R.id.image03);
        thumbnail3.setOnClickListener(imageClickListener);
        thumbnail4 = (ImageView) findViewById(R.id.image04);
        thumbnail4.setOnClickListener(imageClickListener);
        thumbnail5 = (ImageView) findViewById(R.id.image05);
        thumbnail5.setOnClickListener(imageClickListener);
        thumbnail6 = (ImageView) findViewById(R.id.image06);
        thumbnail6.setOnClickListener(imageClickListener);
        thumbnail7 = (ImageView) findViewById(R.id.image07);
        thumbnail7.setOnClickListener(imageClickListener);
        thumbnail8 = (ImageView) findViewById(R.id.image08);
        thumbnail8.setOnClickListener(imageClickListener);
        thumbnail9 = (ImageView) findViewById(R.id.image09);
        thumbnail9.setOnClickListener(imageClickListener);
        thumbnail10 = (ImageView) findViewById(R.id.image10);
        thumbnail10.setOnClickListener(imageClickListener);
        thumbnail11 = (ImageView) findViewById(R.id.image11);
        thumbnail11.setOnClickListener(imageClickListener);
        thumbnail12 = (ImageView) findViewById(R.id.image12);
        thumbnail12.setOnClickListener(imageClickListener);
        // Progress bars start hidden; each slot's image loader listener shows its bar while that
        // slot loads.
        thumbnailProgress1 = (ProgressBar) findViewById(R.id.progressBar01);
        thumbnailProgress1.setVisibility(View.GONE);
        thumbnailProgress2 = (ProgressBar) findViewById(R.id.progressBar02);
        thumbnailProgress2.setVisibility(View.GONE);
        thumbnailProgress3 = (ProgressBar) findViewById(R.id.progressBar03);
        thumbnailProgress3.setVisibility(View.GONE);
        thumbnailProgress4 = (ProgressBar) findViewById(R.id.progressBar04);
        thumbnailProgress4.setVisibility(View.GONE);
        thumbnailProgress5 = (ProgressBar) findViewById(R.id.progressBar05);
        thumbnailProgress5.setVisibility(View.GONE);
        thumbnailProgress6 = (ProgressBar) findViewById(R.id.progressBar06);
        thumbnailProgress6.setVisibility(View.GONE);
        thumbnailProgress7 = (ProgressBar) findViewById(R.id.progressBar07);
        thumbnailProgress7.setVisibility(View.GONE);
        thumbnailProgress8 = (ProgressBar) findViewById(R.id.progressBar08);
        thumbnailProgress8.setVisibility(View.GONE);
        thumbnailProgress9 = (ProgressBar) findViewById(R.id.progressBar09);
        thumbnailProgress9.setVisibility(View.GONE);
        thumbnailProgress10 = (ProgressBar) findViewById(R.id.progressBar10);
        thumbnailProgress10.setVisibility(View.GONE);
        thumbnailProgress11 = (ProgressBar) findViewById(R.id.progressBar11);
        thumbnailProgress11.setVisibility(View.GONE);
        thumbnailProgress12= (ProgressBar) findViewById(R.id.progressBar12);
        thumbnailProgress12.setVisibility(View.GONE);
        // Starts the bar icons with a white multiply filter, the same state the restore methods
        // return the page buttons to.
        tintIcons();
        // The first page load waits for the root view's first global layout, when measured sizes
        // are known and logged.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                try
                {
                    // The listener removes itself on its first call, so the load runs once per
                    // inflation; API levels before Jelly Bean only offer the older
                    // removeGlobalOnLayoutListener name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    else
                    {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    Logger.debug(logTag, "root_layout Width x Height:" + rootLayout.getMeasuredWidth() + " x " + rootLayout.getMeasuredHeight());

                    if(AppUtils.isNetworkAvailable(getActivity()))
                    {
                        // Direction -2 matches none of loadPage's branches, so currentPage is
                        // kept: page 0 at start, or the page that was showing before a rotation.
                        loadPage(-2);
                    }
                    else
                    {
                        alertHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                    }
                }
                catch (Exception e)
                {
                    Logger.error(e);
                }
            }
        });
        // Both prompts are checked 3000 ms after each inflation. Removing any pending copy first
        // keeps a rotation from leaving two checks of the same runnable queued.
        handler.removeCallbacks(googlePlusRunnable);
        handler.postDelayed(googlePlusRunnable, 3000);

        handler.removeCallbacks(rateUsRunnable);
        handler.postDelayed(rateUsRunnable, 3000);
        // The banner goes into adLayout; loadInterstitialAd runs with every inflation, and the
        // page buttons call showInterstitialAd after each step.
        loadBannerAd(R.id.adLayout);

        loadInterstitialAd();
    }
    /**
     * Listens through the local broadcast manager for this package name plus .UPDATE_ACTION, the
     * same string UpdateReceiver compares. A failure is printed and no receiver is registered.
     */
    private void registerUpdateReceiver()
    {
        try
        {
            // initViews runs again after a rotation, so the receiver from the last layout goes first.
            unregisterUpdateReceiver();
            updateReceiver = new DashboardActivity.UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called before each new registration and from onDestroy; the field keeps the last receiver
     * object after it is unregistered.
     */
    private void unregisterUpdateReceiver()
    {
        try
        {
            if (updateReceiver != null)
            {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Opens the plus-one screen 3000 ms after inflation once google_plus_count reaches 9 and a
     * network is present. A stored -1 turns this off; it is written when the plus-one screen
     * returns RESULT_OK or the never-ask box is checked. openPlusOneActivity resets the count to
     * 0, so it has to reach 9 again before the next automatic prompt.
     */
    Runnable googlePlusRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // execute plus one
            if (AppUtils.getInt(getActivity(), "google_plus_count", 0) != -1)
            {
                if (AppUtils.isNetworkAvailable(getActivity()))
                {
                    if (AppUtils.getInt(getActivity(), "google_plus_count", 0) >= 9)
                    {
                        try
                        {
                            Analytics.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.btn_g_plus) + " Dialog");
                        }
                        catch (Exception e)
                        {
                            Logger.error(e);
                        }
                        openPlusOneActivity();
                    }
                }
            }
        }
    };
    /**
     * Logs the share tap as an analytics event and hands off to StoreHelper through shareApp; any
     * exception is logged and the tap does nothing further.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                Analytics.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.share_apps));
                shareApp();
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
        }
    };
    /**
     * rateus_count of -1 means the user chose to rate, so the prompt never returns. Otherwise the
     * dialog opens once the count reaches rateCountLimit, which is 5 unless the launching intent
     * supplied RateCount: with the default, a count of 4 shows nothing and 5 opens
     * showRateUsDialog.
     */
    Runnable rateUsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(AppUtils.getInt(getActivity(), "rateus_count", 0)!=-1)
            {
                if(AppUtils.isNetworkAvailable(getActivity()))
                {
                    if(AppUtils.getInt(getActivity(), "rateus_count",0)>= rateCountLimit)
                    {
                        showRateUsDialog();
                    }
                }
            }
        }
    };

    /**
     * Shows the rate dialog and leaves rateus_count at 0 or -1 whatever the outcome. The count
     * drops to 0 before the dialog appears, so a check posted after a rotation finds it below the
     * limit and does not open it again.
     */
    public void showRateUsDialog()
    {
        try
        {
            // Only one dialog is tracked in the dialog field, so any open dialog is closed before
            // this one replaces it.
            dismissDialog();
            AppUtils.putInt(getActivity(), "rateus_count", 0);
            String dialog_msg = String.format(getString(R.string.rate_us_title), getString(R.string.app_name));
            String dialog_desc = String.format(getString(R.string.rate_us_desc), getString(R.string.app_name), "Google Play Store");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            alertDialog.setTitle(dialog_msg);
            alertDialog.setMessage(dialog_desc);
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(R.string.btn_rate_us, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {

                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        Analytics.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.btn_rate_us) + " Dialog");
                        // -1 stops rateUsRunnable for good; the Rate entry in the options menu
                        // writes the same value.
                        AppUtils.putInt(getActivity(), "rateus_count", -1);
                        StoreHelper.rateApp(getActivity());
                    }
                    catch (Exception e)
                    {
                        Logger.error(e);
                    }
                }
            });

            alertDialog.setNegativeButton(R.string.btn_remind_later, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {

                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        Analytics.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.btn_remind_later) + " Dialog");
                        // Remind later restarts the count from 0, so the prompt returns only after
                        // it reaches rateCountLimit again.
                        AppUtils.putInt(getActivity(), "rateus_count", 0);
                    }
                    catch (Exception e)
                    {
                        Logger.error(e);
                    }
                }
            });
            // The dismiss listener also runs after either button, since a click closes the dialog;
            // the -1 check keeps it from turning a Rate choice back into 0.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    if(AppUtils.getInt(getActivity(), "rateus_count",0)!=-1)
                    {
                        AppUtils.putInt(getActivity(), "rateus_count", 0);
                    }
                }
            });
            // Back or an outside touch cancels the dialog because it is cancelable; the same -1
            // guard applies before the count resets.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if(AppUtils.getInt(getActivity(), "rateus_count",0)!=-1)
                    {
                        AppUtils.putInt(getActivity(), "rateus_count", 0);
                    }
                }
            });
            // Button views exist only once the dialog is shown, so their text colors are set after
            // show(). The positive color comes from the APP_COLOR_THEME preference, with a
            // built-in default when none is stored.
            dialog = alertDialog.create();
            dialog.show();
            int color = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#069CDC"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.lite));
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Opens the downloads screen when storage permission is already held; otherwise it asks for
     * it, and onRequestPermissionsResult opens the screen if the permission is held afterwards.
     */
    private void onDownloadRequested()
    {
        if (hasStoragePermission())
        {
            openDownloads();
        }
        else
        {
            requestStoragePermission(Constants.REQUEST_PERMISSIONS);
        }
    }

    View.OnClickListener downloadClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                Analytics.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.my_download));
                onDownloadRequested();
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
        }
    };

    /**
     * Draws page currentPage from imageList into the twelve slots: slot k shows entry currentPage
     * * 12 + k when the list is long enough, and its tag keeps that record for imageClickListener.
     * A slot past the list's end stays as resetThumbnails left it. With 30 entries on currentPage
     * 2 the index is 24, slots 1 to 6 get entries 24 to 29 and slots 7 to 12 stay empty. Callers
     * reset the slots first, so a short page shows no leftovers.
     */
    private void loadThumbnails()
    {
        // The quality dialog is shown once ever, the first time a page is drawn; the flag is
        // cleared before showing it, so the redraw its Select button triggers does not open it
        // again.
        if (AppUtils.getBoolean(getActivity(), "APP_IMAGE_QUALITY", true))
        {
            AppUtils.putBoolean(getActivity(), "APP_IMAGE_QUALITY", false);
            showImageQualityDialog();
        }
        // An empty list draws nothing and shows the no-images message, leaving the slots as they
        // were.
        if (imageList.size() > 0)
        {
            pageText.setText("" + (currentPage + 1));
            pageText.setVisibility(View.VISIBLE);
            // index is final because each load listener below reads it later to build its retry
            // URL.
            final int index = (currentPage * pageSize);
            // updatePageControls runs after index is taken, so any change it makes to currentPage
            // affects later page steps, not the slots drawn here.
            updatePageControls();
            if (imageList.size() > (index))
            {
                thumbnail1.setTag(imageList.get(index));
                // ApiHelper builds the URL from the record and imageQuality; the listener shows
                // the slot's progress bar while the loader fetches and hides it on completion,
                // failure or cancel.
                imageLoader.displayImage(
                        ApiHelper.getImageUrl(getActivity(), imageList.get(index),
                                imageQuality,false), thumbnail1, new ImageLoadingListener()
                        {
                            @Override
                            public void onLoadingStarted(String imageUri, View view)
                            {
                                setThumbnailProgress1Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                            {
                                setThumbnailProgress1Visible(false);
                            }

                            // On failure the same URL is requested once more with no listener, so
                            // the retry shows no progress bar and is not retried again.
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                            {
                                setThumbnailProgress1Visible(false);
                                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageList.get(index), imageQuality,false), thumbnail1);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view)
                            {
                                setThumbnailProgress1Visible(false);
                            }
                        });
            }
            // Slots 2 to 12 repeat the slot 1 pattern with offsets 1 to 11, each tied to its own
            // progress bar setter.
            if (imageList.size() > (index + 1))
            {
                thumbnail2.setTag(imageList.get(index + 1));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 1), imageQuality,false), thumbnail2, new ImageLoadingListener()
                {

                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        setThumbnailProgress2Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        setThumbnailProgress2Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        setThumbnailProgress2Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 1), imageQuality,false), thumbnail2);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        setThumbnailProgress2Visible(false);
                    }
                });
            }

            if (imageList.size() > (index + 2))
            {
                thumbnail3.setTag(imageList.get(index + 2));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 2), imageQuality,false), thumbnail3, new ImageLoadingListener()
                {

                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        setThumbnailProgress3Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        setThumbnailProgress3Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        setThumbnailProgress3Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 2), imageQuality,false), thumbnail3);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        setThumbnailProgress3Visible(false);
                    }
                });
            }
            if (imageList.size() > (index + 3))
            {
                thumbnail4.setTag(imageList.get(index + 3));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 3), imageQuality,false), thumbnail4, new ImageLoadingListener()
                {

                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        setThumbnailProgress4Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        setThumbnailProgress4Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        setThumbnailProgress4Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 3), imageQuality,false), thumbnail4);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        setThumbnailProgress4Visible(false);
                    }
                });

            }
            if (imageList.size() > (index + 4))
            {
                thumbnail5.setTag(imageList.get(index + 4));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 4), imageQuality,false), thumbnail5, new ImageLoadingListener()
                {

                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        setThumbnailProgress5Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        setThumbnailProgress5Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        setThumbnailProgress5Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 4), imageQuality,false), thumbnail5);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        setThumbnailProgress5Visible(false);
                    }
                });
            }

            if (imageList.size() > (index + 5))
            {
                thumbnail6.setTag(imageList.get(index + 5));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 5), imageQuality,false), thumbnail6, new ImageLoadingListener()
                {

                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        setThumbnailProgress6Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        setThumbnailProgress6Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        setThumbnailProgress6Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 5), imageQuality,false), thumbnail6);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        setThumbnailProgress6Visible(false);
                    }
                });

            }

            if (imageList.size() > (index + 6))
            {
                thumbnail7.setTag(imageList.get(index + 6));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 6), imageQuality,false), thumbnail7, new ImageLoadingListener()
                {

                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        setThumbnailProgress7Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        setThumbnailProgress7Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        setThumbnailProgress7Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 6), imageQuality,false), thumbnail7);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        setThumbnailProgress7Visible(false);
                    }
                });

            }
            if (imageList.size() > (index + 7))
            {
                thumbnail8.setTag(imageList.get(index + 7));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 7), imageQuality,false), thumbnail8, new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        setThumbnailProgress8Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        setThumbnailProgress8Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        setThumbnailProgress8Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index +7), imageQuality,false), thumbnail8);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        setThumbnailProgress8Visible(false);
                    }
                });
            }

            if (imageList.size() > (index + 8))
            {
                thumbnail9.setTag(imageList.get(index + 8));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 8), imageQuality,false), thumbnail9, new ImageLoadingListener()
                {

                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        setThumbnailProgress9Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        setThumbnailProgress9Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        setThumbnailProgress9Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 8), imageQuality,false), thumbnail9);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        setThumbnailProgress9Visible(false);
                    }
                });

            }
            if (imageList.size() > (index + 9))
            {
                thumbnail10.setTag(imageList.get(index + 9));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 9), imageQuality,false), thumbnail10, new ImageLoadingListener()
                {

                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        setThumbnailProgress10Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        setThumbnailProgress10Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        setThumbnailProgress10Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 9), imageQuality,false), thumbnail10);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        setThumbnailProgress10Visible(false);
                    }
                });
            }

            if (imageList.size() > (index + 10))
            {
                thumbnail11.setTag(imageList.get(index + 10));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 10), imageQuality,false), thumbnail11, new ImageLoadingListener()
                {

                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        setThumbnailProgress11Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        setThumbnailProgress11Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        setThumbnailProgress11Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 10), imageQuality,false), thumbnail11);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        setThumbnailProgress11Visible(false);
                    }
                });
            }
            if (imageList.size() > (index + 11))
            {
                thumbnail12.setTag(imageList.get(index + 11));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 11), imageQuality,false), thumbnail12, new ImageLoadingListener()
                {

                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        setThumbnailProgress12Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        setThumbnailProgress12Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        setThumbnailProgress12Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(index + 11), imageQuality,false), thumbnail12);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        setThumbnailProgress12Visible(false);
                    }
                });
            }
        }
        else
        {
            alertHelper.showMessage(getActivity(), getString(R.string.No_images_found));
        }
    }
    /**
     * Empties all twelve thumbnails for onDestroy: image, drawing cache and tag are cleared and
     * any pending loader task for the view is cancelled. Null checks skip slots whose fields were
     * already dropped. Unlike resetThumbnails it leaves no placeholder and does not touch the
     * progress bars.
     */
    private void releaseThumbnails()
    {
        try
        {
            if (thumbnail1 != null)
            {
                thumbnail1.setImageBitmap(null);
                thumbnail1.setImageDrawable(null);
                thumbnail1.destroyDrawingCache();
                thumbnail1.setImageResource(0);
                thumbnail1.setTag(null);
                // cancelDisplayTask stops a load still in flight for this view, so its listener
                // does not fire into a cleared view.
                imageLoader.cancelDisplayTask(thumbnail1);
                thumbnail1.invalidate();
            }
            if (thumbnail2!= null)
            {
                thumbnail2.setImageBitmap(null);
                thumbnail2.setImageDrawable(null);
                thumbnail2.destroyDrawingCache();
                thumbnail2.setImageResource(0);
                thumbnail2.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail2);
                thumbnail2.invalidate();
            }
            if (thumbnail3 != null)
            {
                thumbnail3.setImageBitmap(null);
                thumbnail3.setImageDrawable(null);
                thumbnail3.destroyDrawingCache();
                thumbnail3.setImageResource(0);
                thumbnail3.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail3);
                thumbnail3.invalidate();
            }
            if (thumbnail4 != null)
            {
                thumbnail4.setImageBitmap(null);
                thumbnail4.setImageDrawable(null);
                thumbnail4.destroyDrawingCache();
                thumbnail4.setImageResource(0);
                thumbnail4.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail4);
                thumbnail4.invalidate();
            }
            if (thumbnail5 != null)
            {
                thumbnail5.setImageBitmap(null);
                thumbnail5.setImageDrawable(null);
                thumbnail5.destroyDrawingCache();
                thumbnail5.setImageResource(0);
                thumbnail5.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail5);
                thumbnail5.invalidate();
            }
            if (thumbnail6 != null) {
                thumbnail6.setImageBitmap(null);
                thumbnail6.setImageDrawable(null);
                thumbnail6.destroyDrawingCache();
                thumbnail6.setImageResource(0);
                thumbnail6.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail6);
                thumbnail6.invalidate();
            }
            if (thumbnail7 != null) {
                thumbnail7.setImageBitmap(null);
                thumbnail7.setImageDrawable(null);
                thumbnail7.destroyDrawingCache();
                thumbnail7.setImageResource(0);
                thumbnail7.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail7);
                thumbnail7.invalidate();
            }
            if (thumbnail8 != null) {
                thumbnail8.setImageBitmap(null);
                thumbnail8.setImageDrawable(null);
                thumbnail8.destroyDrawingCache();
                thumbnail8.setImageResource(0);
                thumbnail8.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail8);
                thumbnail8.invalidate();
            }

            if (thumbnail9 != null) {
                thumbnail9.setImageBitmap(null);
                thumbnail9.setImageDrawable(null);
                thumbnail9.destroyDrawingCache();
                thumbnail9.setImageResource(0);
                thumbnail9.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail9);
                thumbnail9.invalidate();
            }
            if (thumbnail10 != null) {
                thumbnail10.setImageBitmap(null);
                thumbnail10.setImageDrawable(null);
                thumbnail10.destroyDrawingCache();
                thumbnail10.setImageResource(0);
                thumbnail10.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail10);
                thumbnail10.invalidate();
            }
            if (thumbnail11 != null) {
                thumbnail11.setImageBitmap(null);
                thumbnail11.setImageDrawable(null);
                thumbnail11.destroyDrawingCache();
                thumbnail11.setImageResource(0);
                thumbnail11.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail11);
                thumbnail11.invalidate();
            }
            if (thumbnail12 != null) {
                thumbnail12.setImageBitmap(null);
                thumbnail12.setImageDrawable(null);
                thumbnail12.destroyDrawingCache();
                thumbnail12.setImageResource(0);
                thumbnail12.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail12);
                thumbnail12.invalidate();
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }
    /**
     * Returns every slot to the home_bg placeholder with no tag and cancels its pending load, then
     * hides all progress bars. It runs before each redraw, so a slot the new page leaves empty
     * shows the placeholder and ignores taps instead of keeping the last page's image.
     */
    private void resetThumbnails()
    {
        try
        {
            if (thumbnail1 != null)
            {
                thumbnail1.invalidate();
                thumbnail1.setImageBitmap(null);
                thumbnail1.setImageResource(R.drawable.home_bg);
                thumbnail1.setTag(null);
                // Cancelling here means a late load from the previous page cannot paint over the
                // slot after the new page is drawn.
                imageLoader.cancelDisplayTask(thumbnail1);
            }
            if (thumbnail2 != null)
            {
                thumbnail2.invalidate();
                thumbnail2.setImageBitmap(null);
                thumbnail2.setImageResource(R.drawable.home_bg);
                thumbnail2.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail2);
            }
            if (thumbnail3 != null)
            {
                thumbnail3.invalidate();
                thumbnail3.setImageBitmap(null);
                thumbnail3.setImageResource(R.drawable.home_bg);
                thumbnail3.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail3);
            }
            if (thumbnail4 != null)
            {
                thumbnail4.invalidate();
                thumbnail4.setImageBitmap(null);
                thumbnail4.setImageResource(R.drawable.home_bg);
                thumbnail4.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail4);
            }
            if (thumbnail5 != null)
            {
                thumbnail5.invalidate();
                thumbnail5.setImageBitmap(null);
                thumbnail5.setImageResource(R.drawable.home_bg);
                thumbnail5.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail5);
            }
            if (thumbnail6 != null)
            {
                thumbnail6.invalidate();
                thumbnail6.setImageBitmap(null);
                thumbnail6.setImageResource(R.drawable.home_bg);
                thumbnail6.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail6);
            }
            if (thumbnail7 != null)
            {
                thumbnail7.invalidate();
                thumbnail7.setImageBitmap(null);
                thumbnail7.setImageResource(R.drawable.home_bg);
                thumbnail7.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail7);
            }
            if (thumbnail8 != null)
            {
                thumbnail8.invalidate();
                thumbnail8.setImageBitmap(null);
                thumbnail8.setImageResource(R.drawable.home_bg);
                thumbnail8.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail8);
            }
            if (thumbnail9 != null)
            {
                thumbnail9.invalidate();
                thumbnail9.setImageBitmap(null);
                thumbnail9.setImageResource(R.drawable.home_bg);
                thumbnail9.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail9);
            }
            if (thumbnail10 != null)
            {
                thumbnail10.invalidate();
                thumbnail10.setImageBitmap(null);
                thumbnail10.setImageResource(R.drawable.home_bg);
                thumbnail10.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail10);
            }
            if (thumbnail11 != null)
            {
                thumbnail11.invalidate();
                thumbnail11.setImageBitmap(null);
                thumbnail11.setImageResource(R.drawable.home_bg);
                thumbnail11.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail11);
            }
            if (thumbnail12 != null)
            {
                thumbnail12.invalidate();
                thumbnail12.setImageBitmap(null);
                thumbnail12.setImageResource(R.drawable.home_bg);
                thumbnail12.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail12);
            }
            // The setThumbnailProgress methods use their bars without checks, so each call is
            // guarded here.
            if (thumbnailProgress1 != null)
            {
                setThumbnailProgress1Visible(false);
            }
            if (thumbnailProgress2 != null)
            {
                setThumbnailProgress2Visible(false);
            }
            if (thumbnailProgress3 != null)
            {
                setThumbnailProgress3Visible(false);
            }
            if (thumbnailProgress4 != null)
            {
                setThumbnailProgress4Visible(false);
            }
            if (thumbnailProgress5 != null)
            {
                setThumbnailProgress5Visible(false);
            }
            if (thumbnailProgress6 != null)
            {
                setThumbnailProgress6Visible(false);
            }
            if (thumbnailProgress7 != null)
            {
                setThumbnailProgress7Visible(false);
            }
            if (thumbnailProgress8 != null)
            {
                setThumbnailProgress8Visible(false);
            }
            if (thumbnailProgress9 != null)
            {
                setThumbnailProgress9Visible(false);
            }
            if (thumbnailProgress10 != null)
            {
                setThumbnailProgress10Visible(false);
            }
            if (thumbnailProgress11 != null)
            {
                setThumbnailProgress11Visible(false);
            }
            if (thumbnailProgress12 != null)
            {
                setThumbnailProgress12Visible(false);
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Resets google_plus_count to 0 and opens PlusOneActivity under Constants.REQUEST_PLUS_ONE,
     * whose result onActivityResult handles. googlePlusRunnable and the options menu both reach
     * it.
     */
    private void openPlusOneActivity()
    {
        AppUtils.putInt(getActivity(), "google_plus_count", 0);
        startActivityForResult(new Intent(getActivity(), PlusOneActivity.class), Constants.REQUEST_PLUS_ONE);
        overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
    }
    /**
     * Closes and forgets the one tracked dialog. dismiss runs only while it is showing; cancel and
     * clearing the field follow either way, and any exception is logged.
     */
    private void dismissDialog()
    {
        try
        {
            if (dialog != null)
            {
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    View.OnClickListener orientationClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            toggleScreenOrientation();
        }
    };

    /**
     * Flips the stored screen_orientation flag and requests the matching orientation: true, the
     * default, means portrait and false landscape. onCreate reads the same flag, so the choice
     * holds across launches.
     */
    private void toggleScreenOrientation()
    {
        try
        {
            if (AppUtils.getBoolean(getActivity(), "screen_orientation", true))
            {
                AppUtils.putBoolean(getActivity(), "screen_orientation", false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else
            {
                AppUtils.putBoolean(getActivity(), "screen_orientation", true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Ads are released and loaded again after either choice; a failure there is logged
            // without undoing the orientation request.
            try
            {
                destroyBannerAd();
                AdHelper.releaseAd(getActivity());
                AdHelper.loadAd(getActivity());
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Builds the image quality dialog from dialog_image_quality, checks the radio button for the
     * stored value and, on Select, stores the new value and redraws the current page with it.
     */
    private void showImageQualityDialog()
    {
        try
        {

            dismissDialog();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            alertDialog.setTitle(R.string.image_quality);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View customView = inflater.inflate(R.layout.dialog_image_quality, null);
            alertDialog.setView(customView);
            if (customView != null)
            {
                imageQualityGroup = (RadioGroup) customView.findViewById(R.id.radio_group_image_quality);

                // Stored values map to buttons as 320 poor, 480 low, 720 medium (also the
                // default), 1080 high; any other value, including the 0 written by the original
                // button, checks original.
                int image_quality_frequency = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);
                if (image_quality_frequency == 320)
                {
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_original)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_high)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_medium)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_low)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_poor)).setChecked(true);
                }
                else if (image_quality_frequency == 480)
                {
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_original)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_high)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_medium)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_low)).setChecked(true);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_poor)).setChecked(false);
                }
                else if (image_quality_frequency == 720)
                {
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_original)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_high)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_medium)).setChecked(true);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_low)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_poor)).setChecked(false);
                }
                else if (image_quality_frequency == 1080)
                {
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_original)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_high)).setChecked(true);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_medium)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_low)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_poor)).setChecked(false);
                }
                else
                {
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_original)).setChecked(true);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_high)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_medium)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_low)).setChecked(false);
                    ((RadioButton) imageQualityGroup.findViewById(R.id.radio_button_poor)).setChecked(false);
                }
                TextView imageQualityNote = (TextView) customView.findViewById(R.id.txt_image_quality_note);
                imageQualityNote.setText(Html.fromHtml(getString(R.string.image_quality_note)));
            }

            // A positive button has to be declared for the builder to create one; its real
            // behaviour is attached after show().
            alertDialog.setPositiveButton(R.string.btn_select, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // replaced by the button's own click listener below
                }
            });
            alertDialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (dialog != null)
                    {
                        try
                        {
                            dialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            Logger.error(e);
                        }
                    }
                }
            });
            dialog = alertDialog.create();
            dialog.show();
            int color = getResources().getColor(R.color.colorAccent);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            // Setting the button's own View.OnClickListener takes the place of the dialog's
            // handler, so Select does not close the dialog by itself; the code closes it with
            // dismissDialog once the value is stored.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // With no button checked the id matches no case, nothing is written and
                        // the stored value is reread unchanged.
                        switch (imageQualityGroup.getCheckedRadioButtonId())
                        {
                            case R.id.radio_button_original:
                                Analytics.sendEvent(getActivity(), "Google Play Store", getString(R.string.image_quality), getString(R.string.original));
                                AppUtils.putInt(getActivity(), "image_quality_frequency", 0);
                                break;
                            case R.id.radio_button_high:
                                Analytics.sendEvent(getActivity(), "Google Play Store", getString(R.string.image_quality), getString(R.string.best));
                                AppUtils.putInt(getActivity(), "image_quality_frequency", 1080);
                                break;
                            case R.id.radio_button_medium:
                                Analytics.sendEvent(getActivity(), "Google Play Store", getString(R.string.image_quality), getString(R.string.medium));
                                AppUtils.putInt(getActivity(), "image_quality_frequency", 720);
                                break;
                            case R.id.radio_button_low:
                                Analytics.sendEvent(getActivity(), "Google Play Store", getString(R.string.image_quality), getString(R.string.low));
                                AppUtils.putInt(getActivity(), "image_quality_frequency", 480);
                                break;
                            case R.id.radio_button_poor:
                                Analytics.sendEvent(getActivity(), "Google Play Store", getString(R.string.image_quality), getString(R.string.poor));
                                AppUtils.putInt(getActivity(), "image_quality_frequency", 320);
                                break;
                        }
                        // imageQuality is read back from the preference rather than set per case,
                        // so 720 applies if nothing was ever stored.
                        imageQuality = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);
                        dismissDialog();
                        // Resetting before loadThumbnails makes every slot reload with URLs built
                        // from the new quality.
                        resetThumbnails();
                        loadThumbnails();
                    }
                    catch (Exception e)
                    {
                        Logger.error(e);
                    }
                }
            });

        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Single-choice dialog over the freq_notification array, with the stored send_push_frequency
     * index checked, 1 by default. Picking a row stores its index, turns push off for row 0 and on
     * for any other row, asks AppUtils to update notifications and closes the dialog at once.
     */
    private void showNotificationDialog()
    {
        try
        {
            dismissDialog();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            int notify_frequency = AppUtils.getInt(getActivity(), "send_push_frequency", 1);
            alertDialog.setTitle(R.string.freq);
            alertDialog.setSingleChoiceItems(R.array.freq_notification, notify_frequency, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The label lookup only feeds the analytics event; a missing array is printed
                    // and the choice is still saved below.
                    try
                    {
                        List<String> freq_list = Arrays.asList(getResources().getStringArray(R.array.freq_notification));
                        String selected_freq = freq_list.get(which);
                        Logger.debug(logTag, "showFreqSpinner:" + selected_freq);
                        Analytics.sendEvent(getActivity(), "Google Play Store", getString(R.string.freq), "" + selected_freq);
                    }
                    catch (Resources.NotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    if (which == 0)
                    {
                        AppUtils.putBoolean(getActivity(), "send_push", false);
                    }
                    else
                    {
                        AppUtils.putBoolean(getActivity(), "send_push", true);
                    }
                    AppUtils.putInt(getActivity(), "send_push_frequency", which);
                    AppUtils.updateNotifications(true, getApplicationContext());
                    dismissDialog();
                }
            });
            dialog = alertDialog.create();
            dialog.show();
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Opens a plain-text send intent to the support address with a subject naming the app. Among
     * the activities that take it, one whose package name ends in .gm or whose class name contains
     * gmail becomes the explicit target; the loop does not stop, so with several matches the last
     * in query order wins. With no match the intent stays implicit. If nothing handles it,
     * startActivity throws and onOptionsItemSelected logs it.
     */
    private void sendFeedbackEmail()
    {
        String subject = "Feedback for " + getString(R.string.app_name) + " downloaded from Google Play Store";
        Intent email = new Intent(Intent.ACTION_SEND);
        // Set the MIME type for email messages
        email.setType("text/plain");
        // add the address and subject of the email
        email.putExtra(Intent.EXTRA_EMAIL, new String[]
                {getString(R.string.support_address)});
        // subject
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        // query for apps that handle email
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(email, 0);
        ResolveInfo gmailInfo = null;
        for (ResolveInfo info : resInfo)
        {
            if (info.activityInfo.packageName.endsWith(".gm") ||
                    info.activityInfo.name.toLowerCase().contains("gmail"))
            {
                gmailInfo = info;
            }
        }
        if (gmailInfo != null)
        {
            // set the component name using the information in the ResolveInfo
            email.setClassName(gmailInfo.activityInfo.packageName, gmailInfo.activityInfo.name);
        }
        // launch the email activity
        startActivity(email);
    }

    private void shareApp()
    {
        StoreHelper.shareApp(getActivity());
    }

    /**
     * Opens ImageDetailsActivity for the tapped record. The record goes as JSON under the Category
     * key, and start and total go as decimal strings, so start 14 and total 30 become "14" and
     * "30". isHandleimage tells that screen whether this is a pick flow.
     */
    private void openImageDetails(ImageData data,int start)
    {
        // The banner is destroyed before leaving; onActivityResult loads it again for request code
        // 222.
        destroyBannerAd();
        Gson gson = new Gson();
        String category = gson.toJson(data);
        Logger.debug(logTag, "Category::" + category);
        Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
        intent.putExtra("start", ("" + (start)));
        intent.putExtra("total", ("" + totalCount));
        intent.putExtra("Category", category);
        intent.putExtra("isHandleimage", handleImage);
        // With a network the start goes through startActivityWithAd, without one directly; both
        // use code 222, which onActivityResult handles.
        if(AppUtils.isNetworkAvailable(getActivity()))
        {
            startActivityWithAd(getActivity(), intent, 222);
        }
        else
        {
            startActivityForResult(intent, 222);
        }
        overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
    }

    /**
     * Shows or hides one ProgressView, created on the first show and reused afterwards. Hiding
     * before it was ever created does nothing.
     */
    private void showProgress(boolean isShow)
    {
        try
        {
            if (isShow)
            {
                if (progressView == null)
                {
                    progressView = new ProgressView(getActivity());
                }

                int color_progress = Color.parseColor("#069CDC");
                progressView.setColor(color_progress);
                progressView.run();
            }
            else
            {
                if (progressView != null)
                {
                    progressView.dismiss();
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Replaces imageList's contents with the list and total held by MyApplication. The contents
     * are swapped in place, so the field keeps the same list object. Any failure, such as a
     * different application class, is logged and the method returns.
     */
    public void restoreImageList(Context context)
    {
        try
        {
            MyApplication appState = ((MyApplication) context.getApplicationContext());
            imageList.clear();
            imageList.addAll(appState.getImageList());
            totalCount=appState.getTotalCount();
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Stores the given list and total in MyApplication and asks it to save. ImagesResponseHandler
     * calls this right before restoreImageList, so the list read back is the one just cached.
     */
    public void cacheImageList(Context context, ArrayList<ImageData> imageList,int totalCount)
    {
        try
        {
            MyApplication appState = ((MyApplication) context.getApplicationContext());
            appState.setImageList(imageList);
            appState.setTotalCount(totalCount);
            appState.saveData();
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Turns a downloaded file path into a content result for the app that launched this activity.
     * The file is scanned into the media store; when the scan returns a Uri, an intent with the
     * launching action and that Uri is set as RESULT_OK and the activity finishes. The progress
     * view covers the scan.
     */
    public void handleImageResult(String imagePath)
    {
        Logger.debug(logTag, "handleImageResult sdcardPath:" + imagePath);
        try
        {
            showProgress(true);
            final File imageFile = new File(imagePath);
            if (imageFile.isFile())
            {
                // MediaScannerConnection calls onScanCompleted off the main thread, so setting the
                // result and finishing are posted back with runOnUiThread.
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]
                                {imageFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener()
                        {
                            public void onScanCompleted(String path, final Uri uri)
                            {
                                // A null Uri means the file did not get a media store entry; this
                                // listener then does nothing more.
                                if (uri != null)
                                {
                                    try
                                    {
                                        getActivity().runOnUiThread(new Runnable()
                                        {

                                            @Override
                                            public void run()
                                            {
                                                showProgress(false);
                                                Logger.debug(logTag, "picUri : " + uri);
                                                try
                                                {
                                                    Intent intent = new Intent(action, uri);
                                                    setResult(RESULT_OK, intent);
                                                    getActivity().finish();
                                                }
                                                catch (Exception e)
                                                {
                                                    Logger.error(e);
                                                }
                                            }
                                        });
                                    }
                                    catch (Exception e)
                                    {
                                        Logger.error(e);
                                        showProgress(false);
                                        alertHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                                    }
                                }
                            }
                        });
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
            showProgress(false);
            alertHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Request codes: 222 detail screen, 444 downloads, 555 about screen, and
     * Constants.REQUEST_PLUS_ONE for the plus-one screen; anything else goes to the superclass.
     * Codes 222 and 444 reload the banner destroyed before leaving and pass a returned sdcardPath
     * to handleImageResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 222)
        {
            overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            loadBannerAd(R.id.adLayout);
            // The list and total are reread from MyApplication after the detail screen returns,
            // replacing the copy held here.
            restoreImageList(getActivity());
            // handleImageResult runs only when the extras hold a non-empty sdcardPath.
            if (data != null && data.getExtras() != null)
            {
                if (data.getExtras().containsKey("sdcardPath"))
                {
                    String imagePath = data.getStringExtra("sdcardPath");
                    if (imagePath != null && imagePath.length() != 0)
                    {
                        handleImageResult(imagePath);
                    }
                }
            }
        }
        else if (requestCode == 444)
        {
            overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            loadBannerAd(R.id.adLayout);
            if (data != null && data.getExtras() != null)
            {
                if (data.getExtras() != null && data.getExtras().containsKey("sdcardPath"))
                {
                    String imagePath = data.getStringExtra("sdcardPath");
                    if (imagePath != null && imagePath.length() != 0)
                    {
                        handleImageResult(imagePath);
                    }
                }
            }
        }
        else if (requestCode == 555)
        {
            overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
        }
        else if (requestCode == Constants.REQUEST_PLUS_ONE)
        {
            // Any plus-one result other than RESULT_OK or RESULT_CANCELED only plays the
            // transition.
            overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            switch (resultCode)
            {
                // Success turns the +1 prompt off for good, and a cancel offers the never-ask-again
                // dialog.
                case RESULT_OK:
                    Logger.debug(logTag, "here the operation was successful");
                    AppUtils.putInt(getActivity(), "google_plus_count", -1);
                    break;
                case RESULT_CANCELED:
                    Logger.debug(logTag, " here the user backed out or failed");
                    showPlusOneDialog();
                    break;
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back finishes with RESULT_OK only while ExitTimer reports running; otherwise it starts the
     * timer with 3000 and shows the exit toast, so the first press never leaves.
     */
    @Override
    public void onBackPressed()
    {
        if (ExitTimer.isRunning())
        {
            setResult(RESULT_OK);
            finish();
        }
        else
        {
            ExitTimer.start(3000);
            Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the screen for the new orientation within the same activity: dialogs, alerts and
     * progress close, slots reset, view fields are dropped, the orientation is recorded and
     * setupLayout inflates and binds again. imageList, totalCount and currentPage are kept, so the
     * layout listener's loadPage(-2) redraws the same page.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Logger.debug(logTag, "onConfigurationChanged:" + newConfig.orientation);
        try
        {
            dismissDialog();
            alertHelper.dismiss();
            resetThumbnails();
            showProgress(false);
            // The old layout's views are dropped here; setupLayout below assigns views from the
            // new layout.
            thumbnail1 = null;
            thumbnail2 = null;
            thumbnail3 = null;
            thumbnail4 = null;
            thumbnail5 = null;
            thumbnail6 = null;
            thumbnail7 = null;
            thumbnail8 = null;
            thumbnail9 = null;
            thumbnail10 = null;
            thumbnail11 = null;
            thumbnail12 = null;
            toolbar = null;
            previousIcon = null;
            nextIcon = null;
            previousButton = null;
            nextButton = null;
            myDownloadIcon = null;
            appShareIcon = null;
            screenOrientationIcon = null;
            screenOrientationButton  = null;
            myDownloadButton = null;
            appShareButton = null;
            thumbnailProgress1 = null;
            thumbnailProgress2 = null;
            thumbnailProgress3 = null;
            thumbnailProgress4 = null;
            thumbnailProgress5 = null;
            thumbnailProgress6 = null;
            thumbnailProgress7 = null;
            thumbnailProgress8 = null;
            thumbnailProgress9 = null;
            thumbnailProgress10 = null;
            thumbnailProgress11 = null;
            thumbnailProgress12 = null;
            pageText = null;
            noMediaText = null;
            rootLayout = null;
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        // Only landscape and portrait are recorded; any other value keeps the previous
        // orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        setupLayout();
    }

    /**
     * Setup order matters: the pick check comes first so handleImage is set before anything can
     * open the detail or download screen, imageQuality and the image loader are ready before
     * setupLayout queues the first page, and the cached list is restored so that first load can
     * draw from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getAction() != null)
        {
            action = getIntent().getAction();
            // Launching for ACTION_PICK or ACTION_GET_CONTENT puts the activity in pick mode: the
            // image caches are cleared, which also shows the cache-cleared message, handleImage is
            // set for the screens it opens, and a CrashHandler becomes the default handler for
            // uncaught exceptions.
            if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT))
            {
                Logger.debug(logTag, "Handle action:" + action);
                Analytics.init(getActivity());
                try
                {
                    // The analytics label is the action with its android.intent.action. prefix
                    // removed, for example PICK or GET_CONTENT.
                    Analytics.sendEvent(getActivity(), "Google Play Store", "Dashboard", action.replace("android.intent.action.", ""));
                    clearCache();
                }
                catch (Exception e)
                {
                    Logger.error(e);
                }
                handleImage = true;

                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getActivity()));
            }
        }
        imageQuality = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);
        Analytics.sendScreen(getActivity(), "Dashboard");
        initImageLoader();
        // APP_NOTIFY_DATA may hold one image record as JSON. imageList is still empty and
        // totalCount 0 at this point, so the record becomes the only entry and the cached list is
        // replaced with that one image and a total of 0 before restoreImageList reads it back.
        String notifyData = AppUtils.getString(getApplicationContext(), "APP_NOTIFY_DATA", "");
        if (notifyData != null && notifyData.length() > 0)
        {
            Logger.debug(logTag, "Category Image Deatails::" + notifyData);
            Gson gson = new Gson();
            ImageData notifiedImage = gson.fromJson(notifyData, ImageData.class);
            if (notifiedImage != null)
            {
                imageList.add(notifiedImage);
                cacheImageList(getActivity(),imageList,totalCount);
            }
        }
        restoreImageList(getActivity());
        // screen_orientation true, the default, asks for portrait and false for landscape;
        // toggleScreenOrientation flips it.
        if (AppUtils.getBoolean(getActivity(), "screen_orientation", true))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // orientation has to be set before setupLayout, which picks the fullscreen flag from it
        // and leads on to setupToolbar, which reads it too.
        orientation = getScreenOrientation();
        setupLayout();
        // Online services start only when a network is present at creation.
        if(AppUtils.isNetworkAvailable(getActivity()))
        {
            initOnlineServices();
        }
        // When the launching intent has a RateCount extra, the rate prompt threshold comes from it
        // instead of the default of 5.
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            // rateUsRunnable reads the limit when it runs, 3000 ms after setupLayout posted it, so
            // setting it last still takes effect.
            rateCountLimit = getIntent().getExtras().getInt("RateCount", rateCountLimit);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Releases the ads, removes both pending prompt runnables so they do not run after destroy,
     * empties the thumbnails and unregisters the broadcast receiver, then hands on to the
     * superclass.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            destroyBannerAd();
            AdHelper.releaseAd(getActivity());
            handler.removeCallbacks(rateUsRunnable);
            handler.removeCallbacks(googlePlusRunnable);
            releaseThumbnails();
            try
            {
                unregisterUpdateReceiver();
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        super.onDestroy();
    }

    /**
     * Each menu entry logs an analytics event and then acts; exceptions are logged and the item
     * still counts as handled. Unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.tvClearCache)
        {
            try
            {
                Analytics.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.setting_clear_cache));
                clearCache();
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
            return true;
        }
        else if (id == R.id.tvSettingRateus)
        {
            try
            {
                Analytics.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.btn_rate_us));
                // Rating from the menu stores -1 as well, so the automatic rate prompt stops for
                // good.
                AppUtils.putInt(getActivity(), "rateus_count", -1);
                StoreHelper.rateApp(getActivity());
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
            return true;
        }
        else if (id == R.id.tvbtn_g_plus)
        {
            try
            {
                Analytics.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.btn_g_plus));
                openPlusOneActivity();
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
            return true;
        }
        else if (id == R.id.tvSettingAboutus)
        {
            try
            {
                Analytics.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.about_us));
                openAboutUs();
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
            return true;
        }
        else if (id == R.id.tvSettingContactus)
        {
            try
            {
                Analytics.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.contact_us));
                sendFeedbackEmail();
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
            return true;
        }
        else if (id == R.id.tvImage_quality)
        {
            try
            {
                Analytics.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.image_quality));
                showImageQualityDialog();
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
            return true;
        }
        else if (id == R.id.tvSettingNotification)
        {
            try
            {
                Analytics.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.send_notification));
                showNotificationDialog();
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
            return true;
        }
        else if (id == R.id.tvSettingMoreapps)
        {
            try
            {
                Analytics.sendEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.moreapps));
                StoreHelper.showMoreApps(getActivity());
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the request code used by onDownloadRequested is handled; the permission is checked
     * again rather than reading grantResults, and a denial leaves the user on this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == Constants.REQUEST_PERMISSIONS)
        {
            if (hasStoragePermission())
            {
                openDownloads();
            }
        }
    }
    /**
     * Opens AboutUsActivity under request code 555, through the ad path only when a network is
     * available; onActivityResult only plays the transition for that code.
     */
    public void openAboutUs()
    {
        Intent intent = new Intent(getActivity(), AboutUsActivity.class);
        if(AppUtils.isNetworkAvailable(getActivity()))
        {
            startActivityWithAd(getActivity(), intent, 555);
        }
        else
        {
            startActivityForResult(intent, 555);
        }
        overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
    }
    /**
     * Shows or hides slot 1's progress bar; the setters for slots 2 to 12 do the same for their
     * own bars. resetThumbnails checks each bar before calling them.
     */
    public void setThumbnailProgress1Visible(boolean isShown)
    {
        if(isShown)
        {
            thumbnailProgress1.setVisibility(View.VISIBLE);
        }
        else
        {
            thumbnailProgress1.setVisibility(View.GONE);
        }
    }


    /**
     * Moves to a page and draws it, fetching from the server only when imageList does not already
     * hold it. direction 1 steps forward, -1 back, 0 jumps to page 0, and any other value, such as
     * the -2 used after layout, keeps the page. The same direction goes to ImagesResponseHandler
     * so it can undo the step.
     */
    public void loadPage(int direction)
    {
        // Cleared only when the requested page lies past the known page count.
        boolean isRequestCall = true;
        if(AppUtils.isNetworkAvailable(getActivity()))
        {
            try {

                if(direction ==1)
                {
                    currentPage++;
                }
                else if(direction == -1)
                {
                    currentPage--;
                }
                else if(direction ==0)
                {
                    currentPage =0;
                }
                // The page is cached when its last slot index fits: page 2 needs 2 * 12 + 12 = 36
                // entries. It is then drawn without a request.
                if((currentPage * pageSize + pageSize) <= imageList.size())
                {
                    resetThumbnails();
                    loadThumbnails();
                }
                else
                {
                    // A short last page is drawn from the cache once every image is loaded: with
                    // totalCount 30 and 30 entries, page 2 shows the last 6.
                    if(totalCount != 0 && totalCount == imageList.size())
                    {
                        resetThumbnails();
                        loadThumbnails();
                    }
                    else
                    {
                        // The page range check is skipped only on the very first load, page 0 with
                        // no known total, which always sends a request.
                        if(currentPage != 0 || totalCount != 0)
                        {
                            // Page count is totalCount / 12 rounded up: 30 gives 2 full pages and
                            // 6 left, so 3. A page at or past that count dims next, moves back one
                            // and sends nothing; landing on the last page only dims next.
                            int full_page = totalCount / pageSize;
                            int remain_page = totalCount % pageSize;
                            int total_page = remain_page > 0 ? full_page + 1 : full_page;
                            Logger.debug(logTag, "full_page:" + full_page);
                            Logger.debug(logTag, "remain_page:" + remain_page);
                            Logger.debug(logTag, "page:" + currentPage);
                            Logger.debug(logTag, "total_page:" + total_page);
                            if ((currentPage) < total_page)
                            {
                                Logger.debug(logTag, "(page < total_page)");
                                if ((currentPage + 1) == total_page)
                                {
                                    Logger.debug(logTag, "((page + 1) == total_page)");
                                    dimNextButton();
                                }
                            }
                            else
                            {
                                Logger.debug(logTag, "(page < total_page) else");
                                dimNextButton();
                                --currentPage;
                                isRequestCall = false;
                            }
                        }

                        Logger.debug(logTag, "isRequestCall:" + isRequestCall);
                        if(isRequestCall)
                        {
                            // The server gets the start offset and page size as strings: page 2
                            // asks for offset "24" and size "12". The reply is appended to
                            // imageList, so this offset is expected to equal the list's size for
                            // the new entries to land at the page's index.
                            RequestParams params = ApiHelper.getImageParams(getActivity(),(String.valueOf(pageSize * currentPage)), (String.valueOf(pageSize)));

                            // Only one request object is kept in httpClient. Before a new request
                            // starts, any earlier one is cancelled for this activity.
                            if(httpClient != null)
                            {
                                httpClient.cancelRequests(getActivity(), true);
                            }
                            httpClient = new AsyncHttpClient();
                            // Timeout is 60000 ms; redirects are followed, and the user agent
                            // comes from the stored User_Agent preference.
                            httpClient.setTimeout(60000);
                            httpClient.setEnableRedirects(true);
                            httpClient.setUserAgent(AppUtils.getString(getActivity(), "User_Agent", ""));
                            // The handler carries the same direction, so it can take the page step
                            // back if the request fails, brings no images or reports the service
                            // unavailable.
                            httpClient.post(getActivity(), ApiHelper.getImagesUrl(getActivity()), params, new ImagesResponseHandler(direction));
                        }
                    }
                }

            }
            catch (Exception e)
            {
                Logger.error(e);
            }
        }
        else
        {
            alertHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    public void setThumbnailProgress2Visible(boolean isShown)
    {
        if(isShown)
        {
            thumbnailProgress2.setVisibility(View.VISIBLE);
        }
        else
        {
            thumbnailProgress2.setVisibility(View.GONE);
        }
    }


    public void setThumbnailProgress3Visible(boolean isShown)
    {
        if(isShown)
        {
            thumbnailProgress3.setVisibility(View.VISIBLE);
        }
        else
        {
            thumbnailProgress3.setVisibility(View.GONE);
        }
    }


    public void setThumbnailProgress4Visible(boolean isShown)
    {
        if(isShown)
        {
            thumbnailProgress4.setVisibility(View.VISIBLE);
        }
        else
        {
            thumbnailProgress4.setVisibility(View.GONE);
        }
    }


    public void setThumbnailProgress5Visible(boolean isShown)
    {
        if(isShown)
        {
            thumbnailProgress5.setVisibility(View.VISIBLE);
        }
        else
        {
            thumbnailProgress5.setVisibility(View.GONE);
        }
    }


    public void setThumbnailProgress6Visible(boolean isShown)
    {
        if(isShown)
        {
            thumbnailProgress6.setVisibility(View.VISIBLE);
        }
        else
        {
            thumbnailProgress6.setVisibility(View.GONE);
        }
    }


    public void setThumbnailProgress7Visible(boolean isShown)
    {
        if(isShown)
        {
            thumbnailProgress7.setVisibility(View.VISIBLE);
        }
        else
        {
            thumbnailProgress7.setVisibility(View.GONE);
        }
    }

    public void setThumbnailProgress8Visible(boolean isShown)
    {
        if(isShown)
        {
            thumbnailProgress8.setVisibility(View.VISIBLE);
        }
        else
        {
            thumbnailProgress8.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the five bar icons a white multiply filter, leaving them as drawn; the page controls
     * apply any dimming after this.
     */
    public void tintIcons()
    {
        try
        {
            int color = Color.parseColor("#FFFFFF");
            nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            appShareIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            myDownloadIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            screenOrientationIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    public void setThumbnailProgress9Visible(boolean isShown)
    {
        if(isShown)
        {
            thumbnailProgress9.setVisibility(View.VISIBLE);
        }
        else
        {
            thumbnailProgress9.setVisibility(View.GONE);
        }
    }

    /**
     * Opens DownloadActivity with the pick-mode flag under request code 444; onActivityResult
     * reloads the banner and hands a returned sdcardPath to handleImageResult.
     */
    public void openDownloads()
    {
        destroyBannerAd();
        Intent intent = new Intent(getActivity(), DownloadActivity.class);
        intent.putExtra("isHandleimage", handleImage);
        if(AppUtils.isNetworkAvailable(getActivity()))
        {
            startActivityWithAd(getActivity(), intent, 444);
        }
        else
        {
            startActivityForResult(intent, 444);
        }
    }

    public void setThumbnailProgress10Visible(boolean isShown)
    {
        if(isShown)
        {
            thumbnailProgress10.setVisibility(View.VISIBLE);
        }
        else
        {
            thumbnailProgress10.setVisibility(View.GONE);
        }
    }

    /**
     * Shown when the plus-one screen returns RESULT_CANCELED. OK stores -1 in google_plus_count
     * when never-ask is checked, which stops googlePlusRunnable, or 0 to restart the count, then
     * closes the dialog. As in showImageQualityDialog, the OK button's own listener is set after
     * show(), so the dialog closes only through dismissDialog.
     */
    public void showPlusOneDialog()
    {
        try
        {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View customView = inflater.inflate(R.layout.dialog_plus_one_customview, null);
            builder.setView(customView);
            final TextView neverAskLabel = (TextView) customView.findViewById(R.id.txt_never_ask_again);
            neverAskLabel.setText(getString(R.string.plus_one_no_problem_desc));
            final CheckBox neverAskAgain = (CheckBox) customView.findViewById(R.id.chk_box_never_ask_again);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // replaced by the button's own click listener below
                }
            });
            dialog = builder.create();
            dialog.show();
            int color = getResources().getColor(R.color.colorAccent);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (neverAskAgain.isChecked())
                        {
                            AppUtils.putInt(getActivity(), "google_plus_count", -1);
                        }
                        else
                        {
                            AppUtils.putInt(getActivity(), "google_plus_count", 0);
                        }
                        dismissDialog();
                    }
                    catch (Exception e)
                    {
                        Logger.error(e);
                    }
                }
            });

        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }


    public void setThumbnailProgress11Visible(boolean isShown)
    {
        if(isShown)
        {
            thumbnailProgress11.setVisibility(View.VISIBLE);
        }
        else
        {
            thumbnailProgress11.setVisibility(View.GONE);
        }
    }

    public void setThumbnailProgress12Visible(boolean isShown)
    {
        if(isShown)
        {
            thumbnailProgress12.setVisibility(View.VISIBLE);
        }
        else
        {
            thumbnailProgress12.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the image loader's memory and disk caches and records today's date, formatted
     * dd-MM-yyyy, under last_user_update. The message sits in its own try block, so it appears
     * even when clearing fails. onCreate also calls this in pick mode.
     */
    public void clearCache()
    {
        try
        {
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (imageLoader != null)
            {
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
                AppUtils.putString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        try
        {
            alertHelper.showMessage(getActivity(), getString(R.string.cache_cleared));
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }


    /**
     * Applies service state pushed through the local broadcast. The SPLASH_DATA extra holds
     * ResponceData JSON: status 1 or 2 marks the service available, sets the ads-disabled flag
     * from disabled_ad and may show an update dialog; status 3 marks it unavailable, hides ads and
     * shows the service dialog. Other status values, a missing extra or an empty string change
     * nothing.
     */
    private class UpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.debug(logTag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            if (intent.getAction().equals(getActivity().getPackageName() + ".UPDATE_ACTION"))
            {
                Logger.debug(logTag, "UpdateAppData UPDATE_ACTION Call:");
                Bundle update_bundle = intent.getExtras();
                if (update_bundle != null && update_bundle.containsKey(getActivity().getPackageName() + ".SPLASH_DATA"))
                {
                    String response = update_bundle.getString(getActivity().getPackageName() + ".SPLASH_DATA");
                    if (response != null && response.length() > 0)
                    {
                        Logger.debug(logTag, "UpdateAppData response:" + response);
                        java.lang.reflect.Type rspType = new TypeToken<ResponceData>()
                        {
                        }.getType();
                        Gson gson = new Gson();
                        ResponceData responceData = gson.fromJson(response, rspType);
                        if (responceData!=null && (responceData.statuscode == 1 || responceData.statuscode == 2) )
                        {
                            AppUtils.putBoolean(getActivity(), Constants.PREF_SERVICE_UNAVAILABLE, false);
                            if (responceData.disabled_ad == 1)
                            {
                                AppUtils.putBoolean(getActivity(), Constants.PREF_ADS_DISABLED, true);
                                hideAds();
                            }
                            else
                            {
                                AppUtils.putBoolean(getActivity(), Constants.PREF_ADS_DISABLED, false);
                            }
                            if (responceData.meta_values != null && (responceData.meta_values.update_app == 1 || responceData.meta_values.update_app == 2))
                            {
                                // The update dialog appears only when the server's version code is
                                // above the installed one; the update_app value 1 or 2 and the
                                // update URL go to showUpdateDialog unchanged.
                                if (responceData.meta_values.current_version_code > AppUtils.getVersionCode(getActivity()))
                                {
                                    //update app message
                                    alertHelper.showUpdateDialog(getActivity(), responceData.meta_values.update_app, responceData.meta_values.update_url);
                                }
                            }
                        }
                        else if (responceData!=null && responceData.statuscode == 3 )
                        {
                            AppUtils.putBoolean(getActivity(), Constants.PREF_SERVICE_UNAVAILABLE, true);
                            hideAds();
                            alertHelper.showServiceDialog(getActivity(), getString(R.string.no_service_available), false, true);
                        }
                    }
                }
            }
        }
    }
    /**
     * Receives the reply for one page request. direction is the step loadPage took before sending,
     * kept so takeBackStep can reverse it when the reply has no usable images or the request
     * fails.
     */
    private class ImagesResponseHandler extends AsyncHttpResponseHandler
    {
        private int direction;
        public ImagesResponseHandler(int direction)
        {
            this.direction = direction;
        }

        /**
         * Reverses loadPage's page move: 1 is undone by going back, -1 by going forward, and 0 by
         * staying at page 0. Any other direction, such as -2, made no move and is left alone. On
         * page 1, next moves to 2, and a reply with no images brings it back to 1.
         */
        private void takeBackStep()
        {
            if(direction == 1)
            {
                currentPage--;
            }
            else if(direction == -1)
            {
                currentPage++;
            }
            else if(direction ==0)
            {
                currentPage =0;
            }
        }

        /**
         * Decodes the body as UTF-8 JSON into a Category and acts on statuscode. Status 1 or 2
         * with images appends them and sets totalCount; 0, 3 and any other reply take the page
         * step back. Each non-empty body ends by caching the list, reading it back and redrawing,
         * so the slots show the page currentPage now points at.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            try
            {
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0)
                {
                    Logger.debug(logTag, "getImages response:" + response);
                    java.lang.reflect.Type rspType = new TypeToken<Category>()
                    {
                    }.getType();
                    Gson resgson = new Gson();
                    Category res = resgson.fromJson(response, rspType);
                    if (res != null && res.statuscode == 0)
                    {
                        // no images: undo the page step taken in loadPage
                        takeBackStep();
                        alertHelper.showMessage(getActivity(), getString(R.string.No_images_found));
                    }
                    else if (res != null && res.statuscode == 3)
                    {
                        // Status 3 marks the service unavailable, hides ads and shows the service
                        // dialog, as UpdateReceiver does for the same code.
                        takeBackStep();
                        AppUtils.putBoolean(getActivity(), Constants.PREF_SERVICE_UNAVAILABLE, true);
                        hideAds();
                        alertHelper.showServiceDialog(getActivity(), getString(R.string.no_service_available), false, true);
                    }
                    else if (res != null && (res.statuscode == 1 || res.statuscode == 2) && res.imageData != null && !res.imageData.isEmpty())
                    {
                        AppUtils.putBoolean(getActivity(), Constants.PREF_SERVICE_UNAVAILABLE, false);
                        // Here the ads-disabled flag follows the status code: 2 disables ads and 1
                        // enables them.
                        if (res.statuscode == 2)
                        {
                            AppUtils.putBoolean(getActivity(), Constants.PREF_ADS_DISABLED, true);
                            hideAds();
                        }
                        else
                        {
                            AppUtils.putBoolean(getActivity(), Constants.PREF_ADS_DISABLED, false);
                        }
                        // total_count is parsed as a whole number; if that fails, the outer catch
                        // logs it and nothing is appended, cached or redrawn.
                        totalCount = Integer.valueOf(res.total_count);
                        // Records are appended in reply order after what imageList already holds,
                        // which is how a page's records end up starting at index currentPage * 12.
                        for(int s = 0 ; s < res.imageData.size(); s++)
                        {
                            imageList.add(res.imageData.get(s));
                        }
                    }
                    else
                    {
                        // Any other reply, such as status 1 with no images, takes back the page
                        // step as well, so the grid is not drawn for a page that has nothing.
                        takeBackStep();
                        if(noMediaText.getVisibility()==View.VISIBLE)
                        {
                            noMediaText.setVisibility(View.GONE);
                        }
                        alertHelper.showMessage(getActivity(), getString(R.string.No_images_found));
                    }
                    cacheImageList(getActivity(), imageList,totalCount);
                    restoreImageList(getActivity());
                    resetThumbnails();
                    loadThumbnails();
                }
                else
                {
                    // An empty body only shows the message; the page step is not taken back and
                    // nothing is redrawn.
                    alertHelper.showMessage(getActivity(), getString(R.string.No_images_found));
                }
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
        }
        /**
         * The slots are not redrawn here, so they still show the page from before the tap, which
         * currentPage matches again once the step is taken back; onFinish also hides the progress
         * view.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
        {
            try
            {
                // A failed request takes back the page step too.
                takeBackStep();
                Logger.debug(logTag, "error:" + error.getMessage());
                showProgress(false);
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
        }

        /**
         * onStart shows the progress view. onFinish and the failure callback hide it again.
         */
        @Override
        public void onStart()
        {
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onFinish()
        {
            super.onFinish();
            showProgress(false);
        }
    }
}
