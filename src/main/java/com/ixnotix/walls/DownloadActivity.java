/*
 * Shows the images found in the download directory as a paged grid of twelve thumbnails, with
 * arrows to step between pages and a tap on a thumbnail opening it full-screen. onCreate builds
 * the layout, and a one-shot layout listener then calls reload, which refills the images list and
 * passes a direction to goToPage. goToPage moves the page index, clears the grid with resetImages
 * and fills it with loadPage, which stores each slot's ImageData in the view tag for the click
 * handler to read. The list, the page index, the total and the view fields are shared by every
 * method. The viewer returns through onActivityResult, which reloads in place and may finish with
 * a path handed back by the viewer.
 */
package com.ixnotix.walls;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.analytics.Analytics;
import com.android.api.ApiHelper;
import com.android.objects.ImageData;
import com.android.progressview.ProgressView;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.android.utils.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixnotix.hd.wallpapers.R;

import java.util.ArrayList;

/**
 * Every view field is looked up again in initViews whenever the layout is rebuilt, so any
 * reference held across a configuration change points at a discarded view.
 */
public class DownloadActivity extends BaseActivity {

	private String logTag = "DownloadActivity";

	/**
	 * Set once in initImageLoader and used to start, retry and cancel thumbnail loads; it stays
	 * null if getInstance throws.
	 */
	ImageLoader imageLoader;
	/**
	 * Created on the first toggleProgress(true) and kept for later shows and dismissals.
	 */
	ProgressView progressView;

	/**
	 * The 720 default is replaced in onCreate by a stored preference, and the value is passed to
	 * ApiHelper.getImageUrl for every thumbnail and every retry.
	 */
	private int imageQuality = 720;
	/**
	 * Holds every downloaded image, not just the visible page; a page is the index range page *
	 * pageSize up to page * pageSize + 11. reload clears and refills it.
	 */
	private ArrayList<ImageData> images = new ArrayList<ImageData>();

	/**
	 * The arrow images only carry the dim or enabled tint; clicks are taken by the surrounding
	 * frames.
	 */
	private ImageView previousImage, nextImage;
	private FrameLayout previousButton, nextButton;
	private LinearLayout rootLayout,bottomBar;
	/**
	 * Slot n shows images[page * pageSize + n - 1], and progressBarN is shown only while
	 * thumbnailN is loading.
	 */
	private ImageView thumbnail1, thumbnail2, thumbnail3, thumbnail4,
			thumbnail5, thumbnail6, thumbnail7, thumbnail8, thumbnail9,
			thumbnail10, thumbnail11, thumbnail12;
	private ProgressBar progressBar1, progressBar2, progressBar3, progressBar4,
			progressBar5, progressBar6, progressBar7, progressBar8,
			progressBar9, progressBar10, progressBar11, progressBar12;

