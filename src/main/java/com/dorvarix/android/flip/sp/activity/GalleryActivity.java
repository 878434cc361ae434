/*
 * Displays a multi-page book as a full-screen swipeable gallery of large page images, with a
 * thumbnail strip, page counters, bookmarks, crop-and-share, and ad slots. onCreate reads the
 * book's metadata from the launching intent. Based on how many large and small images are already
 * downloaded and on the network and download-limit settings, it either builds the gallery at once
 * through init, calls init and continues downloading in the background, or first fetches the first
 * large page behind a loading overlay. init picks an adapter for the current orientation, restores
 * the last viewed page and installs a selection listener that updates labels, screen tracking and
 * analytics. The static position fields of the two gallery adapter classes record the current
 * page; bookmarking, cropping, refresh, rotation and onDestroy all read them. onDestroy cancels
 * downloads and stores that position so the next init can reopen there.
 */
package com.dorvarix.android.flip.sp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvarix.android.flip.model.Ad;
import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.android.flip.service.ImageDownloadService.DownloadStateListener;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.dao.AdDao;
import com.dorvarix.android.flip.sp.dao.BookLastViewDao;
import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.flip.sp.model.BookLastView;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.flip.sp.util.FileUriProvider;
import com.dorvarix.android.flip.util.AdUtil;
import com.dorvarix.android.flip.util.DateUtils;
import com.dorvarix.flip.gallery.widget.LoadingLayer;
import com.dorvarix.android.flip.util.NetworkStateUtils;
import com.dorvarix.android.skypost.R;
import com.dorvarix.flip.gallery.adapter.GalleryTNAdapter;
import com.dorvarix.flip.gallery.adapter.LandscapeGalleryAdapter;
import com.dorvarix.flip.gallery.adapter.PortraitGalleryAdapter;
import com.dorvarix.flip.gallery.widget.DownloadImage;
import com.dorvarix.flip.gallery.widget.GetImageFile;
import com.dorvarix.flip.gallery.widget.MyGallery;
import com.dorvarix.flip.gallery.widget.ReadImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GalleryActivity extends FacebookPostActivity {
	private static final String TAG = "GalleryActivity";

	private FirebaseAnalytics firebaseAnalytics;

	/** The gallery that displays the large images */
	private MyGallery mygallery;

	/**
	 * Read from the default display in onCreate and again on every orientation change, then handed
	 * to mygallery so its layout matches the current window size.
	 */
	private int screenWidth;
	private int screenHeight;

	private RelativeLayout galleryHeader;
	private RelativeLayout galleryFooter;

	private Gallery galleryTN;
	private LinearLayout galleryThumb;

	private ImageView headerMenu;
	private TextView galleryDate;
	private TextView galleryWeek;
	private TextView galleryPages;

	private TextView  footPage;

	private ImageView footBookmarks;
	private ImageView footRecycle;
	private ImageView footInternet;
	private ImageView footFacebook;
	
	private ImageView footThumb;
	private ImageView footShare;
	private ImageView footAddMarks;
	
	private WebView adThumbView;

	private SpApp appState;

	/** Filepath is array of chosen image path */
	private String[] filepathTN = null;

	private String className;
	/**
	 * The prefix, date, large and small strings come straight from intent extras. The refresh task
	 * joins them as prefix + date + "/" + large + imageName to fetch a page again, and a null or
	 * empty date switches every lookup to name instead.
	 */
	private String prefix;
	private String date;
	private String name;
	private String large;
	private String small;
	private String largepath;
	private String smallpath;
	private String key;
	private String pageSize;
	private String zoomLimit;

	/**
	 * Timestamps the names of the cropped and combined JPEG files to the second, so shares made in
	 * different seconds get separate files.
	 */
	private SimpleDateFormat simFormat;
	private Date nowDate;

	/**
	 * True when the activity is opened for a bookmark, including the relaunch from
	 * onActivityResult; that path skips all download decisions.
	 */
	private boolean isMarks = false;
	/**
	 * Portrait page index of the bookmark; onCreate converts it to a spread index when the screen
	 * is landscape.
	 */
	private int marksPosition;
	/**
	 * Passed unchanged to every adapter this class creates.
	 */
	private String keyType = "sp";
	/**
	 * Created with the activity on the main thread and used only to post the delayed dismissal of
	 * the splash ad dialog.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Counts of images already on disk, as given by the launching intent. Each is compared with
	 * totalPages and used as a subList start index into the full download lists below, to find
	 * what is still missing.
	 */
	private int largeDownloadedSize;
	private int smallDownloadedSize;
	private int totalPages;
	private ArrayList<String> downloadLargeImages;
	private ArrayList<String> downloadSmallImages;

	/**
	 * Kept in fields, not locals, so onDestroy can cancel downloads that are still running.
	 */
	private ImageDownloadService largeImageDownloadService;
	private ImageDownloadService smallImageDownloadService;
	/**
	 * Overlay returned by LoadingLayer.show. It is reset to null after hiding so the hide happens
	 * once, whichever of onPostExecute or onDestroy gets there first.
	 */
	private View loadingLayer;

	private static final int REQUEST_CODE = 0;
	/**
	 * Folder name under the external storage root where combined and cropped images are written.
	 */
	private String clip = "clip";
	/**
	 * Updated by init, rotation and the crop button. onActivityResult uses it to undo the
	 * landscape rotation, and onDestroy uses it to choose which adapter position to save.
	 */
	private boolean isLandscape = false;
	/**
	 * Request codes that onActivityResult uses to tell a crop result from a bookmark-editor
	 * result.
	 */
	private static final int PHOTOCUT = 3;
	private static final int EDITBOOKMARKS = 4;
	/**
	 * Temporary landscape spread JPEG handed to the crop action; it is deleted at the start of
	 * onActivityResult.
	 */
	private String combineImageFileName = null;
	/**
	 * Path the crop action is asked to write to; it is read back after a successful crop.
	 */
	private String cropImageFileName = null;

	

	/**
	 * Incremented on every selection event in both orientations, but only the portrait branch
	 * checks it, fetching a splash ad when it reaches a multiple of four.
	 */
	private int turnPage = 0;
	/**
	 * Set after a thumbnail tap so the next selection is logged as navigation_swipe instead of
	 * content_swipe; every selection clears it.
	 */
	private boolean clickThumb = false;
	/**
	 * currentPage is position + 1 of the latest selection, and previousPage the one before, which
	 * gives the swipe direction. firstIn suppresses logging for the very first selection, which
	 * comes from the initial layout or restore and not from the user.
	 */
	private int currentPage = 0;
	private int previousPage = 0;
	private boolean firstIn = true;
	
	String imagelocationUrl ;
	String imagelocationTestServerUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_gallery);
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Stays 0 when the auto-rotate setting cannot be read, and 0 means auto-rotate is off, so
		// both cases lock the screen to portrait.
		int orientation = 0;

		try {
			orientation = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		if (orientation == 0) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// getWidth and getHeight return the current window size, so the values swap when the
		// screen rotates; that is why onConfigurationChanged reads them again.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

		appState = ((SpApp) this.getApplicationContext());
		appState.setFromGallery(true);

		galleryTN = (Gallery) findViewById(com.dorvarix.flip.gallery.R.id.gallery);
		mygallery = (MyGallery) findViewById(com.dorvarix.flip.gallery.R.id.mygallery);

		mygallery.setScreenHeight(screenHeight);
		mygallery.setScreenWidth(screenWidth);

		PreferencesUtils util = PreferencesUtils.getInstance(this);

		boolean useHardwareAcc = util.getUseHardwareAcc();

		mygallery.setUseHardwareAcc(useHardwareAcc);
		
		pageSize = util.getPageSize();

		zoomLimit = util.getZoomLimit();

		// Maps the stored zoom setting string to a numeric limit by comparing it with each setting
		// label. Any value matching none of the listed labels falls through to 2.
		if (zoomLimit.equals(getResources().getString(R.string.setting_zoom_1))) {
			mygallery.setZoomLimit(1);
		} else if (zoomLimit.equals(getResources().getString(
				R.string.setting_zoom_1_5))) {
			mygallery.setZoomLimit((float) 1.5);
		} else if (zoomLimit.equals(getResources().getString(
				R.string.setting_zoom_2_5))) {
			mygallery.setZoomLimit((float) 2.5);
		} else if (zoomLimit.equals(getResources().getString(
				R.string.setting_zoom_3))) {
			mygallery.setZoomLimit(3);
		} else if (zoomLimit.equals(getResources().getString(
				R.string.setting_zoom_3_5))) {
			mygallery.setZoomLimit((float) 3.5);
		} else if (zoomLimit.equals(getResources().getString(
				R.string.setting_zoom_4))) {
			mygallery.setZoomLimit(4);
		} else {
			mygallery.setZoomLimit(2);
		}

		simFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

		galleryHeader = (RelativeLayout) findViewById(R.id.gallery_header);
		galleryFooter = (RelativeLayout) findViewById(R.id.gallery_footer);
		galleryThumb = (LinearLayout) findViewById(R.id.gallery_thumb);

		mygallery.setGalleryFooter(galleryFooter);
		mygallery.setGalleryHeader(galleryHeader);
		mygallery.setGalleryThumb(galleryThumb);

		adThumbView = (WebView) findViewById(R.id.ad_thumb_view);
		
		headerMenu = (ImageView) findViewById(R.id.header_menu);
		headerMenu.setVisibility(View.GONE);

		ImageView backButton = (ImageView) findViewById(R.id.header_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});

		ImageView refresh = (ImageView) findViewById(R.id.header_refresh_button);
		// Logs the same "sv" event as onResume plus a "refresh" event, then downloads the visible
		// page or pages again and rebuilds the adapter.
		refresh.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {				
					Bundle params = new Bundle();
					params.putString("screen_name", "detail");
					params.putString("content_type", "flip_book");
					params.putString("title", "晴報Skypost - " + date +" - "+totalPages);
					firebaseAnalytics.logEvent("sv", params);
					
					Bundle params1 = new Bundle();
					params1.putString("screen_name", "detail");
					params1.putString("content_type", "flip_book");
					params1.putString("title", "晴報Skypost - " + date );
					firebaseAnalytics.logEvent("refresh", params1);
					
					new RefreshDownloadImageAsynctask().execute();
				}
		});
				
		ImageView headerRightButton = (ImageView) findViewById(R.id.header_right_button);
		headerRightButton.setVisibility(View.INVISIBLE);
		
		galleryDate = (TextView) findViewById(R.id.gallery_date);
		galleryWeek = (TextView) findViewById(R.id.gallery_week);
		galleryPages = (TextView) findViewById(R.id.gallery_pages);

		footPage = (TextView) findViewById(R.id.foot_page);
		footPage.setVisibility(View.VISIBLE);

		footBookmarks = (ImageView) findViewById(R.id.foot_bookmarks);
		footRecycle = (ImageView) findViewById(R.id.foot_recycle);
		footInternet = (ImageView) findViewById(R.id.foot_internet);
		footFacebook = (ImageView) findViewById(R.id.foot_facebook);
		footRecycle.setVisibility(View.GONE);
		footInternet.setVisibility(View.GONE);
		footFacebook.setVisibility(View.GONE);

		footAddMarks = (ImageView) findViewById(R.id.foot_addmarks);
		
		footThumb = (ImageView) findViewById(R.id.foot_thumb);
		footShare = (ImageView) findViewById(R.id.foot_share);
	
		footAddMarks.setVisibility(View.VISIBLE);
		footThumb.setVisibility(View.VISIBLE);
		footShare.setVisibility(View.VISIBLE);

		// The share icon starts the crop-and-share flow, not a plain share.
		footBookmarks.setOnClickListener(new FootBookmarksOnClickListenerImpl());
		footThumb.setOnClickListener(new FootThumbOnClickListenerImpl());
		footAddMarks.setOnClickListener(new FootAddMarksOnClickListenerImpl());
		footShare.setOnClickListener(new FootCutOnClickListenerImpl());

		isMarks = this.getIntent().getBooleanExtra("isMarks", false);

		// Bookmark launches carry no download counts or lists, so the gallery is built straight
		// away from files already on disk.
		if (isMarks) {
			className = this.getIntent().getStringExtra("className");
			prefix = this.getIntent().getStringExtra("prefix");
			date = this.getIntent().getStringExtra("date");
			name = this.getIntent().getStringExtra("name");
			large = this.getIntent().getStringExtra("large");
			small = this.getIntent().getStringExtra("small");
			totalPages = this.getIntent().getIntExtra("totalPages", 0);
			largepath = this.getIntent().getStringExtra("largepath");
			smallpath = this.getIntent().getStringExtra("smallpath");
			marksPosition = this.getIntent().getIntExtra("marksPosition", 0);
			key = this.getIntent().getStringExtra("key");

			init();
			// Selecting after init overrides the last viewed page restored inside init, so a
			// bookmark opens at its own page (in landscape at the spread (i+1)/2 holding it).
			mygallery.setSelection(isLandscape ? (marksPosition + 1) / 2 : marksPosition);
		} else {
			className = this.getIntent().getStringExtra("className");
			prefix = this.getIntent().getStringExtra("prefix");
			date = this.getIntent().getStringExtra("date");
			name = this.getIntent().getStringExtra("name");
			large = this.getIntent().getStringExtra("large");
			small = this.getIntent().getStringExtra("small");
			totalPages = this.getIntent().getIntExtra("totalPages", 0);
			largepath = this.getIntent().getStringExtra("largepath");
			smallpath = this.getIntent().getStringExtra("smallpath");

			largeDownloadedSize = this.getIntent().getIntExtra(
					"largeDownloadedSize", 0);
			smallDownloadedSize = this.getIntent().getIntExtra(
					"smallDownloadedSize", 0);

			downloadLargeImages = this.getIntent().getStringArrayListExtra(
					"downloadLargeImages");
			downloadSmallImages = this.getIntent().getStringArrayListExtra(
					"downloadSmallImages");

			key = this.getIntent().getStringExtra("key");

			// Both counts equal to totalPages means every page is already downloaded, so no
			// download is started.
			if (smallDownloadedSize == totalPages
					&& largeDownloadedSize == totalPages) {
				init();
			} else {
				// With at least two large pages on disk the gallery can open at once while the
				// rest arrive. For example, with 24 pages, 5 large and 24 small already
				// downloaded, subList(5, 24) leaves 19 large names and subList(24, 24) is an empty
				// small list.
				if (largeDownloadedSize > 1) {
					if (!NetworkStateUtils.isInternetConnected(this)) {
						showNoNetwork();
					} else {
						// When downloads are limited to Wi-Fi and the device is on another
						// network, the activity closes with a tip instead of downloading.
						if (util.getLimitDownload().equals(
								getResources().getString(R.string.setting_wifi))) {
							if (NetworkStateUtils.isWifiConnected(this)) {
								init();
								List<String> lDownloadLargeImages = downloadLargeImages
										.subList(largeDownloadedSize,
												downloadLargeImages.size());
								List<String> lDownloadSmallImages = downloadSmallImages
										.subList(smallDownloadedSize,
												downloadSmallImages.size());
								new AsyncDownloadTask(lDownloadLargeImages,
										lDownloadSmallImages)
										.execute(new String[] { largepath,
												smallpath });
							} else {
								back();
								Toast.makeText(
										this,
										getResources().getString(
												R.string.download_tips),
										Toast.LENGTH_LONG).show();
							}
						} else {
							init();
							List<String> lDownloadLargeImages = downloadLargeImages
									.subList(largeDownloadedSize,
											downloadLargeImages.size());
							List<String> lDownloadSmallImages = downloadSmallImages
									.subList(smallDownloadedSize,
											downloadSmallImages.size());
							new AsyncDownloadTask(lDownloadLargeImages,
									lDownloadSmallImages)
									.execute(new String[] { largepath,
											smallpath });
						}
					}
				} else {
					if (!NetworkStateUtils.isInternetConnected(this)) {
						showNoNetwork();
					} else {
						if (util.getLimitDownload().equals(
								getResources().getString(R.string.setting_wifi))) {
							if (NetworkStateUtils.isWifiConnected(this)) {
								new DownloadImageAsynctask().execute();
							} else {
								back();
								Toast.makeText(
										this,
										getResources().getString(
												R.string.download_tips),
										Toast.LENGTH_LONG).show();
							}
						} else {
							new DownloadImageAsynctask().execute();
						}
					}
				}
			}
		}
	}

	/**
	 * The dialog's only button leaves through back so the exit is logged like any other.
	 */
	private void showNoNetwork() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.no_network_title));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				back();
			}
		});
		builder.create().show();
	}

	/**
	 * Common exit used by the header button, the back key, the no-network dialog and the Wi-Fi
	 * refusal; the "back" event is logged before finish.
	 */
	private void back(){
		Bundle params = new Bundle();
		params.putString("screen_name", "detail");
		params.putString("content_type", "flip_book");
		firebaseAnalytics.logEvent("back", params);
		finish();
	}
	
	private void init() {
		
		// The thumbnail-strip ad is only requested while online; offline, the strip shows
		// thumbnails only.
		if (NetworkStateUtils.isInternetConnected(this)) {
			new GetAdThumbAsynctask().execute();
		}

		// The permission request is asynchronous; init carries on building the gallery without
		// waiting for the answer.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQUEST_CODE);
		}
		
		filepathTN = GetImageFile.getImagePath(smallpath, small, totalPages);

		// Converts a yyyyMMdd date into dd.MM.yyyy for the header and adds a weekday from
		// DateUtils. Books without a date show their name instead.
		if (date != null && !"".equals(date)) {
			SimpleDateFormat formatdate = new SimpleDateFormat("dd.MM.yyyy");
			SimpleDateFormat parseFormat = new SimpleDateFormat("yyyyMMdd");

			String datestring = null;
			Date parseDate = null;
			try {
				datestring = formatdate.format(parseFormat.parse(date));
				parseDate = parseFormat.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String weekDate = DateUtils.getWeekOfDate(parseDate);
			galleryDate.setText(datestring);
			galleryWeek.setText(weekDate);

		} else {
			galleryDate.setText(name);
		}

		// Labels start at page 01; the selection listener rewrites them as soon as a page is
		// selected.
		galleryPages.setText("01/" + totalPages + "頁");
		footPage.setText("01/" + totalPages + "頁");

		galleryTN.setAdapter(new GalleryTNAdapter(this, filepathTN, key,
				keyType, date));

		galleryTN.setOnItemClickListener(new OnItemClickListenerImpl());

		mygallery.setVerticalFadingEdgeEnabled(false);
		mygallery.setHorizontalFadingEdgeEnabled(false);
		// The adapter depends on orientation: the landscape adapter also receives pageSize, the
		// portrait one does not.
		Configuration cf = getResources().getConfiguration(); // 获取设置的配置信息

		int ori = cf.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;

			mygallery.setAdapter(new LandscapeGalleryAdapter(this, filepathTN,
					largepath, large, key, keyType, date, pageSize));
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;

			mygallery.setAdapter(new PortraitGalleryAdapter(this, filepathTN,
					largepath, large, key, keyType, date,null));
		}

		mygallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// Moving to a higher page is logged as "left" and to a lower or equal one as
				// "right".
				previousPage = currentPage;
				currentPage = position + 1;
				if(!firstIn){
					String orientation = null;
					if (currentPage > previousPage) {
						orientation = "left";
					} else{
						orientation = "right";
					}
					if(clickThumb){
						Bundle params = new Bundle();
						params.putString("screen_name", "detail");
						params.putString("content_type", "flip_book");
						params.putString("swipe", orientation);
						firebaseAnalytics.logEvent("navigation_swipe", params);
					}else{
						Bundle params = new Bundle();
						params.putString("screen_name", "detail");
						params.putString("content_type", "flip_book");
						params.putString("swipe", orientation);
						firebaseAnalytics.logEvent("content_swipe", params);
					}
				}else{
					firstIn = false;
				}
				clickThumb = false;

				// Counted in both orientations, but only the portrait branch below acts on it.
				turnPage++;

				Configuration cf = getResources().getConfiguration(); // 获取设置的配置信息

				int ori = cf.orientation;
				if (ori == Configuration.ORIENTATION_LANDSCAPE) {
					// The tracking below treats landscape slot n as pages 2n and 2n+1, 1-based,
					// with slot 0 holding page 1 only. The label shows 2n, so slot 3 of a 24-page
					// book reads "6/24頁", and 1 for slot 0.
					galleryPages.setText(Math.max(position * 2, 1) + "/"
							+ totalPages + "頁"); // 横屏
					footPage.setText(Math.max(position * 2, 1) + "/" + totalPages
							+ "頁");

					// The thumbnail strip follows landscapePosition, a static field that the
					// landscape adapter maintains, not the selected slot.
					galleryTN
							.setSelection(LandscapeGalleryAdapter.landscapePosition);
					// Slot n gives leftPage 2n and rightPage 2n + 1, padded to three digits. Slot
					// 0 gives left "000", so only "001" is tracked. Slot 3 tracks "006&007". In a
					// 24-page book, slot 12 gives left 24, equal to totalPages, so only "024" is
					// tracked and the last-page toast shows.
					String rightPage = (position * 2) + 1 + "";
					String leftPage = (position * 2) - 1 + 1 + "";
					if ((position * 2 - 1 + 1) == totalPages) {

						Toast.makeText(GalleryActivity.this, "最後一頁",
								Toast.LENGTH_LONG).show();
					}
					// Pads to three digits; numbers of four or more digits are left as they are.
					if (rightPage.length() == 1) {
						rightPage = "00" + rightPage;
					} else if (rightPage.length() == 2){
						rightPage = "0" + rightPage;
					}
					
					if (leftPage.length() == 1) {
						leftPage = "00" + leftPage;
					}else if (leftPage.length() == 2){
						leftPage = "0" + leftPage;
					}
					
					if(leftPage.equals("000")){
						appState.trackScreen(date + "-" + rightPage, null);
					}else{
						if((position * 2 - 1 + 1) == totalPages){
							appState.trackScreen(date + "-" + leftPage, null);
						}else{
							appState.trackScreen(date + "-" + leftPage + "&"
									+ rightPage, null);
						}
					}
					

				} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
					// Portrait selection writes the shared portraitPosition itself, which
					// bookmarking, crop, refresh, rotation and onDestroy read later.
					PortraitGalleryAdapter.portraitPosition = position;
					galleryPages.setText((position + 1) + "/" + totalPages
							+ "頁");
					footPage.setText((position + 1) + "/" + totalPages + "頁");

					galleryTN.setSelection(position);

					// Position 8 becomes page "009" and position 41 becomes "042" in the tracked
					// screen name.
					String page = (position + 1) + "";
					if (page.length() == 1) {
						page = "00" + page;
					} else if (page.length() == 2){
						page = "0" + page;
					}
				
					appState.trackScreen(date + "-" + page, null);
					if((position + 1) == totalPages){
						Toast.makeText(GalleryActivity.this, "最後一頁",
								Toast.LENGTH_LONG).show();
					}
					
					// Every fourth selection while online shows a splash ad. Because turnPage also
					// counts landscape swipes, the first portrait selection reaching a multiple of
					// four can come sooner after a rotation.
					if (turnPage % 4 == 0) {
						if (NetworkStateUtils.isInternetConnected(GalleryActivity.this)) {
							new GetAdContentSplashAsynctask().execute();
						}
					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Restores the page saved by onDestroy for this date or name. A stored 0 is skipped since
		// the gallery already starts there, and in landscape a stored index i opens spread (i + 1)
		// / 2, for example 6 or 5 gives 3.
		List<BookLastView> bookLastViewList = new ArrayList<BookLastView>();
		BookLastViewDao bookLastViewDao = BookLastViewDao
				.getInstance(GalleryActivity.this);

		if (date != null && !"".equals(date)) {
			bookLastViewList = bookLastViewDao.getBookLastViewByDate(date);
		} else {
			bookLastViewList = bookLastViewDao.getBookLastViewByName(name);
		}

		if (bookLastViewList.size() != 0) {
			BookLastView bookLastView = bookLastViewList.get(0);
			if (bookLastView.getLastViewPosition() != 0) {
				if (ori == Configuration.ORIENTATION_LANDSCAPE) {
					mygallery.setSelection((bookLastView.getLastViewPosition() + 1) / 2);
				} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
					mygallery.setSelection(bookLastView.getLastViewPosition());
				}

			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() already finishes the activity; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			back();
		}
		return false;
	}

	/**
	 * Stores a bookmark for the given adapter position unless one already exists for the same date
	 * (or name) and position, in which case only a toast appears. The record holds every field the
	 * isMarks path of onCreate needs to reopen the book at that page.
	 */
	private void saveMarks(int position) {
		BookMarksDao bookMarksDao = BookMarksDao.getInstance(this);

		List<BookMarks> bookMarksList = new ArrayList<BookMarks>();

		if (date != null && !"".equals(date)) {
			bookMarksList = bookMarksDao.getBookMarksByDateAndPosition(date,
					position);
		} else {
			bookMarksList = bookMarksDao.getBookMarksByNameAndPosition(name,
					position);
		}

		if (bookMarksList.size() != 0) {
			Toast.makeText(this,
					this.getResources().getString(R.string.bookmark_existing),
					Toast.LENGTH_SHORT).show();
		} else {
			BookMarks bookMarks = new BookMarks();

			bookMarks.setPrefix(prefix);
			bookMarks.setDate(date);

			bookMarks.setName(name);
			bookMarks.setLarge(large);
			bookMarks.setSmall(small);
			bookMarks.setTotalPages(totalPages);
			bookMarks.setMarksPosition(position);
			bookMarks.setLargepath(largepath);
			bookMarks.setSmallpath(smallpath);
			bookMarks.setKey(key);
			// The position indexes filepathTN directly, so it must be a 0-based page index below
			// totalPages.
			bookMarks.setImageTNPath(filepathTN[position]);
			bookMarksDao.createBookMarks(bookMarks);

			Toast.makeText(
					this,
					this.getResources().getString(
							R.string.save_bookmark), Toast.LENGTH_SHORT)
					.show();

			Bundle params = new Bundle();
			params.putString("screen_name", "detail");
			params.putString("content_type", "flip_book");
			// Analytics uses position + 1 so the logged page is 1-based.
			params.putString("title", "晴報Skypost - " + date +" - "+(position+1));
			firebaseAnalytics.logEvent("add_bookmark", params);
		}
	}

	/**
	 * Asks the system crop action to crop inputFile and write the result to a timestamped file
	 * named "<yyyy-MM-dd-HH-mm-ss>-crop.jpg" in the clip folder; the result comes back to
	 * onActivityResult under PHOTOCUT.
	 */
	private void cropImage(File inputFile) {

		nowDate = new Date(System.currentTimeMillis());
		final String name = simFormat.format(nowDate) + "-" + "crop"
				+ ".jpg";
		File outputFile = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The output path, stored in cropImageFileName, is only built when external storage is
			// mounted.
			cropImageFileName = Environment.getExternalStorageDirectory()
					.toString()
					+ File.separator
					+ clip
					+ File.separator
					+ name;
			outputFile = new File(cropImageFileName);
		} 

		if (!outputFile.getParentFile().exists()) {
			outputFile.getParentFile().mkdirs();
		}

		Intent intent = new Intent("com.android.camera.action.CROP");

		Log.d(TAG, inputFile.getAbsolutePath());
		
		// FileUriProvider turns both files into URIs and grants them to the intent, so the
		// cropping app can read the input and write the output.
		Uri inputUri = FileUriProvider.getUriForFile(this, inputFile);
		Uri outputUri = FileUriProvider.getUriForFile(this, outputFile);
		Log.d(TAG, outputFile.getAbsolutePath());
		FileUriProvider.setIntentDataAndType(this, intent, "image/*", inputFile, true);
		FileUriProvider.grantPermissions(this, intent, inputUri, true);
		intent.putExtra("output", outputUri);
		FileUriProvider.grantPermissions(this, intent, outputUri, true);
		intent.putExtra("crop", "true");
		
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


		startActivityForResult(intent, PHOTOCUT);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs before any request-code check, so the temporary spread JPEG is removed whichever
		// activity returned and whether or not it succeeded.
		if (combineImageFileName != null) {
			File file = new File(combineImageFileName);
			file.delete();
		}
		if (requestCode == PHOTOCUT) {
			if (resultCode == RESULT_OK) {
				File outputFile = null;
				Log.i("",(data == null ? null : data.getStringExtra(MediaStore.EXTRA_OUTPUT)) + " !!1");

				// The crop output is announced to the media scanner by broadcast, and on API 24
				// and later also through MediaScannerConnection, so it appears in the device's
				// image collections.
				Intent intent_screen = new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				outputFile = new File(cropImageFileName);

				Uri inputUri = FileUriProvider.getUriForFile(this, outputFile);
				intent_screen.setData(inputUri);
				intent_screen.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent_screen.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				
				this.sendBroadcast(intent_screen);

				if (Build.VERSION.SDK_INT >= 24) {
					scanFile(GalleryActivity.this, outputFile,"image/*");
				}
				
				Bitmap b = BitmapFactory.decodeFile(cropImageFileName);

				// Landscape spreads were rotated 270 degrees before cropping; this 90-degree turn
				// completes 360 and restores their on-screen orientation.
				if (isLandscape) {
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.setRotate(90);

					b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
							b.getHeight(), matrix, true);
				}

				// Copied to a final local so the dialog's click listener can capture it.
				final Bitmap bitmap = b;

				// Confirming logs a clipping event and hands the bitmap and the app's social
				// description to the superclass's photo-posting method; cancelling does nothing.
				new AlertDialog.Builder(this)
						.setTitle(
								getResources().getString(
										R.string.screenshot_share))
						.setMessage(
								getResources().getString(
										R.string.share_to_facebook))
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										appState.trackEvent(getResources().getString(R.string.clipping),getResources().getString(R.string.clipping_sharing), null, null);
										SpApp app = (SpApp) getApplicationContext();
										GalleryActivity.super.postPhotoToFaceBook(bitmap, app.getSocialItem().getFacebookItem().getDescription());
									}
								})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setNegativeButton(android.R.string.cancel, null)
						.show();

			}
		}

		// The bookmark editor returns the chosen bookmark's data. A new instance of this activity
		// is started in bookmark mode with it, and this one finishes, so its own onDestroy saves
		// the last position for the book being left.
		if (requestCode == EDITBOOKMARKS) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(GalleryActivity.this,
						GalleryActivity.class);
				intent.putExtra("isMarks", true);
				intent.putExtra("className", this.getClass().getSimpleName());
				intent.putExtra("prefix", data.getExtras().getString("prefix"));
				intent.putExtra("largepath",
						data.getExtras().getString("largepath"));
				intent.putExtra("smallpath",
						data.getExtras().getString("smallpath"));
				intent.putExtra("date", data.getExtras().getString("date"));
				intent.putExtra("name", data.getExtras().getString("name"));
				intent.putExtra("large", data.getExtras().getString("large"));
				intent.putExtra("small", data.getExtras().getString("small"));
				intent.putExtra("totalPages",
						data.getExtras().getInt("totalPages", 0));
				intent.putExtra("marksPosition",
						data.getExtras().getInt("marksPosition", 0));
				intent.putExtra("key", data.getExtras().getString("key"));
				
				startActivity(intent);
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Bookmarks the page recorded in the adapter's static position for the current orientation.
	 */
	private class FootAddMarksOnClickListenerImpl implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			
			appState.trackEvent(getResources().getString(R.string.bookmark_add), getResources().getString(R.string.bookmark_add_bar), null, null);
		
			
			Configuration cf = getResources().getConfiguration(); // 获取设置的配置信息

			int ori = cf.orientation; // 获取屏幕方向
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				saveMarks(LandscapeGalleryAdapter.landscapePosition); // 横屏
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				saveMarks(PortraitGalleryAdapter.portraitPosition); // 竖屏
			}
		}

	};

	/**
	 * Opens the bookmark editor for this book's date; the chosen bookmark comes back through the
	 * EDITBOOKMARKS branch of onActivityResult.
	 */
	private class FootBookmarksOnClickListenerImpl implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(GalleryActivity.this,
					EditBookMarksActivity.class);
			intent.putExtra("date", date);
			startActivityForResult(intent, EDITBOOKMARKS);
		}
	};

	/**
	 * Toggles the thumbnail strip; the analytics event is logged on every tap, whether the strip
	 * opens or closes.
	 */
	private class FootThumbOnClickListenerImpl implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			Bundle params = new Bundle();
			params.putString("screen_name", "detail");
			params.putString("content_type", "flip_book");
			firebaseAnalytics.logEvent("navigation", params);
			if (galleryThumb.getVisibility() == View.VISIBLE) {
				galleryThumb.setVisibility(View.GONE);
			} else {
				galleryThumb.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Starts crop-and-share for what is on screen. In landscape the cached spread bitmap is saved
	 * first, rotated, as a temporary JPEG; in portrait the large page file is cropped directly.
	 */
	private class FootCutOnClickListenerImpl implements OnClickListener {
		@Override
		public void onClick(View view) {
			
			Bundle params = new Bundle();
			params.putString("screen_name", "detail");
			params.putString("content_type", "flip_book");
			// The logged page is always portraitPosition + 1, whatever the orientation.
			params.putString("title", "晴報Skypost - " + date + " - "+(PortraitGalleryAdapter.portraitPosition+1));
			firebaseAnalytics.logEvent("crop_share", params);
			
			Configuration cf = getResources().getConfiguration(); // 获取设置的配置信息

			int ori = cf.orientation;

			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				isLandscape = true;

				// The cached spread on screen is rotated 270 degrees
				// and written to external storage before cropping.
				Bitmap b = ReadImage
						.getBitmapByPosition(LandscapeGalleryAdapter.landscapeSpread);
				// A null bitmap means no spread image is available for that spread, so a toast
				// appears instead of the crop.
				if (b != null) {

					Matrix matrixSave = new Matrix();
					matrixSave.reset();

					matrixSave.setRotate(270);

					b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
							b.getHeight(), matrixSave, true);

					nowDate = new Date(System.currentTimeMillis());
					final String name = simFormat.format(nowDate)
							+ "-"
							+ "combineImage"
							+ ".jpg";
					File outputFile = null;
					FileOutputStream out = null;

					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {

						combineImageFileName = Environment
								.getExternalStorageDirectory().toString()
								+ File.separator + clip + File.separator
								+ name;
						outputFile = new File(combineImageFileName);

						if (!outputFile.getParentFile().exists()) {
							outputFile.getParentFile().mkdirs();
						}

						try {
							// Written at JPEG quality 100 so the crop starts from the
							// least-degraded copy; the finally block flushes and closes the stream
							// even when opening or compressing fails.
							out = new FileOutputStream(outputFile);
							b.compress(Bitmap.CompressFormat.JPEG, 100, out);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							try {
								if (out != null) {
									out.flush();
									out.close();
								}

							} catch (IOException e) {
								e.printStackTrace();
							}
						}

					}

					// The crop action reads this temporary file; onActivityResult deletes it
					// afterwards.
					cropImage(outputFile);

				} else {
					Toast.makeText(GalleryActivity.this, "縮列圖不能剪切分享",
							Toast.LENGTH_SHORT).show();
				}

			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				isLandscape = false;

				// The large image name is the thumbnail path's text after its last underscore, so
				// a path ending in "_p5.jpg" yields "p5.jpg".
				String portraitImage = filepathTN[PortraitGalleryAdapter.portraitPosition];
				String imagename = portraitImage.substring(
						portraitImage.lastIndexOf("_") + 1,
						portraitImage.length());

				File f = ReadImage.getFile(largepath, large, imagename);
				// File.length() is 0 both for a missing file and for an empty one, so either case
				// shows a toast instead of starting the crop.
				if(f.length() != 0){
					cropImage(f);
				}else{
					Toast.makeText(GalleryActivity.this, "縮列圖不能剪切分享",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	};

	/**
	 * A thumbnail tap rebuilds the main adapter and jumps to the tapped page; the labels always
	 * show the 1-based thumbnail position.
	 */
	private class OnItemClickListenerImpl implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			galleryPages.setText((position + 1) + "/" + totalPages + "頁");
			footPage.setText((position + 1) + "/" + totalPages + "頁");

			Configuration cf = getResources().getConfiguration(); // 获取设置的配置信息

			int ori = cf.orientation; // 获取屏幕方向

			if (ori == Configuration.ORIENTATION_LANDSCAPE) {

				mygallery.setAdapter(new LandscapeGalleryAdapter(
						GalleryActivity.this, filepathTN, largepath, large,
						key, keyType, date, pageSize));
				// Thumbnail index i maps to spread (i + 1) / 2: index 5 (page 6) and index 6 (page
				// 7) both open spread 3, which holds pages 6 and 7.
				mygallery.setSelection((position + 1) / 2);

			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			
				mygallery.setAdapter(new PortraitGalleryAdapter(
						GalleryActivity.this, filepathTN, largepath, large,
						key, keyType, date,null));
				mygallery.setSelection(position);
			}
			
			// Set after setSelection; the selection listener reads the flag the next time it runs,
			// logs a navigation swipe and clears it.
			clickThumb = true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key toggles the header and footer together. Hiding also hides the thumbnail
		// strip, but showing does not bring it back. Returning true stops further handling of the
		// key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			if (galleryHeader.getVisibility() == View.VISIBLE) { 
				galleryHeader.setVisibility(View.GONE);
				galleryFooter.setVisibility(View.GONE);
				galleryThumb.setVisibility(View.GONE);

			} else {
				galleryHeader.setVisibility(View.VISIBLE);
				galleryFooter.setVisibility(View.VISIBLE);

			}
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Rebuilds the main adapter for the new orientation, converting the current page between a
	 * portrait page index and a landscape spread index.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Configuration cf = newConfig; // 获取设置的配置信息

		int ori = cf.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("TAG", "当前为横屏显示。。。。。。。。。。");
			isLandscape = true;
			// The ad web view is hidden in landscape and shown again in portrait.
			adThumbView.setVisibility(View.GONE);
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			screenWidth = getWindow().getWindowManager().getDefaultDisplay()
					.getWidth();
			screenHeight = getWindow().getWindowManager().getDefaultDisplay()
					.getHeight();

			mygallery.setScreenHeight(screenHeight);
			mygallery.setScreenWidth(screenWidth);
			int p = PortraitGalleryAdapter.portraitPosition;
			
			mygallery.setAdapter(new LandscapeGalleryAdapter(this, filepathTN,
					largepath, large, key, keyType, date, pageSize));
			// Portrait page index p opens spread (p + 1) / 2, for example page index 6 opens
			// spread 3.
			mygallery.setSelection((p+1)/2);

		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {

			Log.d("TAG", "当前为竖屏显示 。。。。。。。。。。");
			isLandscape = false;

			adThumbView.setVisibility(View.VISIBLE);
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			screenWidth = getWindow().getWindowManager().getDefaultDisplay()
					.getWidth();
			screenHeight = getWindow().getWindowManager().getDefaultDisplay()
					.getHeight();

			mygallery.setScreenHeight(screenHeight);
			mygallery.setScreenWidth(screenWidth);

			// landscapePosition is passed straight to the portrait gallery, so it is treated as a
			// portrait page index.
			int l = LandscapeGalleryAdapter.landscapePosition;

			mygallery.setAdapter(new PortraitGalleryAdapter(this, filepathTN,
					largepath, large, key, keyType, date,null));
			mygallery.setSelection(l);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Downloads the given large and small image lists into largepath and smallpath, both trimmed;
	 * params must hold those two paths in that order. The listeners ignore every download event,
	 * and the services are stored in fields so onDestroy can cancel them.
	 */
	private final class AsyncDownloadTask extends
			AsyncTask<String, Integer, String> {

		List<String> largeimages;
		List<String> smallimages;

		public AsyncDownloadTask(List<String> largeimages,
				List<String> smallimages) {

			this.largeimages = largeimages;
			this.smallimages = smallimages;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			String largepath = params[0].trim();
			String smallpath = params[1].trim();

			largeImageDownloadService = new ImageDownloadService(largepath,
					largeimages, new DownloadStateListener() {

						@Override
						public void addAFile(int size) {
						}

						@Override
						public void onFailed() {
						}

						@Override
						public void onFinish() {
						}

						@Override
						public void onCancel() {
						}
					});

			smallImageDownloadService = new ImageDownloadService(smallpath,
					smallimages, new DownloadStateListener() {

						@Override
						public void addAFile(int size) {

						}

						@Override
						public void onFailed() {
						}

						@Override
						public void onFinish() {
						}

						@Override
						public void onCancel() {
						}
					});

			// The small images are started before the large ones, so thumbnails begin arriving
			// first.
			smallImageDownloadService.startDownload();
			largeImageDownloadService.startDownload();

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

	/**
	 * Shows an overlay while the first large page downloads when fewer than two are on disk, then
	 * builds the gallery and downloads the rest in the background.
	 */
	private class DownloadImageAsynctask extends
			AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayer = LoadingLayer.show(GalleryActivity.this);
		}

		@Override
		protected String doInBackground(String... arg0) {
			if (largeDownloadedSize < 2) {
				DownloadImage.startDownload(downloadLargeImages.get(0),
						largepath);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loadingLayer != null) {
				LoadingLayer.hide(GalleryActivity.this, loadingLayer);
				loadingLayer = null;
			}

			init();
			// Index 0 was just fetched, so the large list resumes at index 1; the full small list
			// is passed because none were counted as done on this path.
			List<String> lDownloadLargeImages = downloadLargeImages.subList(1,
					downloadLargeImages.size());
			new AsyncDownloadTask(lDownloadLargeImages, downloadSmallImages)
					.execute(new String[] { largepath, smallpath });
		}

	}
	
	/**
	 * Downloads the visible page or pages again from prefix + date + "/" + large + imageName, then
	 * rebuilds the adapter so the new files are shown and reselects the same position.
	 */
	private class RefreshDownloadImageAsynctask extends
	AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayer = LoadingLayer.show(GalleryActivity.this);
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			Configuration cf = getResources().getConfiguration(); // 获取设置的配置信息

			int ori = cf.orientation; // 获取屏幕方向
			
			int position = 0;
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				
				position = LandscapeGalleryAdapter.landscapeSpread;
				// a landscape position shows two pages
				int pageIndex = position*2;
				
				// Spread 0 only holds the first page, filepathTN[0].
				if(pageIndex == 0){
					String imagepath = filepathTN[pageIndex];
					String image = imagepath.substring(
							imagepath.lastIndexOf("_") + 1,
							imagepath.length());
					DownloadImage.startDownload(prefix + date +"/"+ large + image, largepath);
				}else{
					// pageIndex equal to totalPages means the spread holds only the final page. In
					// a 24-page book, spread 12 gives pageIndex 24, so only index 23 is fetched;
					// spread 3 instead fetches indices 5 and 6.
					if(pageIndex-1 ==totalPages-1){
						
						String imagepath1 = filepathTN[pageIndex-1];
						String image1 = imagepath1.substring(
								imagepath1.lastIndexOf("_") + 1,
								imagepath1.length());
						DownloadImage.startDownload(prefix + date +"/"+ large + image1, largepath);
					}else{

						String imagepath1 = filepathTN[pageIndex-1];
						String image1 = imagepath1.substring(
								imagepath1.lastIndexOf("_") + 1,
								imagepath1.length());
						DownloadImage.startDownload(prefix + date +"/"+ large + image1, largepath);
						
						String imagepath2 = filepathTN[pageIndex];
						String image2 = imagepath2.substring(
								imagepath2.lastIndexOf("_") + 1,
								imagepath2.length());
						DownloadImage.startDownload(prefix + date +"/"+ large + image2, largepath);
					}
				}
			
				
				
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				// In portrait the current page index is used directly, and that same index is
				// returned for reselection.
				position = PortraitGalleryAdapter.portraitPosition;
				String imagepath = filepathTN[position];
				String image = imagepath.substring(
						imagepath.lastIndexOf("_") + 1,
						imagepath.length());
				DownloadImage.startDownload(prefix + date +"/"+ large + image, largepath);
			} 
			// The landscape spread index or portrait page index is returned for onPostExecute to
			// reselect.
			return position;
		}

		@Override
		protected void onPostExecute(Integer position) {
			if (loadingLayer != null) {
				LoadingLayer.hide(GalleryActivity.this, loadingLayer);
				loadingLayer = null;
			}

			Configuration cf = getResources().getConfiguration(); // 获取设置的配置信息

			int ori = cf.orientation; // 获取屏幕方向

			if (ori == Configuration.ORIENTATION_LANDSCAPE) {

				mygallery.setAdapter(new LandscapeGalleryAdapter(
						GalleryActivity.this, filepathTN, largepath, large,
						key, keyType, date, pageSize));
				mygallery.setSelection(position);

			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			
				mygallery.setAdapter(new PortraitGalleryAdapter(
						GalleryActivity.this, filepathTN, largepath, large,
						key, keyType, date,null));
				mygallery.setSelection(position);
			}

		}

	}

	/**
	 * Hides any overlay, cancels both background downloads and then saves the last viewed
	 * position. An existing record for this date or name is updated; otherwise one is created.
	 */
	@Override
	public void onDestroy() {

		if (loadingLayer != null) {
			LoadingLayer.hide(this, loadingLayer);
			loadingLayer = null;
		}

		if (smallImageDownloadService != null) {
			smallImageDownloadService.cancelDownload();
		}

		if (largeImageDownloadService != null) {
			largeImageDownloadService.cancelDownload();
		}

		List<BookLastView> bookLastViewList = new ArrayList<BookLastView>();
		BookLastViewDao bookLastViewDao = BookLastViewDao
				.getInstance(GalleryActivity.this);

		if (date != null && !"".equals(date)) {
			bookLastViewList = bookLastViewDao.getBookLastViewByDate(date);
		} else {
			bookLastViewList = bookLastViewDao.getBookLastViewByName(name);
		}

		if (bookLastViewList.size() == 0) {
			BookLastView bookLastView = new BookLastView();
			bookLastView.setDate(date);
			bookLastView.setName(name);

			// The stored position comes from the orientation in use at exit; init converts it with
			// (i + 1) / 2 when reopening in landscape.
			if (isLandscape) {
				bookLastView
						.setLastViewPosition(LandscapeGalleryAdapter.landscapePosition);
			} else {
				bookLastView
						.setLastViewPosition(PortraitGalleryAdapter.portraitPosition);
			}

			bookLastViewDao.createBookLastView(bookLastView);
		} else {
			BookLastView bookLastView = bookLastViewList.get(0);
			if (isLandscape) {
				bookLastView
						.setLastViewPosition(LandscapeGalleryAdapter.landscapePosition);
			} else {
				bookLastView
						.setLastViewPosition(PortraitGalleryAdapter.portraitPosition);
			}

			bookLastViewDao.updateBookLastView(bookLastView);

		}

		super.onDestroy();
	}
	
	/**
	 * Asks the media scanner to index one file with the given MIME type; no completion callback is
	 * registered.
	 */
	public void scanFile(Context context, File file, String mimeType){
	    MediaScannerConnection.scanFile(context,new String[] {file.getAbsolutePath()}, new String[] {mimeType}, null);
	}

	/**
	 * Logs the "sv" screen view on every resume, including returns from the crop, bookmark editor
	 * and ad screens.
	 */
	@Override
	public void onResume(){
		Bundle params = new Bundle();
		params.putString("screen_name", "detail");
		params.putString("content_type", "flip_book");
		params.putString("title", "晴報Skypost - " + date +" - "+totalPages);
		firebaseAnalytics.logEvent("sv", params);
		super.onResume();
	}
	
	/**
	 * Loads the thumbnail-strip ad from AdDao in the background and places it in galleryThumb on
	 * the UI thread.
	 */
	private class GetAdThumbAsynctask extends AsyncTask<String, Void, Ad> {
		private String checkType;

		@Override
		protected void onPreExecute() {
			
			// Reads the gallery view's tag on the UI thread before the background work starts.
			checkType = mygallery.getTag().toString();
			
			super.onPreExecute();
		}

		@Override
		protected Ad doInBackground(String... params) {
			AdDao adDao = AdDao.getInstance(GalleryActivity.this);
			return adDao.getAdThumb();
		}

		@Override
		protected void onPostExecute(Ad ad) {

			// The ad is shown only when it exists, has a path and its enable flag is the string
			// "true"; its size is given as a comma-separated string and split for AdUtil.
			if (ad != null) {
				if (ad.getAdPath() != null) {
					if ("true".equals(ad.getEnable())) {
						 AdUtil.setThumbAd(galleryThumb, ad.getAdPath(),GalleryActivity.this,ad.getSize().split(","),appState.getAdCampaigns());
					}
				}
			}
		}
	}
	
	/**
	 * Fetches the splash ad in the background and shows it as a dialog, using the same exists,
	 * path and "true" checks as the thumbnail ad.
	 */
	private class GetAdContentSplashAsynctask extends
	AsyncTask<String, Void, Ad> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		protected Ad doInBackground(String... params) {
		
			AdDao adDao = AdDao.getInstance(GalleryActivity.this);
		
			return adDao.getAdContentSplash();
		}
	
		@Override
		protected void onPostExecute(Ad ad) {
		
			if (ad != null) {
				if (ad.getAdPath() != null) {
					if ("true".equals(ad.getEnable())) {
					
						AdUtil.showAd(GalleryActivity.this, ad, ad.getWidth(),ad.getHeight(), appState.getAdCampaigns());

						// With a display time set, the dialog is cancelled after that many
						// milliseconds through mHandler. Without one, it stays until dismissed
						// some other way.
						if(ad.getDisplayTime() != null && !"".equals(ad.getDisplayTime())){
						
							mHandler.postDelayed(new Runnable(){
							
								@Override
								public void run() {
									AdUtil.adsDialog.cancel();
								}
							
							}, ad.getDisplayTime().intValue());
						}
					
					}
				
				}
			}

		}
	
	}
	
}