	/**
	 * Copied from the launching intent's "isHandleimage" extra and forwarded under the same key to
	 * the viewer opened by openImage.
	 */
	boolean handleImage=false;
	/**
	 * Matches the clicked view by identity against the two frame buttons. Paging only happens when
	 * a network is reported; otherwise the same connection alert as goToPage is shown.
	 */
	OnClickListener navClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (AppUtils.isNetworkAvailable(getActivity())) {
				if (v == nextButton) {
					nextPage();
				} else if (v == previousButton) {
					previousPage();
				}

			} else {
				alertHelper.showAlert(getActivity(), getString(R.string.connection_title),
						getString(R.string.connection_not_available));
			}

		}
	};
	/**
	 * Looked up only in loadPage, not in initViews, so it is null until a page has been loaded
	 * after each layout build.
	 */
	private TextView pageText;
	private TextView noMediaText;
	private Toolbar toolbar;
	/**
	 * Must equal the number of thumbnail slots, because loadPage fills exactly twelve slots and
	 * thumbnailClickListener adds at most 11 to page * pageSize.
	 */
	private int pageSize = 12;
	/**
	 * Zero-based index of the page on screen. A configuration change keeps it, so the rebuilt grid
	 * shows the same page.
	 */
	private int page = 0;
	/**
	 * Size of images at the last reload. nextPage, previousPage and goToPage use it for page
	 * limits, and openImage passes it to the viewer.
	 */
	private int total = 0;
	/**
	 * Decides in applyLayout and setupToolbar whether the window is fullscreen.
	 */
	int orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * The tag read here is set by loadPage and cleared by resetImages and releaseImages, so a slot
	 * with no image on the current page logs and opens nothing.
	 */
	OnClickListener thumbnailClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageData imageData = (ImageData) v.getTag();
			if (imageData != null) {
				// The absolute index is the page start plus the slot offset; for example, page 1
				// with thumbnail3 tapped gives 12 + 2 = 14, passed as the viewer's start position.
				int counter = page * pageSize;
				int photoNumber = counter;
				if (v == thumbnail1) {
					photoNumber = counter + 0;
				} else if (v == thumbnail2) {
					photoNumber = counter + 1;
				} else if (v == thumbnail3) {
					photoNumber = counter + 2;
				} else if (v == thumbnail4) {
					photoNumber = counter + 3;
				} else if (v == thumbnail5) {
					photoNumber = counter + 4;
				} else if (v == thumbnail6) {
					photoNumber = counter + 5;
				} else if (v == thumbnail7) {
					photoNumber = counter + 6;
				} else if (v == thumbnail8) {
					photoNumber = counter + 7;
				} else if (v == thumbnail9) {
					photoNumber = counter + 8;
				} else if (v == thumbnail10) {
					photoNumber = counter + 9;
				} else if (v == thumbnail11) {
					photoNumber = counter + 10;
				} else if (v == thumbnail12) {
					photoNumber = counter + 11;
				}

				openImage(imageData, photoNumber);

			} else {
				Logger.debug(logTag, "No photo");
			}

		}
	};

	/**
	 * MULTIPLY with a translucent grey darkens the arrow. It is visual only: the frame stays
	 * clickable, and previousPage makes its own page 0 check.
	 */
	private void dimPrevious() {
		int color = Color.parseColor("#77777777");// grey
		previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Multiplying by opaque white leaves the arrow's colours unchanged, which undoes dimPrevious.
	 */
	private void enablePrevious() {
		int color = Color.parseColor("#FFFFFF");// white
		previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Checks the current visibility so that the arrows are dimmed only when the empty text goes
	 * from GONE to VISIBLE. A non-empty list hides the text but does not re-enable the arrows;
	 * nextPage and previousPage do that.
	 */
	private void updateEmptyView() {
		if (images != null && images.isEmpty()) {
			if (noMediaText.getVisibility() == View.GONE) {
				noMediaText.setVisibility(View.VISIBLE);
				dimNext();
				dimPrevious();
			}
		} else {
			if (noMediaText.getVisibility() == View.VISIBLE) {
				noMediaText.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * A failure is only logged, leaving imageLoader null for loadPage, resetImages and
	 * releaseImages.
	 */
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	/**
	 * Both orientations load the same layout and differ only in the fullscreen window flag.
	 * initViews must run after setContentView because every findViewById call needs the new view
	 * hierarchy.
	 */
	private void applyLayout() {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_download);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_download);
		}
		initViews();
	}

	/**
	 * The support action bar is set from the toolbar field, so this runs only after initViews has
	 * looked the toolbar up. The home and up affordances are turned off, leaving the arrows and
	 * thumbnails as the only navigation.
	 */
	private void setupToolbar() {
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		toolbar.invalidate();
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.title_downloaded);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);

			// Both branches apply the same translucent background to the action bar and the bottom
			// bar. Any exception from these calls is logged rather than stopping view setup.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				try {
					getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#35000000")));
					bottomBar.setBackgroundColor(Color
							.parseColor("#35000000"));
				} catch (Exception e) {
					Logger.error(e);
				}
			} else {
				try {
					getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#35000000")));
					bottomBar.setBackgroundColor(Color
							.parseColor("#35000000"));
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		}
	}

	/**
	 * Looks up and wires every view in the freshly set layout, then defers the first data load
	 * until the root layout has been measured.
	 */
	private void initViews() {

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setupToolbar();
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		bottomBar=(LinearLayout) findViewById(R.id.lay_bootom_bar);
		noMediaText = (TextView) findViewById(R.id.imgNoMedia);
		// The empty text starts GONE so that updateEmptyView sees a GONE-to-VISIBLE change and
		// dims both arrows the first time the list is empty.
		noMediaText.setBackgroundResource(R.drawable.bg_white);
		noMediaText.setText(R.string.no_download);
		noMediaText.setVisibility(View.GONE);

		nextImage = (ImageView) findViewById(R.id.img_next);
		nextButton = (FrameLayout) findViewById(R.id.frm_next);
		nextButton.setOnClickListener(navClickListener);
		previousImage = (ImageView) findViewById(R.id.img_previous);
		previousButton = (FrameLayout) findViewById(R.id.frm_previous);
		previousButton.setOnClickListener(navClickListener);

		// Every slot shares thumbnailClickListener, which tells the slots apart by view identity.
		thumbnail1 = (ImageView) findViewById(R.id.image01);
		thumbnail1.setOnClickListener(thumbnailClickListener);
		thumbnail2 = (ImageView) findViewById(R.id.image02);
		thumbnail2.setOnClickListener(thumbnailClickListener);
		thumbnail3 = (ImageView) findViewById(R.id.image03);
		thumbnail3.setOnClickListener(thumbnailClickListener);
		thumbnail4 = (ImageView) findViewById(R.id.image04);
		thumbnail4.setOnClickListener(thumbnailClickListener);
		thumbnail5 = (ImageView) findViewById(R.id.image05);
		thumbnail5.setOnClickListener(thumbnailClickListener);
		thumbnail6 = (ImageView) findViewById(R.id.image06);
		thumbnail6.setOnClickListener(thumbnailClickListener);
		thumbnail7 = (ImageView) findViewById(R.id.image07);
		thumbnail7.setOnClickListener(thumbnailClickListener);
		thumbnail8 = (ImageView) findViewById(R.id.image08);
		thumbnail8.setOnClickListener(thumbnailClickListener);
		thumbnail9 = (ImageView) findViewById(R.id.image09);
		thumbnail9.setOnClickListener(thumbnailClickListener);
		thumbnail10 = (ImageView) findViewById(R.id.image10);
		thumbnail10.setOnClickListener(thumbnailClickListener);
		thumbnail11 = (ImageView) findViewById(R.id.image11);
		thumbnail11.setOnClickListener(thumbnailClickListener);
		thumbnail12 = (ImageView) findViewById(R.id.image12);
		thumbnail12.setOnClickListener(thumbnailClickListener);

		// Spinners start hidden; the loader callbacks in loadPage show each one only while its
		// slot is loading.
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar01);
		progressBar1.setVisibility(View.GONE);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar02);
		progressBar2.setVisibility(View.GONE);
		progressBar3 = (ProgressBar) findViewById(R.id.progressBar03);
		progressBar3.setVisibility(View.GONE);
		progressBar4 = (ProgressBar) findViewById(R.id.progressBar04);
		progressBar4.setVisibility(View.GONE);
		progressBar5 = (ProgressBar) findViewById(R.id.progressBar05);
		progressBar5.setVisibility(View.GONE);
		progressBar6 = (ProgressBar) findViewById(R.id.progressBar06);
		progressBar6.setVisibility(View.GONE);
		progressBar7 = (ProgressBar) findViewById(R.id.progressBar07);
		progressBar7.setVisibility(View.GONE);
		progressBar8 = (ProgressBar) findViewById(R.id.progressBar08);
		progressBar8.setVisibility(View.GONE);
		progressBar9 = (ProgressBar) findViewById(R.id.progressBar09);
		progressBar9.setVisibility(View.GONE);
		progressBar10 = (ProgressBar) findViewById(R.id.progressBar10);
		progressBar10.setVisibility(View.GONE);
		progressBar11 = (ProgressBar) findViewById(R.id.progressBar11);
		progressBar11.setVisibility(View.GONE);
		progressBar12 = (ProgressBar) findViewById(R.id.progressBar12);
		progressBar12.setVisibility(View.GONE);

		// A rebuilt layout starts with both arrows undimmed; goToPage dims them again for the
		// first or last page.
		tintArrows();

		// Ads are requested each time the views are built, so a configuration change requests them
		// again.
		loadBannerAd(R.id.adLayout);
		loadInterstitialAd();

		// The reload waits for the first layout pass, so rootLayout has its measured size when it
		// is logged below. The listener removes itself before doing anything else, so it fires
		// once per initViews call.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						try {

							// Before Jelly Bean only the older removeGlobalOnLayoutListener name
							// exists, so the API level picks which one to call.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								rootLayout.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								rootLayout.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
							Logger.debug(logTag, "root_layout Width x Height:"
									+ rootLayout.getMeasuredWidth() + " x "
									+ rootLayout.getMeasuredHeight());

							if (AppUtils.isNetworkAvailable(getActivity())) {
								// -2 matches no page step, so the current page is shown
								reload(-2);
							} else {
								alertHelper.showAlert(getActivity(), getString(R.string.connection_title),
										getString(R.string.connection_not_available));
							}
						} catch (Exception e) {
							Logger.error(e);
						}
					}

				});

	}

	/**
	 * Needs page to be set and the slots already reset. It binds up to twelve consecutive entries
	 * starting at page * pageSize; slots past the end of the list keep the placeholder and null
	 * tag from resetImages. For example, with 15 images on page 1 the start is 12, slots 1 to 3
	 * are filled and slots 4 to 12 stay empty. An empty list shows a message instead.
	 */
	private void loadPage() {
		if (images.size() > 0) {
			pageText = (TextView) findViewById(R.id.txt_page);
			pageText.setVisibility(View.INVISIBLE);
			// The text is set to the one-based page number, but the view is left INVISIBLE.
			pageText.setText("" + (page + 1));

			// Declared final so the loader callbacks can use it again for their retry.
			final int start = page * pageSize;

			// Each of the twelve blocks below has the same shape, differing only in its offset,
			// slot and spinner.
			if (images.size() > start) {
				thumbnail1.setTag(images.get(start));
				imageLoader.displayImage(
						ApiHelper.getImageUrl(getActivity(), images.get(start),
								imageQuality, true), thumbnail1,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setProgressBar1Visible(true);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
										  Bitmap loadedImage) {
								setProgressBar1Visible(false);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
										  FailReason failReason) {
								// On failure the same URL is requested once more with no listener,
								// so the retry shows no spinner and is not retried again if it
								// also fails.
								setProgressBar1Visible(false);
								imageLoader
										.displayImage(ApiHelper.getImageUrl(getActivity(), images.get(start),
														imageQuality, true),
												thumbnail1);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setProgressBar1Visible(false);
							}
						});
			}

			// Same as the first slot with offset 1; this check is also what leaves later slots
			// empty on a short last page.
			if (images.size() > start + 1) {
				thumbnail2.setTag(images.get(start + 1));
				imageLoader
						.displayImage(ApiHelper.getImageUrl(getActivity(), images.get(start + 1),
								imageQuality, true), thumbnail2,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										setProgressBar2Visible(true);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
										setProgressBar2Visible(false);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
												  FailReason failReason) {
										setProgressBar2Visible(false);
										imageLoader
												.displayImage(ApiHelper.getImageUrl(getActivity(), images
																.get(start + 1),
														imageQuality, true),
														thumbnail2);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										setProgressBar2Visible(false);
									}
								});
			}

			// Offset 2 for the third slot; the retry and spinner handling match the first slot.
			if (images.size() > start + 2) {
				thumbnail3.setTag(images.get(start + 2));

				imageLoader
						.displayImage(ApiHelper.getImageUrl(getActivity(), images.get(start + 2),
								imageQuality, true), thumbnail3,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										setProgressBar3Visible(true);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
										setProgressBar3Visible(false);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
												  FailReason failReason) {
										setProgressBar3Visible(false);
										imageLoader
												.displayImage(ApiHelper.getImageUrl(getActivity(), images
																.get(start + 2),
														imageQuality, true),
														thumbnail3);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										setProgressBar3Visible(false);
									}
								});

			}

			if (images.size() > start + 3) {
				thumbnail4.setTag(images.get(start + 3));
				imageLoader
						.displayImage(ApiHelper.getImageUrl(getActivity(), images.get(start + 3),
								imageQuality, true), thumbnail4,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										setProgressBar4Visible(true);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
										setProgressBar4Visible(false);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
												  FailReason failReason) {
										setProgressBar4Visible(false);
										imageLoader
												.displayImage(ApiHelper.getImageUrl(getActivity(), images
																.get(start + 3),
														imageQuality, true),
														thumbnail4);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										setProgressBar4Visible(false);
									}
								});

			}

			if (images.size() > start + 4) {
				thumbnail5.setTag(images.get(start + 4));
				imageLoader
						.displayImage(ApiHelper.getImageUrl(getActivity(), images.get(start + 4),
								imageQuality, true), thumbnail5,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										setProgressBar5Visible(true);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
										setProgressBar5Visible(false);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
												  FailReason failReason) {
										setProgressBar5Visible(false);
										imageLoader
												.displayImage(ApiHelper.getImageUrl(getActivity(), images
																.get(start + 4),
														imageQuality, true),
														thumbnail5);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										setProgressBar5Visible(false);
									}
								});

			}

			if (images.size() > start + 5) {
				thumbnail6.setTag(images.get(start + 5));
				imageLoader
						.displayImage(ApiHelper.getImageUrl(getActivity(), images.get(start + 5),
								imageQuality, true), thumbnail6,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										setProgressBar6Visible(true);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
										setProgressBar6Visible(false);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
												  FailReason failReason) {
										setProgressBar6Visible(false);
										imageLoader
												.displayImage(ApiHelper.getImageUrl(getActivity(), images
																.get(start + 5),
														imageQuality, true),
														thumbnail6);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										setProgressBar6Visible(false);
									}
								});

			}

			if (images.size() > start + 6) {
				thumbnail7.setTag(images.get(start + 6));
				imageLoader
						.displayImage(ApiHelper.getImageUrl(getActivity(), images.get(start + 6),
								imageQuality, true), thumbnail7,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										setProgressBar7Visible(true);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
										setProgressBar7Visible(false);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
												  FailReason failReason) {
										setProgressBar7Visible(false);
										imageLoader
												.displayImage(ApiHelper.getImageUrl(getActivity(), images
																.get(start + 6),
														imageQuality, true),
														thumbnail7);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										setProgressBar7Visible(false);
									}
								});

			}

			if (images.size() > start + 7) {
				thumbnail8.setTag(images.get(start + 7));
				imageLoader
						.displayImage(ApiHelper.getImageUrl(getActivity(), images.get(start + 7),
								imageQuality, true), thumbnail8,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										setProgressBar8Visible(true);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
										setProgressBar8Visible(false);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
												  FailReason failReason) {
										setProgressBar8Visible(false);
										imageLoader
												.displayImage(ApiHelper.getImageUrl(getActivity(), images
																.get(start + 7),
														imageQuality, true),
														thumbnail8);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										setProgressBar8Visible(false);
									}
								});

			}

			if (images.size() > start + 8) {
				thumbnail9.setTag(images.get(start + 8));
				imageLoader
						.displayImage(ApiHelper.getImageUrl(getActivity(), images.get(start + 8),
								imageQuality, true), thumbnail9,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										setProgressBar9Visible(true);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
										setProgressBar9Visible(false);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
												  FailReason failReason) {
										setProgressBar9Visible(false);
										imageLoader
												.displayImage(ApiHelper.getImageUrl(getActivity(), images
																.get(start + 8),
														imageQuality, true),
														thumbnail9);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										setProgressBar9Visible(false);
									}
								});

			}

			if (images.size() > start + 9) {
				thumbnail10.setTag(images.get(start + 9));
				imageLoader
						.displayImage(ApiHelper.getImageUrl(getActivity(), images.get(start + 9),
								imageQuality, true), thumbnail10,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										setProgressBar10Visible(true);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
										setProgressBar10Visible(false);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
												  FailReason failReason) {
										setProgressBar10Visible(false);
										imageLoader
												.displayImage(ApiHelper.getImageUrl(getActivity(), images
																.get(start + 9),
														imageQuality, true),
														thumbnail10);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										setProgressBar10Visible(false);
									}
								});

			}

			if (images.size() > start + 10) {
				thumbnail11.setTag(images.get(start + 10));
				imageLoader
						.displayImage(ApiHelper.getImageUrl(getActivity(), images.get(start + 10),
								imageQuality, true), thumbnail11,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										setProgressBar11Visible(true);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
										setProgressBar11Visible(false);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
												  FailReason failReason) {
										setProgressBar11Visible(false);
										imageLoader
												.displayImage(ApiHelper.getImageUrl(getActivity(), images
																.get(start + 10),
														imageQuality, true),
														thumbnail11);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										setProgressBar11Visible(false);
									}
								});

			}

			// Offset 11 is the last slot, so one page covers indices start to start + 11, which
			// fits pageSize of 12.
			if (images.size() > start + 11) {
				thumbnail12.setTag(images.get(start + 11));
				imageLoader
						.displayImage(ApiHelper.getImageUrl(getActivity(), images.get(start + 11),
								imageQuality, true), thumbnail12,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										setProgressBar12Visible(true);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
										setProgressBar12Visible(false);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
												  FailReason failReason) {
										setProgressBar12Visible(false);
										imageLoader
												.displayImage(ApiHelper.getImageUrl(getActivity(), images
																.get(start + 11),
														imageQuality, true),
														thumbnail12);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										setProgressBar12Visible(false);
									}
								});

			}
		} else {
			alertHelper.showMessage(getActivity(), getString(R.string.No_images_found));
			return;
		}

	}

	/**
	 * Runs from onDestroy. It drops each slot's image, cache and tag and cancels its pending
	 * display task so that no loader callback writes to a view after teardown. Each slot is
	 * null-checked because onConfigurationChanged clears these fields.
	 */
	private void releaseImages() {
		try {
			if (thumbnail1 != null) {
				thumbnail1.setImageBitmap(null);
				thumbnail1.setImageDrawable(null);
				thumbnail1.destroyDrawingCache();
				thumbnail1.setImageResource(0);
				thumbnail1.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail1);
				thumbnail1.invalidate();
			}
			if (thumbnail2 != null) {
				thumbnail2.setImageBitmap(null);
				thumbnail2.setImageDrawable(null);
				thumbnail2.destroyDrawingCache();
				thumbnail2.setImageResource(0);
				thumbnail2.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail2);
				thumbnail2.invalidate();
			}
			if (thumbnail3 != null) {
				thumbnail3.setImageBitmap(null);
				thumbnail3.setImageDrawable(null);
				thumbnail3.destroyDrawingCache();
				thumbnail3.setImageResource(0);
				thumbnail3.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail3);
				thumbnail3.invalidate();
			}
			if (thumbnail4 != null) {
				thumbnail4.setImageBitmap(null);
				thumbnail4.setImageDrawable(null);
				thumbnail4.destroyDrawingCache();
				thumbnail4.setImageResource(0);
				thumbnail4.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail4);
				thumbnail4.invalidate();
			}
			if (thumbnail5 != null) {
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

		} catch (Exception e) {
			Logger.error(e);
		}

	}

	/**
	 * Returns every slot to the home_bg placeholder with no tag and cancels its pending load. That
	 * way a late callback from the previous page cannot fill a slot on the new page, and taps on
	 * unfilled slots log "No photo". All spinners are hidden as well.
	 */
	private void resetImages() {
		try {

			if (thumbnail1 != null) {

				thumbnail1.invalidate();
				thumbnail1.setImageBitmap(null);
				thumbnail1.setImageResource(R.drawable.home_bg);

				thumbnail1.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail1);

			}
			if (thumbnail2 != null) {

				thumbnail2.invalidate();
				thumbnail2.setImageBitmap(null);
				thumbnail2.setImageResource(R.drawable.home_bg);

				thumbnail2.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail2);
			}
			if (thumbnail3 != null) {

				thumbnail3.invalidate();
				thumbnail3.setImageBitmap(null);
				thumbnail3.setImageResource(R.drawable.home_bg);

				thumbnail3.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail3);
			}
			if (thumbnail4 != null) {

				thumbnail4.invalidate();
				thumbnail4.setImageBitmap(null);
				thumbnail4.setImageResource(R.drawable.home_bg);

				thumbnail4.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail4);
			}
			if (thumbnail5 != null) {

				thumbnail5.invalidate();
				thumbnail5.setImageBitmap(null);
				thumbnail5.setImageResource(R.drawable.home_bg);

				thumbnail5.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail5);
			}
			if (thumbnail6 != null) {

				thumbnail6.invalidate();
				thumbnail6.setImageBitmap(null);
				thumbnail6.setImageResource(R.drawable.home_bg);

				thumbnail6.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail6);
			}
			if (thumbnail7 != null) {

				thumbnail7.invalidate();
				thumbnail7.setImageBitmap(null);
				thumbnail7.setImageResource(R.drawable.home_bg);

				thumbnail7.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail7);
			}
			if (thumbnail8 != null) {

				thumbnail8.invalidate();
				thumbnail8.setImageBitmap(null);
				thumbnail8.setImageResource(R.drawable.home_bg);

				thumbnail8.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail8);
			}
			if (thumbnail9 != null) {

				thumbnail9.invalidate();
				thumbnail9.setImageBitmap(null);
				thumbnail9.setImageResource(R.drawable.home_bg);

				thumbnail9.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail9);
			}
			if (thumbnail10 != null) {

				thumbnail10.invalidate();
				thumbnail10.setImageBitmap(null);
				thumbnail10.setImageResource(R.drawable.home_bg);

				thumbnail10.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail10);
			}

			if (thumbnail11 != null) {

				thumbnail11.invalidate();
				thumbnail11.setImageBitmap(null);
				thumbnail11.setImageResource(R.drawable.home_bg);

				thumbnail11.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail11);
			}
			if (thumbnail12 != null) {

				thumbnail12.invalidate();
				thumbnail12.setImageBitmap(null);
				thumbnail12.setImageResource(R.drawable.home_bg);

				thumbnail12.setTag(null);

				imageLoader.cancelDisplayTask(thumbnail12);
			}

			// Each spinner is null-checked before its setter is called because the setters use the
			// field without a check.
			if (progressBar1 != null) {
				setProgressBar1Visible(false);
			}
			if (progressBar2 != null) {
				setProgressBar2Visible(false);
			}
			if (progressBar3 != null) {
				setProgressBar3Visible(false);
			}
			if (progressBar4 != null) {
				setProgressBar4Visible(false);
			}
			if (progressBar5 != null) {
				setProgressBar5Visible(false);
			}
			if (progressBar6 != null) {
				setProgressBar6Visible(false);
			}
			if (progressBar7 != null) {
				setProgressBar7Visible(false);
			}
			if (progressBar8 != null) {
				setProgressBar8Visible(false);
			}
			if (progressBar9 != null) {
				setProgressBar9Visible(false);
			}
			if (progressBar10 != null) {
				setProgressBar10Visible(false);
			}
			if (progressBar11 != null) {
				setProgressBar11Visible(false);
			}
			if (progressBar12 != null) {
				setProgressBar12Visible(false);
			}

		} catch (Exception e) {
			Logger.error(e);
		}

	}

	/**
	 * The chosen ImageData is serialized with Gson into the "Category" extra. "start" and "total"
	 * are sent as strings, not ints. Request code 333 is what onActivityResult matches to reload
	 * the grid and restore the banner, which is destroyed here before the viewer opens.
	 */
	private void openImage(ImageData image, int currentImageNumber) {

		destroyBannerAd();
		Gson gson = new Gson();
		String category = gson.toJson(image);
		Logger.debug(logTag, "Category::" + category);

		Intent i = new Intent(getActivity(), ImageViewActivity.class);

		i.putExtra("start", "" + currentImageNumber);
		i.putExtra("total", "" + total);
		i.putExtra("Category", category);
		i.putExtra("isHandleimage", handleImage);
		// Only with a network is the launch routed through startActivityWithAd. Otherwise the
		// activity is started directly with the same request code.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			startActivityWithAd(getActivity(), i, 333);
		} else {
			startActivityForResult(i, 333);
		}
		overridePendingTransition(R.anim.view_transition_fade_in,
				R.anim.view_transition_fade_out);

	}

	/**
	 * Hands a path back to whichever activity started this one, with RESULT_OK, then closes this
	 * screen.
	 */
	private void finishWithPath(String sdcardPath)
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra("sdcardPath",sdcardPath);
		setResult(RESULT_OK,returnIntent);
		finish();
	}

	/**
	 * handleImage stays false unless the launching intent has an "isHandleimage" extra.
	 */
	private void readHandleImageExtra(){
		if(getIntent()!=null && getIntent().getExtras()!=null) {
			Intent i = getIntent();
			if (i.hasExtra("isHandleimage"))
				handleImage=i.getBooleanExtra("isHandleimage",false);
		}
	}

	/**
	 * Same translucent-grey MULTIPLY as dimPrevious, applied to the next arrow.
	 */
	private void dimNext() {
		int color = Color.parseColor("#77777777");
		nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Opaque white MULTIPLY undoes dimNext.
	 */
	private void enableNext() {
		int color = Color.parseColor("#FFFFFF");// white
		nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Showing reuses the existing ProgressView and sets its colour again each time. Hiding before
	 * any show does nothing because progressView is still null.
	 */
	private void toggleProgress(boolean isShow) {

		try {
			if (isShow) {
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
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	/**
	 * Hides with GONE rather than INVISIBLE. The loader callbacks call this and the eleven
	 * matching setters, and each assumes its progress bar field is non-null.
	 */
	public void setProgressBar1Visible(boolean isVisible) {
		if (isVisible) {
			progressBar1.setVisibility(View.VISIBLE);
		} else {
			progressBar1.setVisibility(View.GONE);
		}

	}

	/**
	 * The spinner is shown at once, but the list is rebuilt later in a Runnable posted to the
	 * handler, so images and total keep their old values until it runs.
	 */
	public void reload(final int direction) {
		toggleProgress(true);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Clearing first means that without storage permission or a download directory the
				// list stays empty, total becomes 0 and the empty view appears.
				images.clear();

				if (hasStoragePermission()) {
					String newPath= Utils.getDownloadDirectory(getActivity(),false);
					// The path is only tested for being non-empty; the images come from
					// Utils.getDownloadedImages, which takes no path.
					if(newPath!=null && newPath.length() != 0)
						images.addAll(Utils.getDownloadedImages());
				}
				total = images.size();
				toggleProgress(false);
				// direction is passed straight to goToPage. 2 keeps the current page if it still has
				// images, and any value goToPage does not match, such as -2, keeps page unchanged.
				goToPage(direction);
				updateEmptyView();

			}
		});
	}

	/**
	 * Same contract as setProgressBar1Visible, for the second slot.
	 */
	public void setProgressBar2Visible(boolean isVisible) {
		if (isVisible) {
			progressBar2.setVisibility(View.VISIBLE);
		} else {
			progressBar2.setVisibility(View.GONE);
		}

	}

	// direction: 1 = next page, -1 = previous page, 0 = first page,
	// 2 = stay on the current page unless it no longer has images
	public void goToPage(int direction) {
		// All paging, including the first page after a reload, only happens when AppUtils reports
		// a network; otherwise a connection alert is shown and the grid is left as it was.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			try {
				if (direction == 1) {
					page++;
				} else if (direction == -1) {
					page--;
				} else if (direction == 0) {
					page = 0;
				} else if (direction == 2) {
					// Handles a list that has shrunk under the current page. For example, with 12
					// images left and page 1, start is 12, which is not below the size, so
					// previousPage steps back to page 0 and this call returns.
					if (images.size() > 0) {
						int start = page * pageSize;

						if (images.size() > start) {
							Logger.debug(logTag, "No Need previous click");
						} else {
							Logger.debug(logTag, "Need previous click");
							previousPage();
							return;
						}
					}
				}

				// Page 0 has no earlier page, so the previous arrow is dimmed whatever direction was
				// given.
				if (page == 0) {
					dimPrevious();
				}
				if (total == 0) {
					dimNext();
				}
				// With no images on page 0, the slots are cleared and the empty view is shown.
				if (page == 0 && total == 0) {
					resetImages();
					updateEmptyView();
				} else {

					// This is a ceiling division. For example, 25 images give full_page 2 and
					// remain_page 1, so total_page is 3 and pages 0 to 2 are valid.
					int full_page = total / pageSize;
					int remain_page = total % pageSize;
					int total_page;
					if (remain_page > 0) {
						total_page = full_page + 1;
					} else {
						total_page = full_page;
					}

					Logger.debug(logTag, "full_page:" + full_page);
					Logger.debug(logTag, "remain_page:" + remain_page);
					Logger.debug(logTag, "page:" + page);
					Logger.debug(logTag, "total_page:" + total_page);
					// Only an in-range page clears and refills the grid.
					if (page < total_page) {
						Logger.debug(logTag, "(page < total_page)");

						resetImages();
						loadPage();

						// Being on the last page dims next; it is not re-enabled here, only in
						// nextPage or previousPage.
						if ((page + 1) == total_page) {
							Logger.debug(logTag, "((page + 1) == total_page)");
							dimNext();
						}

					} else {
						// An out-of-range page is stepped back by one without reloading, so the
						// grid keeps the images it already shows. For example, with 3 pages and
						// page moved to 3, page returns to 2.
						Logger.debug(logTag, "(page < total_page) else");
						dimNext();
						page--;
					}

				}
			} catch (Exception e) {
				Logger.error(e);
			}

		} else {
			alertHelper.showAlert(getActivity(), getString(R.string.connection_title),
					getString(R.string.connection_not_available));
		}
	}

	/**
	 * Same contract as setProgressBar1Visible, for the third slot.
	 */
	public void setProgressBar3Visible(boolean isVisible) {
		if (isVisible) {
			progressBar3.setVisibility(View.VISIBLE);
		} else {
			progressBar3.setVisibility(View.GONE);
		}

	}

	public void setProgressBar4Visible(boolean isVisible) {
		if (isVisible) {
			progressBar4.setVisibility(View.VISIBLE);
		} else {
			progressBar4.setVisibility(View.GONE);
		}

	}

	public void setProgressBar5Visible(boolean isVisible) {
		if (isVisible) {
			progressBar5.setVisibility(View.VISIBLE);
		} else {
			progressBar5.setVisibility(View.GONE);
		}

	}

	public void setProgressBar6Visible(boolean isVisible) {
		if (isVisible) {
			progressBar6.setVisibility(View.VISIBLE);
		} else {
			progressBar6.setVisibility(View.GONE);
		}

	}

	public void setProgressBar7Visible(boolean isVisible) {
		if (isVisible) {
			progressBar7.setVisibility(View.VISIBLE);
		} else {
			progressBar7.setVisibility(View.GONE);
		}

	}

	public void setProgressBar8Visible(boolean isVisible) {
		if (isVisible) {
			progressBar8.setVisibility(View.VISIBLE);
		} else {
			progressBar8.setVisibility(View.GONE);
		}

	}

	/**
	 * Runs from the next arrow after the network check. Moving forward also enables the previous
	 * arrow, and each real page change is tracked and may show an interstitial ad. With no images
	 * it falls back to goToPage(0), which shows the empty state.
	 */
	public void nextPage() {


		if (total != 0) {

			Logger.debug(logTag, "page number:" + (total / pageSize));

			// The last page index is (total - 1) / pageSize; for example, 12 images give page 0.
			if (page == ((total - 1) / pageSize)) {
				dimNext();
			} else {
				enablePrevious();
				enableNext();
				goToPage(1);
				trackPageChange();
				showInterstitialAd();
			}
		} else {
			Logger.debug(logTag, "total page is " + total);
			goToPage(0);
		}

	}

	/**
	 * Same contract as setProgressBar1Visible, for the ninth slot.
	 */
	public void setProgressBar9Visible(boolean isVisible) {
		if (isVisible) {
			progressBar9.setVisibility(View.VISIBLE);
		} else {
			progressBar9.setVisibility(View.GONE);
		}

	}

	/**
	 * Mirrors nextPage. At page 0 it only dims the previous arrow; otherwise it enables both
	 * arrows and moves one page back through goToPage(-1). goToPage also calls it when the current
	 * page no longer has images.
	 */
	public void previousPage() {


		if (total != 0) {
			Logger.debug(logTag, "page number:" + (total / pageSize));
			if (page == 0) {
				dimPrevious();
			} else {
				enableNext();
				enablePrevious();
				goToPage(-1);
				trackPageChange();
				showInterstitialAd();
			}
		} else {
			Logger.debug(logTag, "total page is " + total);
			goToPage(0);
		}

	}

	public void setProgressBar10Visible(boolean isVisible) {
		if (isVisible) {
			progressBar10.setVisibility(View.VISIBLE);
		} else {
			progressBar10.setVisibility(View.GONE);
		}

	}

	/**
	 * Clears any dimming on both arrows. A parse or null-view error is logged rather than thrown.
	 */
	public void tintArrows() {
		try {
			int color = Color.parseColor("#FFFFFF");
			nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	public void setProgressBar11Visible(boolean isVisible) {
		if (isVisible) {
			progressBar11.setVisibility(View.VISIBLE);
		} else {
			progressBar11.setVisibility(View.GONE);
		}

	}

	/**
	 * Same contract as setProgressBar1Visible, for the twelfth and last slot.
	 */
	public void setProgressBar12Visible(boolean isVisible) {
		if (isVisible) {
			progressBar12.setVisibility(View.VISIBLE);
		} else {
			progressBar12.setVisibility(View.GONE);
		}

	}

	/**
	 * Only request code 333, the viewer, is handled. The list is reloaded with direction 2 so the
	 * same page stays on screen unless the viewer removed its last images. A non-empty
	 * "sdcardPath" in the result is then passed up through finishWithPath, closing this screen
	 * too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 333) {
			overridePendingTransition(R.anim.view_transition_fade_in,
					R.anim.view_transition_fade_out);

			loadBannerAd(R.id.adLayout);
			reload(2);

			if(data!=null){
				if (data.getExtras()!=null && data.getExtras().containsKey("sdcardPath"))
				{
					String sdcardPath=data.getStringExtra("sdcardPath");
					if(sdcardPath!=null && sdcardPath.length()!=0)
						finishWithPath(sdcardPath);
				}
			}

		}
	}

	/**
	 * Images are released before super.onDestroy while the view fields are still set; any failure
	 * is logged so the superclass call still runs.
	 */
	@Override
	public void onDestroy() {

		try {

			releaseImages();

		} catch (Exception e) {
			Logger.error(e);
		}

		super.onDestroy();
	}

	/**
	 * The activity handles the rotation itself: it clears the grid and dialogs, drops the old view
	 * references and rebuilds through applyLayout. initViews then starts reload(-2) from its
	 * layout listener, keeping the current page. An orientation that is neither landscape nor
	 * portrait leaves the previous value in place.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.debug(logTag, "onConfigurationChanged:" + newConfig.orientation);

		try {

			// resetImages must run before the fields are nulled, because it needs the old views to
			// cancel their pending loads.
			resetImages();
			toggleProgress(false);
			alertHelper.dismiss();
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
			previousImage = null;
			nextImage = null;
			previousButton = null;
			nextButton = null;
			progressBar1 = null;
			progressBar2 = null;
			progressBar3 = null;
			progressBar4 = null;
			progressBar5 = null;
			progressBar6 = null;
			progressBar7 = null;
			progressBar8 = null;
			progressBar9 = null;
			progressBar10 = null;
			progressBar11 = null;
			progressBar12 = null;
			pageText = null;
			noMediaText = null;
			rootLayout = null;
		} catch (Exception e) {
			Logger.error(e);
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = Configuration.ORIENTATION_PORTRAIT;

		}
		applyLayout();
	}

	/**
	 * Order matters. The intent extra and image quality must be read, and the image loader
	 * obtained, before applyLayout, because the layout listener it registers leads to loadPage and
	 * openImage. The requested orientation comes from the "screen_orientation" preference, where
	 * true or unset means portrait.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readHandleImageExtra();
		// This pref sets the quality passed to ApiHelper.getImageUrl for every thumbnail,
		// defaulting to 720.
		imageQuality = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);
		Analytics.sendScreen(getActivity(), "Downloads");

		initImageLoader();
		if(AppUtils.getBoolean(getActivity(),"screen_orientation",true)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		orientation = getScreenOrientation();
		applyLayout();

	}

}
