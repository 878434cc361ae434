/*
 * Home screen of a flip-book reader. It loads the app's content, including description, weather,
 * the main book set and supplements. updateWithConnection fetches it online and stores it in
 * preferences and the DAOs, and setData renders from that state: the first book is the large cover
 * and the rest go to BookshelfAdapter. The cover's download, pause, continue, delete and read
 * controls follow two things: how many files sit in the book's large-page folder, and a download
 * state kept on the BookInfoItem. AsyncDownloadTask starts a large-page and a small-page
 * ImageDownloadService and stores both in shared maps under one key, where the pause, continue and
 * delete handlers find them. The footer recycle buttons switch every book between its action
 * control and a delete control through the static isDelete flag.
 */
package com.dorvarix.android.flip.sp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvarix.android.flip.model.Ad;
import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.android.flip.sp.Constant;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.adapter.BookshelfAdapter;
import com.dorvarix.android.flip.sp.base.BaseSlidingMenuFragmentActivity;
import com.dorvarix.android.flip.sp.dao.AdDao;
import com.dorvarix.android.flip.sp.dao.AppDao;
import com.dorvarix.android.flip.sp.dao.BookInfoDao;
import com.dorvarix.android.flip.sp.dao.BookLastViewDao;
import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.flip.sp.dao.GetVersionDao;
import com.dorvarix.android.flip.sp.dao.SupplementInfoDao;
import com.dorvarix.android.flip.sp.model.AppContent;
import com.dorvarix.android.flip.sp.model.BookInfoItem;
import com.dorvarix.android.flip.sp.model.BookLastView;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.flip.sp.model.GroupItem;
import com.dorvarix.android.flip.sp.model.SetItem;
import com.dorvarix.android.flip.sp.model.SetsItem;
import com.dorvarix.android.flip.sp.model.SocialItem;
import com.dorvarix.android.flip.sp.model.SupplementInfoItem;
import com.dorvarix.android.flip.sp.model.WeatherItem;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.flip.util.AdUtil;
import com.dorvarix.android.flip.util.DateUtils;
import com.dorvarix.android.flip.util.GcmUtil;
import com.dorvarix.android.flip.util.BigImageLoaderUtils;
import com.dorvarix.android.flip.util.ImageUtility;
import com.dorvarix.android.flip.util.NetworkStateUtils;
import com.dorvarix.android.flip.util.StringUtils;
import com.dorvarix.android.flip.widget.PopupBanner;
import com.dorvarix.android.skypost.R;
import com.dorvarix.flip.gallery.widget.GetImageFile;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on members it does not declare, such as appState, posterBannerStart, UpdateAsyncTask and
 * the home-button receiver methods. Because MainActivity is top-level, these must come from the
 * sliding-menu base class hierarchy.
 */
public class MainActivity extends BaseSlidingMenuFragmentActivity {
    private final static String TAG = MainActivity.class.getSimpleName();

    private RelativeLayout main_layout;
    private WebView mWebView;
    NotificationManager notificationManager;
    private ImageView headerRefreshButton;
    private ImageView coverImage;
    private LinearLayout supplement;
    private ImageView footBookmarks, footRecycle, footRecycleA;
    private ImageView footInternet, footFacebook;
    private ImageView weatherIcon;
    private TextView temperature, humidity;
    private TextView week, year, date, YMD, bookSize, pages, downloadText;
    private LinearLayout downloadLayout, pauseLayout, continueLayout, readLayout;
    private LinearLayout deleteLayout;
    private RelativeLayout noNetwork;
    private BookInfoItem bookInfoItem;
    /**
     * Index 0 is the cover book with the large controls, and the rest are handed to
     * BookshelfAdapter. For shelf book i, cancelDelete and the recycle handler read its view
     * holder from the bookshelf tag R.id.tag_id + i. When content arrives, updateWithConnection
     * replaces the whole list.
     */
    private List<BookInfoItem> bookInfoLists = new ArrayList<BookInfoItem>();
    private ProgressBar downloadProgress;
    private BookshelfAdapter bookshelfAdapter;
    private FlexboxLayout bookshelf;
    /**
     * Page count of the cover book, computed as end - start + 1 because both ends are included:
     * start 1 and end 40 give 40. The large-folder file count is compared with this to tell a
     * complete book from a partial one.
     */
    private int totalPages;
    private Ad adOpening, adBookself, adHomeFloating;

    /**
     * Large-page services keyed by the third string passed to AsyncDownloadTask.execute. The map
     * is synchronized because doInBackground writes to it on a worker thread while the click
     * handlers read it on the UI thread.
     */
    private Map<String, ImageDownloadService> largeImageDownloadServices = Collections.synchronizedMap(new HashMap<String, ImageDownloadService>());
    /**
     * Small-page counterpart of the map above, filled and emptied together with it under the same
     * key.
     */
    private Map<String, ImageDownloadService> smallImageDownloadServices = Collections.synchronizedMap(new HashMap<String, ImageDownloadService>());
    private String rootpath;
    /**
     * Folder holding the cover book's large pages, built as <root>/<setsId>/<date>/<code>/large.
     * The cover, continue and read handlers use it, and it is passed to the gallery.
     */
    private String largepath;
    /**
     * Set when a first run finds no network. While it is true, setData empties the shelf and
     * returns before any other view work; a connected updateWithConnection clears it.
     */
    private boolean isFirstConnectedFailure = false;
    private Handler mHandler = new Handler();
    private AppContent appContent;
    private SocialItem socialItem;
    /**
     * Delete-mode flag, static so it belongs to the class and not to one screen instance. The
     * recycle button sets it and cancelDelete clears it. While it is true, taps on the cover or
     * Download only show a toast.
     */
    public static boolean isDelete;
    public static String key;
    private PopupBanner homeBottomBanner, tableSplashBanner;
    /**
     * True only when the server sent a second set holding at least one item; setData shows the
     * supplement entry just in that case.
     */
    private boolean isShowSupp = false;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * List obtained from SpApp in onCreate; each AsyncDownloadTask adds the notification id it
     * will use.
     */
    private List<Integer> notificationIds;


    @Override
    public void setContentView() {
        super.setContentView(R.layout.activity_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        notificationManager.cancel(2);
        main_layout = (RelativeLayout) findViewById(R.id.main_page_root_view);

        SpApp appState = (SpApp) getApplicationContext();
        appState.setFromGallery(false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        notificationIds = appState.getNotificationIds();

        // Paired with unregisterHomeButtonReceiver in onPause.
        registerHomeButtonReceiver();
        coverImage = (ImageView) findViewById(R.id.cover_image);
        bookshelf = (FlexboxLayout) findViewById(R.id.bookshelf);
        weatherIcon = (ImageView) findViewById(R.id.weather_icon);
        temperature = (TextView) findViewById(R.id.temperature);
        humidity = (TextView) findViewById(R.id.humidity);
        week = (TextView) findViewById(R.id.week);
        year = (TextView) findViewById(R.id.year);
        date = (TextView) findViewById(R.id.date);
        YMD = (TextView) findViewById(R.id.YMD);
        pages = (TextView) findViewById(R.id.pages);
        bookSize = (TextView) findViewById(R.id.booksize);
        mWebView = (WebView) findViewById(R.id.description_webView);
        supplement = (LinearLayout) findViewById(R.id.supplement);
        supplement.setOnClickListener(new SupplementOnClickListener());

        downloadLayout = (LinearLayout) findViewById(R.id.download_);
        pauseLayout = (LinearLayout) findViewById(R.id.pasue_);
        continueLayout = (LinearLayout) findViewById(R.id.continue_);
        readLayout = (LinearLayout) findViewById(R.id.read_);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_);
        downloadProgress = (ProgressBar) findViewById(R.id.down_progress);
        downloadText = (TextView) findViewById(R.id.down_text);
        headerRefreshButton = (ImageView) findViewById(R.id.header_refresh_button);
        headerRefreshButton.setOnClickListener(new Refresh());
        noNetwork = (RelativeLayout) findViewById(R.id.no_nework);

        footBookmarks = (ImageView) findViewById(R.id.foot_bookmarks);
        footRecycle = (ImageView) findViewById(R.id.foot_recycle);
        footRecycleA = (ImageView) findViewById(R.id.foot_recycle_a);
        footBookmarks.setOnClickListener(new FootBookmarksOnClickListener());
        footRecycle.setOnClickListener(new FootRecycleOnClickListener());
        footRecycleA.setOnClickListener(new FootRecyclesAOnClickListener());
        footInternet = (ImageView) findViewById(R.id.foot_internet);
        footFacebook = (ImageView) findViewById(R.id.foot_facebook);

        // The first-run flag stays set until a connected updateWithConnection clears it, so these
        // checks repeat on every start that has not yet completed first-run setup.
        if (PreferencesUtils.getInstance(this).getFirstInit()) {
            String model = Build.MODEL;
            // Device models whose name starts with "SM" get a warning dialog whose OK button only
            // closes it.
            if (model.startsWith("SM")) {
                Log.d(TAG, "device:" + model);
                AlertDialog.Builder samsungDialog = new AlertDialog.Builder(MainActivity.this);
                samsungDialog.setMessage(getResources().getString(R.string.Samsung_warning));
                samsungDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                samsungDialog.create().show();
            }
            // An offline first run has nothing stored to show, so OK on this dialog finishes the
            // activity and skips the update task. Later starts run the update task whether or not
            // there is a network.
            if (!NetworkStateUtils.isInternetConnected(this)) {
                AlertDialog.Builder noNetworkDialog = new AlertDialog.Builder(MainActivity.this);
                noNetworkDialog.setMessage(getResources().getString(R.string.no_network_title));
                noNetworkDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                });
                noNetworkDialog.create().show();
            } else {
                new UpdateAsyncTask().execute();
            }
        } else {
            new UpdateAsyncTask().execute();
        }
    }

    @Override
    public void setData() {
        // The shelf is emptied before anything else, even before the early return below, so after
        // a failed first connection it stays blank.
        if (null != bookshelf) {
            bookshelf.removeAllViews();
        }
        if (isFirstConnectedFailure) {
            return;
        }
        if (null != noNetwork) {
            noNetwork.setVisibility(View.GONE);
        }

        // The ads are only attempted online; showAd reads the Ad fields that updateWithConnection
        // loaded.
        if (NetworkStateUtils.isInternetConnected(this)) {
            showAd();
        }


        if (isShowSupp) {
            supplement.setVisibility(View.VISIBLE);
        } else {
            supplement.setVisibility(View.GONE);
        }

        PreferencesUtils pref = PreferencesUtils.getInstance(this);

        // Stored weather is shown only while online and only when an icon URL was saved earlier.
        if (NetworkStateUtils.isInternetConnected(this)) {
            if (pref.getWeatherIcon() != null) {
                BigImageLoaderUtils.displayImage(this, pref.getWeatherIcon(), weatherIcon);
                temperature.setText(pref.getTemperature());
                humidity.setText(pref.getHumidity());
            }
        }

        // The stored description is HTML and is loaded with a UTF-8 charset, so the non-ASCII text
        // in it renders correctly.
        if (pref.getDescription() != null) {
            mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            mWebView.loadData(pref.getDescription(), "text/html; charset=UTF-8", null);
        }

        // The list is refilled from the database only when it is still empty, for example on a
        // start where no content came from the server.
        if (bookInfoLists.size() == 0) {
            bookInfoLists = BookInfoDao.getInstance(this).getBookInfoModel();
        }
        rootpath = pref.getRootpath();

        // With no books, none of the cover views are filled and none of the cover click handlers
        // are bound.
        if (bookInfoLists.size() != 0) {
            bookshelfAdapter = new BookshelfAdapter(this, bookshelf, bookInfoLists);
            bookshelfAdapter.addItem();
            bookshelfAdapter.getItem();

            // The first book in server order is treated as the cover; every handler below captures
            // this one book.
            bookInfoItem = bookInfoLists.get(0);
            largepath = rootpath + File.separator + bookInfoItem.getSetsId() + File.separator + bookInfoItem.getDate() + File.separator + bookInfoItem.getCode() + File.separator + "large";
            String smallpath = rootpath + File.separator + bookInfoItem.getSetsId() + File.separator + bookInfoItem.getDate() + File.separator + bookInfoItem.getCode() + File.separator + "small";
            final File largeF = new File(largepath);
            final File smallF = new File(smallpath);
            // Each entry in the folder counts as one downloaded page. A folder that does not exist
            // yet counts as 0.
            int largeFiles = 0;
            if (largeF.isDirectory()) {
                String[] largeNames = largeF.list();
                largeFiles = largeNames.length;
            }

            int smallFiles = 0;
            if (smallF.isDirectory()) {
                String[] smallNames = smallF.list();
                smallFiles = smallNames.length;

            }

            // The book date arrives as yyyyMMdd and is shown as dd.MM.yyyy in brackets. If parsing
            // fails, monthList stays null and the label reads "(null)".
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
            String monthList = null;
            try {
                monthList = sdf.format(sdf2.parse(bookInfoItem.getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The weekday, year and day labels use today's date, while only the bracketed label
            // shows the book's date.
            Date currentDate = new Date();
            week.setText(DateUtils.getWeekOfDate(currentDate));
            year.setText(DateUtils.dateToString(currentDate, "yyyy"));
            date.setText(DateUtils.dateToString(currentDate, "dd MMM"));
            YMD.setText("(" + monthList + ")");
            bookSize.setText(bookInfoItem.getSize() + "MB");
            // The cover URL is the set prefix, then the book date, a slash and the cover file
            // name.
            ImageUtility.displayImage(bookInfoItem.getPrefix() + bookInfoItem.getDate() + "/" + bookInfoItem.getCover(), coverImage);
            // start and end are numeric strings; a non-numeric value throws NumberFormatException
            // here.
            final int start = Integer.parseInt(bookInfoItem.getStart());
            final int end = Integer.parseInt(bookInfoItem.getEnd());

            totalPages = (end - start + 1);
            // With 40 pages, 40 large files mean complete and the Read control shows. 12 files is
            // partial: 12 * 100 / 40 = 30%, Continue shows and the state becomes paused. With 0
            // files, or more than 40, neither branch runs and the controls keep their current
            // visibility.
            if (largeFiles == (totalPages)) {
                coverImage.getDrawable().setAlpha(255);
                pauseLayout.setVisibility(View.GONE);
                continueLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                readLayout.setVisibility(View.VISIBLE);
                bookInfoItem.setDownloadstate(Constant.DOWNLOAD_COMPLETE);
            } else if (largeFiles > 0 && largeFiles < (totalPages)) {
                downloadProgress.setVisibility(View.VISIBLE);
                downloadText.setVisibility(View.VISIBLE);
                downloadProgress.getProgressDrawable().setAlpha(153);
                coverImage.getDrawable().setAlpha(127);
                // Integer division rounds down, so 39 of 40 pages show 97%, not 98%.
                downloadText.setText(bookInfoItem.getSize() + "MB" + getResources().getString(R.string.in_download) + ((largeFiles * 100) / totalPages) + "%");
                downloadProgress.setProgress(((largeFiles * 100) / totalPages));
                pauseLayout.setVisibility(View.GONE);
                continueLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                readLayout.setVisibility(View.GONE);
                bookInfoItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);
            }
            // Shows downloaded over total pages, for example 12/40, built from the large-folder
            // count only.
            pages.setText(largeFiles + "/" + (totalPages) + "頁");
            // A cover tap opens the book in the gallery whatever has been downloaded, after
            // pausing any cover download already running.
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDelete) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.remove_delete), Toast.LENGTH_SHORT).show();
                    } else {
                        // The services are looked up by the same key the download handlers use, so
                        // this reaches the cover book's running task when one has stored its
                        // services.
                        ImageDownloadService pauseImageDownloadService = largeImageDownloadServices.get("21312312350");
                        ImageDownloadService pauseSmallImageDownloadService = smallImageDownloadServices.get("21312312350");
                        if (pauseImageDownloadService != null) {
                            pauseImageDownloadService.setPause(true);
                            pauseSmallImageDownloadService.setPause(true);
                        }
                        // Unless the book is already readable, the controls switch to the paused
                        // look so that Continue can resume after the user comes back.
                        if (readLayout.getVisibility() != View.VISIBLE) {
                            coverImage.getDrawable().setAlpha(127);
                            downloadLayout.setVisibility(View.GONE);
                            downloadProgress.setVisibility(View.VISIBLE);
                            downloadText.setVisibility(View.VISIBLE);
                            pauseLayout.setVisibility(View.GONE);
                            continueLayout.setVisibility(View.VISIBLE);
                            bookInfoItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);
                        }
                        toGallery();
                    }
                }

                // The folders are counted again at tap time because a running download may have
                // added files since setData counted them.
                private void toGallery() {
                    int largeFiles = 0;
                    if (largeF.isDirectory()) {
                        String[] largeNames = largeF.list();
                        largeFiles = largeNames.length;
                    }

                    int smallFiles = 0;
                    if (smallF.isDirectory()) {
                        String[] smallNames = smallF.list();
                        smallFiles = smallNames.length;
                    }

                    // Builds the full URL list from start to end for each image size, from the
                    // prefix, date and the book's large or small pattern.
                    ArrayList<String> largeImageDownloads = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getDate(), bookInfoItem.getLarge());
                    ArrayList<String> smallImageDownloads = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getDate(), bookInfoItem.getSmall());

                    Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                    intent.putExtra("className", MainActivity.this.getClass().getSimpleName());
                    intent.putExtra("prefix", bookInfoItem.getPrefix());
                    intent.putExtra("date", bookInfoItem.getDate());
                    intent.putExtra("large", bookInfoItem.getLarge());
                    intent.putExtra("small", bookInfoItem.getSmall());
                    intent.putExtra("totalPages", totalPages);
                    intent.putExtra("largepath", largepath);
                    intent.putExtra("smallpath", smallpath);
                    intent.putExtra("largeDownloadedSize", largeFiles);
                    intent.putExtra("smallDownloadedSize", smallFiles);
                    intent.putStringArrayListExtra("downloadLargeImages", largeImageDownloads);
                    intent.putStringArrayListExtra("downloadSmallImages", smallImageDownloads);
                    intent.putExtra("key", bookInfoItem.getKey());
                    startActivity(intent);
                    // Logs a content_tab analytics event for each gallery opened from the cover.
                    Bundle params = new Bundle();
                    params.putString("screen_name", "hero");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "flip_book");
                    params.putString("title", "晴報Skypost - " + bookInfoItem.getDate());
                    firebaseAnalytics.logEvent("content_tab", params);
                }
            });

            // The click is refused in delete mode and when offline. Otherwise the download-limit
            // preference decides whether mobile data may be used.
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDelete) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.remove_delete), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!NetworkStateUtils.isInternetConnected(MainActivity.this)) {
                            AlertDialog.Builder noNetworkDialog = new AlertDialog.Builder(MainActivity.this);
                            noNetworkDialog.setMessage(getResources().getString(R.string.no_network_title));
                            noNetworkDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            noNetworkDialog.create().show();
                        } else {
                            // First install stores the Wi-Fi setting string as the limit, so by
                            // default a download starts only on Wi-Fi. Any other stored value lets
                            // it run on mobile data too.
                            String strLimitDownload = PreferencesUtils.getInstance(MainActivity.this).getLimitDownload();
                            if (strLimitDownload.equals(getResources().getString(R.string.setting_wifi))) {
                                if (NetworkStateUtils.isWifiConnected(MainActivity.this)) {
                                    toDownload();
                                } else {
                                    Toast.makeText(MainActivity.this, getResources().getString(R.string.download_tips), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                toDownload();
                            }

                        }
                    }
                }

                // Fetches every page from the first. The controls switch to Pause before the task
                // exists, so the pause handler may run before the services are stored.
                private void toDownload() {
                    appState.trackEvent(getResources().getString(R.string.event_download), getResources().getString(R.string.event_download) + "-" + bookInfoItem.getDate(), getResources().getString(R.string.event_download_download), null);

                    coverImage.getDrawable().setAlpha(127);
                    downloadLayout.setVisibility(View.GONE);
                    pauseLayout.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadText.setVisibility(View.VISIBLE);
                    // 302 marks a running download. Elsewhere, 303 marks paused or partial, 304
                    // marks complete and 301 marks deleted. cancelDelete and the recycle handler
                    // restore controls from these values.
                    bookInfoItem.setDownloadstate(Constant.DOWNLOAD_RUNNING);
                    // The id is the book's yyyyMMdd date with a 0 appended. An eight-digit date
                    // gives a nine-digit id, below Integer.MAX_VALUE (2147483647). The pause and
                    // continue handlers derive it the same way, so they cancel the same
                    // notification.
                    int notificationId = 1564645450;
                    if (bookInfoItem.getDate() != null) {
                        notificationId = Integer.parseInt(bookInfoItem.getDate() + "0");
                    } else {
                        notificationId = Integer.parseInt("1564645450");
                    }

                    ArrayList<String> largeImageDownloads = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getDate(), bookInfoItem.getLarge());
                    ArrayList<String> smallImageDownloads = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getDate(), bookInfoItem.getSmall());
                    // Starts with 0 pages already downloaded. The third argument is the map key
                    // under which the services are stored and later found.
                    new AsyncDownloadTask(notificationId, bookInfoItem, largeImageDownloads, smallImageDownloads, 0, totalPages, R.id.tag_id).execute(largepath, smallpath, "21312312350");
                }
            });

            pauseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing logs an analytics event, removes the download notification and
                    // switches the controls to Continue.
                    appState.trackEvent(getResources().getString(R.string.event_download), getResources().getString(R.string.event_download) + "-" + bookInfoItem.getDate(), getResources().getString(R.string.event_download_pause), null);

                    int notificationId = 1564645450;
                    if (bookInfoItem.getDate() != null) {
                        notificationId = Integer.parseInt(bookInfoItem.getDate() + "0");
                    } else {
                        notificationId = Integer.parseInt("1564645450");
                    }
                    removeNotification(notificationId);

                    ImageDownloadService pauseImageDownloadService = largeImageDownloadServices.get("21312312350");
                    ImageDownloadService pauseSmallImageDownloadService = smallImageDownloadServices.get("21312312350");

                    pauseLayout.setVisibility(View.GONE);
                    continueLayout.setVisibility(View.VISIBLE);
                    bookInfoItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);
                    // A download started just now may not have stored its services yet;
                    // AsyncDownloadTask then pauses them itself when it stores them.
                    if (pauseImageDownloadService != null) {
                        pauseImageDownloadService.setPause(true);
                        pauseSmallImageDownloadService.setPause(true);
                    }
                }
            });

            // Continue is checked against the network and the Wi-Fi limit in the same way as
            // Download.
            continueLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkStateUtils.isInternetConnected(MainActivity.this)) {
                        AlertDialog.Builder noNetworkDialog = new AlertDialog.Builder(MainActivity.this);
                        noNetworkDialog.setMessage(getResources().getString(R.string.no_network_title));
                        noNetworkDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        noNetworkDialog.create().show();
                    } else {
                        String strLimitDownload = PreferencesUtils.getInstance(MainActivity.this).getLimitDownload();
                        if (strLimitDownload.equals(getResources().getString(R.string.setting_wifi))) {
                            if (NetworkStateUtils.isWifiConnected(MainActivity.this)) {
                                toContinue();
                            } else {
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.download_tips), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            toContinue();
                        }
                    }
                }

                // Decides from the files on disk and the stored services whether to start a new
                // task or restart the paused services.
                private void toContinue() {
                    appState.trackEvent(getResources().getString(R.string.event_download), getResources().getString(R.string.event_download) + "-" + bookInfoItem.getDate(), getResources().getString(R.string.event_download_resume), null);

                    ImageDownloadService pauseImageDownloadService = largeImageDownloadServices.get("21312312350");
                    ImageDownloadService pauseSmallImageDownloadService = smallImageDownloadServices.get("21312312350");
                    pauseLayout.setVisibility(View.VISIBLE);
                    continueLayout.setVisibility(View.GONE);
                    bookInfoItem.setDownloadstate(Constant.DOWNLOAD_RUNNING);
                    // Both folders are counted again, because pages may have arrived since setData
                    // ran.
                    int largeFiles = 0;

                    File largeF = new File(largepath);
                    if (largeF.isDirectory()) {
                        String[] largeNames = largeF.list();
                        largeFiles = largeNames.length;
                    }

                    int smallFiles = 0;
                    File smallF = new File(smallpath);
                    if (smallF.isDirectory()) {
                        String[] smallNames = smallF.list();
                        smallFiles = smallNames.length;
                    }


                    // With files already on disk, or no services stored (e.g. after a cover tap on
                    // a book never downloaded), a new task continues from that count. Otherwise
                    // the existing services are told to continue.
                    if (largeFiles > 0 || pauseImageDownloadService == null) {
                        int notificationId = 1564645450;
                        if (bookInfoItem.getDate() != null) {
                            notificationId = Integer.parseInt(bookInfoItem.getDate() + "0");
                        } else {
                            notificationId = Integer.parseInt("1564645450");
                        }

                        List<String> largeImageDownloads = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getDate(), bookInfoItem.getLarge());
                        List<String> smallImageDownloads = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getDate(), bookInfoItem.getSmall());

                        coverImage.getDrawable().setAlpha(127);
                        // Already-downloaded pages are dropped by position. With 12 of 40 large
                        // files, subList(12, 40) keeps the last 28 URLs, and downloadedFrom 12
                        // makes the reported progress count on from 12.
                        largeImageDownloads = largeImageDownloads.subList(largeFiles, totalPages);
                        smallImageDownloads = smallImageDownloads.subList(smallFiles, totalPages);

                        // The new task stores its services under the same key, replacing any
                        // earlier entries for this book.
                        new AsyncDownloadTask(notificationId, bookInfoItem, largeImageDownloads, smallImageDownloads, largeFiles, totalPages, R.id.tag_id).execute(largepath, smallpath, "21312312350");
                    } else {
                        // Nothing is on disk and services exist, so the paused services are
                        // resumed in place.
                        pauseImageDownloadService.setDownloadContinue();
                        pauseSmallImageDownloadService.setDownloadContinue();
                    }
                }
            });

            // Delete asks first. On yes, it removes the book's bookmark and last-view records,
            // cancels any running download and returns the cover to the not-downloaded look.
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getResources().getString(R.string.delete_tips2));
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            appState.trackEvent(getResources().getString(R.string.event_download), getResources().getString(R.string.event_download) + "-" + bookInfoItem.getDate(), getResources().getString(R.string.event_download_delete), null);

                            // Removes at most one bookmark and one last-viewed record for the
                            // book's date, the first that each DAO returns.
                            BookMarksDao bookMarksDao = BookMarksDao.getInstance(MainActivity.this);
                            List<BookMarks> bookMarks = bookMarksDao.getBookMarksByDate(bookInfoItem.getDate());
                            if (bookMarks.size() > 0) {
                                bookMarksDao.deleteBookMarks(bookMarks.get(0));
                            }

                            BookLastViewDao bookLastViewDao = BookLastViewDao.getInstance(MainActivity.this);
                            List<BookLastView> bookLastViews = bookLastViewDao.getBookLastViewByDate(bookInfoItem.getDate());
                            if (bookLastViews.size() > 0) {
                                bookLastViewDao.deleteBookLastView(bookLastViews.get(0));
                            }

                            // Either service may be missing, so each one is checked on its own
                            // before it is cancelled.
                            ImageDownloadService pauseImageDownloadService = largeImageDownloadServices.get("21312312350");
                            ImageDownloadService pauseSmallImageDownloadService = smallImageDownloadServices.get("21312312350");
                            deleteLayout.setVisibility(View.GONE);
                            if (pauseImageDownloadService != null) {
                                pauseImageDownloadService.cancelDownload();
                            }
                            if (pauseSmallImageDownloadService != null) {
                                pauseSmallImageDownloadService.cancelDownload();
                            }
                            bookInfoItem.setDownloadstate(Constant.DOWNLOAD_NOT);
                            downloadLayout.setVisibility(View.VISIBLE);
                            pauseLayout.setVisibility(View.GONE);
                            continueLayout.setVisibility(View.GONE);
                            readLayout.setVisibility(View.GONE);

                            // Only the large-page folder is emptied. The readable and partial
                            // states are decided from its file count, so this resets the book to
                            // zero pages. A folder never created lists as null.
                            File[] listFiles = largeF.listFiles();
                            if (listFiles != null) {
                                for (File files : listFiles) {
                                    files.delete();
                                }
                            }
                            // Resets the page label to zero pages and the cover to full opacity,
                            // which matches the emptied large folder.
                            pages.setText("0/" + totalPages + "頁");
                            downloadProgress.setVisibility(View.GONE);
                            downloadText.setVisibility(View.GONE);
                            coverImage.getDrawable().setAlpha(255);
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });

            // Read passes totalPages for both downloaded counts, because this control is shown
            // only once the large pages are complete.
            readLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appState.trackEvent(getResources().getString(R.string.event_download), getResources().getString(R.string.event_download) + "-" + bookInfoItem.getDate(), getResources().getString(R.string.event_download_view), null);

                    Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                    intent.putExtra("className", MainActivity.this.getClass().getSimpleName());
                    intent.putExtra("prefix", bookInfoItem.getPrefix());
                    intent.putExtra("date", bookInfoItem.getDate());
                    intent.putExtra("large", bookInfoItem.getLarge());
                    intent.putExtra("small", bookInfoItem.getSmall());
                    intent.putExtra("totalPages", totalPages);
                    intent.putExtra("largepath", largepath);
                    intent.putExtra("smallpath", smallpath);
                    intent.putExtra("largeDownloadedSize", totalPages);
                    intent.putExtra("smallDownloadedSize", totalPages);
                    intent.putExtra("key", bookInfoItem.getKey());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Runs the first-install setup once a network is available, then refreshes ads, weather,
     * description, books and supplements from the server. With no network, or no content returned,
     * the stored data is kept.
     */
    @Override
    public void updateWithConnection(boolean isUpdate) {
        PreferencesUtils pref = PreferencesUtils.getInstance(this);
        // On first install, the defaults are written only when online. Offline, the no-network
        // panel is shown instead and its retry button runs the update again.
        if (pref.getFirstInit()) {
            if (NetworkStateUtils.isInternetConnected(this)) {
                // The flag is cleared before setup so that the later, offline-tolerant path runs
                // on future starts.
                pref.setFirstInit(false);
                Log.d(TAG, "第一次安装=====");

                // Defaults: pages are stored in the app-specific external files folder, with
                // full-page view, zoom limit 2 and downloads limited to Wi-Fi.
                pref.setRootpath(getExternalFilesDir(null).toString());
                pref.setPageSize(getResources().getString(R.string.setting_full_page));
                pref.setZoomLimit(getResources().getString(R.string.setting_zoom_2));
                pref.setLimitDownload(getResources().getString(R.string.setting_wifi));
                // A .nomedia file stops the platform's media scanner from indexing the downloaded
                // page images. If it cannot be created, the error is only logged.
                final File nomediaFile = new File(pref.getRootpath(), ".nomedia");
                try {
                    nomediaFile.createNewFile();
                } catch (IOException e) {
                    Log.e(TAG, "create nomedia file error.", e);
                }

                // Registers the device with the server through GetVersionDao. The device id is
                // saved to preferences only when it is not empty, but it is sent either way.
                GetVersionDao getVersionDao = GetVersionDao.getInstance(this);
                String deviceId = GcmUtil.getInstance(MainActivity.this).getDeviceId();
                if (!StringUtils.isEmpty(deviceId)) {
                    pref.setDeviceId(deviceId);
                }
                Log.d(TAG, "deviceId=====" + deviceId);

                String openSystemVersion = "123";
                getVersionDao.pushDevice(openSystemVersion, deviceId, "flip-sp-android");
            } else {
                // The flag makes setData return early. The retry button reruns the update task,
                // which retries this first-install setup.
                isFirstConnectedFailure = true;
                if (noNetwork != null) {
                    noNetwork.setVisibility(View.VISIBLE);
                    Button tryAgain = (Button) findViewById(R.id.network_try_agian);
                    if (tryAgain != null) {
                        tryAgain.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new UpdateAsyncTask().execute();
                            }
                        });
                    }
                }
            }

        } else {
            Log.d(TAG, "不是第一次安装");
        }

        // Each connected update loads the opening, bookshelf and home floating ads from AdDao;
        // showAd reads the opening and floating ones.
        if (NetworkStateUtils.isInternetConnected(this)) {
            isFirstConnectedFailure = false;
            AdDao adDao = AdDao.getInstance(this);
            adOpening = adDao.getAdOpening();
            adBookself = adDao.getAdBookself();
            adHomeFloating = adDao.getAdHomeFloating();

            AppDao appDao = AppDao.getInstance(this);
            BookInfoDao bookInfoDao = BookInfoDao.getInstance(this);
            SupplementInfoDao supplementInfoDao = SupplementInfoDao.getInstance(this);
            appContent = appDao.getInfos();
            // When no content comes back, the earlier preferences, book list and supplement flag
            // are kept unchanged.
            if (null != appContent) {
                if (appContent.getInfoItem().getDescription() != null) {
                    pref.setDescription(appContent.getInfoItem().getDescription());
                }
                WeatherItem weatherItem = appContent.getInfo().getWeather();
                pref.setWeatherIcon(weatherItem.getImageurl());
                pref.setHumidity(weatherItem.getHumidity());
                pref.setTemperature(weatherItem.getTemperature());

                // The first set is the main book set, and each set item becomes one BookInfoItem
                // built from its first group.
                SetsItem bookInfoSetsItem = appContent.getItems().get(0);
                socialItem = appContent.getSocialItem();
                SpApp appState = (SpApp) getApplicationContext();
                appState.setSocialItem(socialItem);
                // The stored book list is cleared and rebuilt, so the database and bookInfoLists
                // hold the same books in server order. Download states on the old items are lost
                // with them.
                bookInfoDao.clearBookInfoModel();
                bookInfoLists = new ArrayList<BookInfoItem>();
                for (int i = 0; i < bookInfoSetsItem.getItems().size(); i++) {
                    SetItem bookInfoSetItem = bookInfoSetsItem.getItems().get(i);
                    GroupItem bookInfoGroupItem = bookInfoSetItem.getItems().get(0);
                    BookInfoItem bookInfoItem = new BookInfoItem();
                    bookInfoItem.setSetsId(bookInfoSetsItem.getId());
                    bookInfoItem.setPrefix(bookInfoSetsItem.getPrefix());
                    bookInfoItem.setYear(bookInfoSetItem.getYear());
                    bookInfoItem.setMonth(bookInfoSetItem.getMonth());
                    bookInfoItem.setDate(bookInfoSetItem.getDate());
                    bookInfoItem.setName(bookInfoSetItem.getName());
                    bookInfoItem.setCode(bookInfoGroupItem.getCode());
                    bookInfoItem.setCover(bookInfoGroupItem.getCover());
                    bookInfoItem.setSize(bookInfoGroupItem.getSize());
                    bookInfoItem.setLarge(bookInfoGroupItem.getImagesItem().getLarge());
                    bookInfoItem.setSmall(bookInfoGroupItem.getImagesItem().getSmall());
                    bookInfoItem.setStart(bookInfoGroupItem.getImagesItem().getStart());
                    bookInfoItem.setEnd(bookInfoGroupItem.getImagesItem().getEnd());
                    bookInfoItem.setExtension(bookInfoGroupItem.getImagesItem().getExtension());
                    bookInfoItem.setLargeWidth(bookInfoGroupItem.getImagesItem().getLargeWidth());
                    bookInfoItem.setLargeHeight(bookInfoGroupItem.getImagesItem().getLargeHeight());
                    bookInfoItem.setSmallWidth(bookInfoGroupItem.getImagesItem().getSmallWidth());
                    bookInfoItem.setSmallHeight(bookInfoGroupItem.getImagesItem().getSmallHeight());
                    bookInfoLists.add(bookInfoItem);
                }
                bookInfoDao.createBookInfoItems(bookInfoLists);

                // A second set, when present, holds the supplements; an empty or missing one hides
                // the supplement entry.
                SetsItem supplementInfoSetsItem = null;
                if (appContent.getItems().size() > 1) {
                    supplementInfoSetsItem = appContent.getItems().get(1);
                }
                if (supplementInfoSetsItem != null && supplementInfoSetsItem.getItems().size() > 0) {
                    isShowSupp = true;
                } else {
                    isShowSupp = false;
                }

                // Stored supplements are cleared even when no supplement set came back, so old
                // entries do not remain.
                supplementInfoDao.clearSupplementInfo();
                if (supplementInfoSetsItem != null) {
                    List<SupplementInfoItem> supplementInfoItems = new ArrayList<SupplementInfoItem>();
                    for (int i = 0; i < supplementInfoSetsItem.getItems().size(); i++) {
                        SetItem supplementInfoSetItem = supplementInfoSetsItem.getItems().get(i);
                        GroupItem supplementInfoGroupItem = supplementInfoSetItem.getItems().get(0);
                        SupplementInfoItem supplementInfoItem = new SupplementInfoItem();
                        supplementInfoItem.setSetsId(supplementInfoSetsItem.getId());
                        supplementInfoItem.setPrefix(supplementInfoSetsItem.getPrefix());
                        supplementInfoItem.setYear(supplementInfoSetItem.getYear());
                        supplementInfoItem.setMonth(supplementInfoSetItem.getMonth());
                        supplementInfoItem.setDate(supplementInfoSetItem.getDate());
                        supplementInfoItem.setName(supplementInfoSetItem.getName());
                        supplementInfoItem.setCode(supplementInfoGroupItem.getCode());
                        supplementInfoItem.setCover(supplementInfoGroupItem.getCover());
                        supplementInfoItem.setSize(supplementInfoGroupItem.getSize());
                        supplementInfoItem.setLarge(supplementInfoGroupItem.getImagesItem().getLarge());
                        supplementInfoItem.setSmall(supplementInfoGroupItem.getImagesItem().getSmall());
                        supplementInfoItem.setStart(supplementInfoGroupItem.getImagesItem().getStart());
                        supplementInfoItem.setEnd(supplementInfoGroupItem.getImagesItem().getEnd());
                        supplementInfoItem.setExtension(supplementInfoGroupItem.getImagesItem().getExtension());
                        supplementInfoItem.setLargeWidth(supplementInfoGroupItem.getImagesItem().getLargeWidth());
                        supplementInfoItem.setLargeHeight(supplementInfoGroupItem.getImagesItem().getLargeHeight());
                        supplementInfoItem.setSmallWidth(supplementInfoGroupItem.getImagesItem().getSmallWidth());
                        supplementInfoItem.setSmallHeight(supplementInfoGroupItem.getImagesItem().getSmallHeight());
                        supplementInfoItems.add(supplementInfoItem);
                    }
                    supplementInfoDao.createSupplementInfoItems(supplementInfoItems);
                }
            }
        }
    }

    /**
     * Shows a custom-layout notification under the given id, with the book code and date in its
     * text. removeNotification with the same id takes it down.
     */
    @SuppressLint("NewApi")
    private void showCustomizeNotification(String code, String date, int flag) {
        // 定义Notification的各种属性
        String message = code + " " + date + getResources().getString(R.string.start_download);

        int icon = R.drawable.download_alt; //通知图标
        // The time shown on the notification is set 10 seconds after now.
        long when = System.currentTimeMillis() + 10000; //通知产生的时间，会在通知信息里显示

        // Uses the older Notification constructor and public fields. FLAG_INSISTENT makes the
        // alert sound repeat until the notification is cancelled or opened.
        Notification notification = new Notification(icon, message, when);
        notification.flags = Notification.FLAG_INSISTENT;

        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.notification);
        views.setImageViewResource(com.dorvarix.android.flip.R.id.image, R.drawable.download_alt);
        views.setTextViewText(com.dorvarix.android.flip.R.id.text, code + " " + date + getResources().getString(R.string.is_downloading));
        notification.contentView = views;

        Intent intent = new Intent("");

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent,
                1048576);

        notification.contentIntent = contentIntent;
        //把Notification传递给NotificationManager
        notificationManager.notify(flag, notification);

    }

    private void removeNotification(int flag) {
        notificationManager.cancel(flag);
    }

    /**
     * One book download. The constructor and onPreExecute run on the UI thread and prepare the bar
     * and the notification. doInBackground creates and starts both services, stores them and
     * returns. Later listener callbacks reach the views through publishProgress and
     * onProgressUpdate.
     */
    private final class AsyncDownloadTask extends AsyncTask<String, Integer, String> {

        int notificationId;
        BookInfoItem bookInfoItem;
        int downLoadFileSize;
        /**
         * Pages already on disk when the task was created. It is added to every reported count, so
         * progress continues from where a partial download stopped.
         */
        int downloadedFrom;
        List<String> largeimages;
        List<String> smallimages;
        int totalPages;
        ImageDownloadService largeImageDownloadService;
        ImageDownloadService smallImageDownloadService;
        /**
         * The map key received in doInBackground, used to remove the services once the book is
         * complete.
         */
        String indexf;
        int tagNum;
        String size;

        /**
         * Records the id in the shared list and keeps its own copies of the book, the URL lists
         * and totalPages, so later changes to the activity fields do not affect this task.
         */
        public AsyncDownloadTask(int notificationId, BookInfoItem bookInfoItem, List<String> largeimages, List<String> smallimages, int downloadedFrom, int totalPages, int tagNum) {
            // The notification id is recorded in the application's shared notificationIds list.
            MainActivity.this.notificationIds.add(Integer.valueOf(notificationId));
            this.notificationId = notificationId;
            this.bookInfoItem = bookInfoItem;
            this.downloadedFrom = downloadedFrom;
            MainActivity.this.downloadProgress.getProgressDrawable().setAlpha(153);
            this.largeimages = largeimages;
            this.smallimages = smallimages;
            this.totalPages = totalPages;
            this.size = bookInfoItem.getSize();
            this.tagNum = tagNum;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPreExecute() {
            downLoadFileSize = 0;
            // The bar's maximum is the page count and its progress is in pages, starting at the
            // pages already downloaded.
            MainActivity.this.downloadProgress.setMax(totalPages);
            MainActivity.this.downloadProgress.setProgress(downloadedFrom);
            Toast.makeText(MainActivity.this, getResources().getString(R.string.start_download), Toast.LENGTH_SHORT).show();
            showCustomizeNotification(bookInfoItem.getCode(), bookInfoItem.getDate(), notificationId);
        }

        @Override
        protected String doInBackground(String... params) {
            String largePath = params[0].trim();
            String smallPath = params[1].trim();
            String index = params[2].trim();
            indexf = index;
            // Only the large service drives progress and completion. A failure reports -1, and
            // addAFile reports a count that onProgressUpdate offsets by downloadedFrom.
            largeImageDownloadService = new ImageDownloadService(largePath, largeimages, new ImageDownloadService.DownloadStateListener() {
                @Override
                public void onFinish() {
                    removeNotification(notificationId);
                    bookInfoItem.setDownloadstate(Constant.DOWNLOAD_COMPLETE);
                }

                @Override
                public void onFailed() {
                    removeNotification(notificationId);
                    publishProgress(-1);
                }

                @Override
                public void onCancel() {
                    removeNotification(notificationId);
                }

                @Override
                public void addAFile(int index) {
                    downLoadFileSize = index;
                    publishProgress(downLoadFileSize);
                }
            });
            // The small service reports only failures; its finish and per-file callbacks do
            // nothing.
            smallImageDownloadService = new ImageDownloadService(smallPath, smallimages, new ImageDownloadService.DownloadStateListener() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onFailed() {
                    publishProgress(-1);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void addAFile(int index) {
                }
            });
            // The small pages are started before the large ones; both services exist before either
            // is stored in the maps.
            smallImageDownloadService.startDownload();
            largeImageDownloadService.startDownload();

            // The services are stored under the key only after both downloads have been started.
            // Handlers that look them up before this point get null, so a pause tapped meanwhile
            // (state 303) is applied here.
            largeImageDownloadServices.put(index, largeImageDownloadService);
            smallImageDownloadServices.put(index, smallImageDownloadService);
            if (bookInfoItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE) {
                largeImageDownloadService.setPause(true);
                smallImageDownloadService.setPause(true);
            }

            // SpApp is given the same map objects, so it sees entries that are added or removed
            // later.
            SpApp appState = (SpApp) getApplicationContext();

            appState.setLargeImageDownloadServices(largeImageDownloadServices);
            appState.setSmallImageDownloadServices(smallImageDownloadServices);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // -1 signals a failure from either service: the controls switch to Continue, the state
            // becomes paused and both services are paused.
            if (values[0] == -1) {
                pauseLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                continueLayout.setVisibility(View.VISIBLE);
                bookInfoItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);
                largeImageDownloadService.setPause(true);
                smallImageDownloadService.setPause(true);
            } else {
                // With downloadedFrom 12, a count of 6 and 40 pages: (6 + 12) * 100 / 40 = 45%.
                // Because of integer division, 100% is reached only when all 40 pages are counted.
                int progress = (((values[0] + downloadedFrom) * 100) / totalPages);
                downloadText.setText(size + "MB" + getResources().getString(R.string.in_download) + progress + "%");
                pages.setText((values[0] + downloadedFrom) + "/" + totalPages + "頁");
                downloadProgress.setProgress(values[0] + downloadedFrom);
                if (progress == 100) {
                    coverImage.getDrawable().setAlpha(255);
                    Toast.makeText(MainActivity.this, "下載完成", Toast.LENGTH_SHORT).show();
                    bookInfoItem.setDownloadstate(Constant.DOWNLOAD_COMPLETE);
                    removeNotification(notificationId);
                    downloadProgress.setVisibility(View.INVISIBLE);
                    downloadText.setVisibility(View.INVISIBLE);
                    pauseLayout.setVisibility(View.GONE);
                    readLayout.setVisibility(View.VISIBLE);
                    // Removing the entries makes a later lookup by this key find no service, so a
                    // Continue tap would start a new task.
                    largeImageDownloadServices.remove(indexf);
                    smallImageDownloadServices.remove(indexf);
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Leaves delete mode before opening the supplement screen without the menu header.
     */
    private class SupplementOnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            cancelDelete();
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, SupplementActivity.class);
            intent.putExtra("menuHeader", false);
            startActivity(intent);
        }
    }

    /**
     * Leaves delete mode and restores each book's action control from its stored state: the cover
     * through the activity's views, the other books through the view holders tagged on the
     * bookshelf. Books with no state match no branch and are left as they are.
     */
    private void cancelDelete() {
        isDelete = false;
        if (null != footRecycle) {
            footRecycle.setVisibility(View.VISIBLE);
            footRecycleA.setVisibility(View.GONE);
        }
        // nothing on the shelf yet, e.g. first start without network
        if (bookInfoLists.isEmpty()) {
            return;
        }
        BookInfoItem bookInfoItem = bookInfoLists.get(0);
        if (bookInfoItem.getDownloadstate() == Constant.DOWNLOAD_RUNNING) {
            pauseLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
        } else if (bookInfoItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE) {
            continueLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
        } else if (bookInfoItem.getDownloadstate() == Constant.DOWNLOAD_COMPLETE) {
            readLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
        } else if (bookInfoItem.getDownloadstate() == Constant.DOWNLOAD_NOT) {
            deleteLayout.setVisibility(View.GONE);
            pauseLayout.setVisibility(View.GONE);
            continueLayout.setVisibility(View.GONE);
            readLayout.setVisibility(View.GONE);
        }

        // Starts at 1 because index 0 is the cover, which is handled above through the activity's
        // own views.
        for (int i = 1; i < bookInfoLists.size(); i++) {
            BookInfoItem shelfItem = bookInfoLists.get(i);
            BookshelfAdapter.ViewHolder holder = (BookshelfAdapter.ViewHolder) bookshelf.getTag(R.id.tag_id + i);
            if (shelfItem.getDownloadstate() == Constant.DOWNLOAD_RUNNING) {
                holder.pauseLayout.setVisibility(View.VISIBLE);
                holder.deleteLayout.setVisibility(View.GONE);
            } else if (shelfItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE) {
                holder.continueLayout.setVisibility(View.VISIBLE);
                holder.deleteLayout.setVisibility(View.GONE);
            } else if (shelfItem.getDownloadstate() == Constant.DOWNLOAD_COMPLETE) {
                holder.readLayout.setVisibility(View.VISIBLE);
                holder.deleteLayout.setVisibility(View.GONE);
            } else if (shelfItem.getDownloadstate() == Constant.DOWNLOAD_NOT) {
                holder.deleteLayout.setVisibility(View.GONE);
                holder.pauseLayout.setVisibility(View.GONE);
                holder.continueLayout.setVisibility(View.GONE);
                holder.readLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The second recycle button ends delete mode and logs an analytics event.
     */
    private class FootRecyclesAOnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            cancelDelete();
            Bundle params = new Bundle();
            params.putString("screen_name", "hero");
            firebaseAnalytics.logEvent("完成刪除", params);
        }
    }

    /**
     * Enters delete mode. A book that is running, paused or complete swaps its action control for
     * Delete; a book never downloaded matches no branch and gets no Delete control.
     */
    private class FootRecycleOnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            isDelete = true;
            Toast.makeText(MainActivity.this, getResources().getString(R.string.delete_tips), Toast.LENGTH_LONG).show();
            footRecycle.setVisibility(View.GONE);
            footRecycleA.setVisibility(View.VISIBLE);
            // An empty shelf (e.g. first start without network) has no cover book: a new item's
            // state matches none of the branches below.
            BookInfoItem bookInfoItem = bookInfoLists.isEmpty() ? new BookInfoItem() : bookInfoLists.get(0);
            if (bookInfoItem.getDownloadstate() == Constant.DOWNLOAD_RUNNING) {
                pauseLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
            } else if (bookInfoItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE) {
                continueLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
            } else if (bookInfoItem.getDownloadstate() == Constant.DOWNLOAD_COMPLETE) {
                readLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
            }

            // Shelf books get the same swap through the view holders stored under R.id.tag_id + i.
            for (int i = 1; i < bookInfoLists.size(); i++) {
                BookInfoItem shelfItem = bookInfoLists.get(i);
                BookshelfAdapter.ViewHolder holder = (BookshelfAdapter.ViewHolder) bookshelf.getTag(R.id.tag_id + i);
                if (shelfItem.getDownloadstate() == Constant.DOWNLOAD_RUNNING) {
                    holder.pauseLayout.setVisibility(View.GONE);
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                } else if (shelfItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE) {
                    holder.continueLayout.setVisibility(View.GONE);
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                } else if (shelfItem.getDownloadstate() == Constant.DOWNLOAD_COMPLETE) {
                    holder.readLayout.setVisibility(View.GONE);
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                }
            }

            Bundle params = new Bundle();
            params.putString("screen_name", "hero");
            firebaseAnalytics.logEvent("刪除下載內容", params);
        }
    }

    /**
     * Logs an analytics event and opens the bookmarks screen without the menu header.
     */
    private class FootBookmarksOnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle params = new Bundle();
            params.putString("screen_name", "hero");
            firebaseAnalytics.logEvent("我的精選", params);
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, BookMarksActivity.class);
            intent.putExtra("menuHeader", false);
            startActivity(intent);
        }
    }

    /**
     * Refresh shows a dialog when offline. Otherwise it logs two analytics events, empties the
     * shelf and reruns the update task.
     */
    private class Refresh implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!NetworkStateUtils.isInternetConnected(MainActivity.this)) {
                AlertDialog.Builder noNetworkDialog = new AlertDialog.Builder(MainActivity.this);
                noNetworkDialog.setMessage(getResources().getString(R.string.no_network_title));
                noNetworkDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                noNetworkDialog.create().show();
            } else {
                Bundle params = new Bundle();
                params.putString("screen_name", "hero");
                firebaseAnalytics.logEvent("refresh", params);
                Bundle screenViewParams = new Bundle();
                screenViewParams.putString("screen_name", "hero");
                firebaseAnalytics.logEvent("sv", screenViewParams);
                // Turns the opening interstitial back on, so showAd may show it once more after
                // this refresh.
                appState.setInterstitialAdControl(true);
                bookshelf.removeAllViews();
                new UpdateAsyncTask().execute();
            }
        }
    }

    /**
     * Matches the label against the social URLs that updateWithConnection stored, ignoring case;
     * any other label gives an empty string.
     */
    @Override
    protected String getUrl(String url) {
        String share_url = "";
        if (url.equalsIgnoreCase("Facebook")) {
            share_url = socialItem.getFacebookItem().getUrl();
        } else if (url.equalsIgnoreCase("Google Plus")) {
            share_url = socialItem.getGooglePlusItem().getUrl();
        } else if (url.equalsIgnoreCase("Weibo")) {
            share_url = socialItem.getWeiboItem().getUrl();
        } else if (url.equalsIgnoreCase("YouTube")) {
            share_url = socialItem.getYoutubeItem().getUrl();
        }
        return share_url;
    }

    @Override
    protected void onResume() {
        // When the base class has set this flag, the content is reloaded once and the flag is
        // cleared.
        if (posterBannerStart) {
            posterBannerStart = false;
            new UpdateAsyncTask().execute();
        }
        Bundle params = new Bundle();
        params.putString("screen_name", "hero");
        firebaseAnalytics.logEvent("sv", params);

        super.onResume();
    }

    /**
     * Closes any ad dialog that is open. Whether an interstitial ad object exists decides the
     * control flag: one exists turns it off, none turns it on.
     */
    @Override
    protected void onPause() {
        if (AdUtil.adsDialog != null) {
            AdUtil.adsDialog.cancel();
        }
        if (AdUtil.mInterstitialAd != null) {
            Log.d(TAG, "set status false");
            appState.setInterstitialAdControl(false);
        } else {
            Log.d(TAG, "set status true");
            appState.setInterstitialAdControl(true);
        }
        // Leaving the screen always ends delete mode, so the controls come back restored.
        cancelDelete();
        unregisterHomeButtonReceiver();
        super.onPause();
    }

    /**
     * Handles the ads as onPause does, then stops the two popup banners' handlers when they exist.
     */
    @Override
    protected void onDestroy() {
        if (AdUtil.adsDialog != null) {
            AdUtil.adsDialog.cancel();
        }
        if (AdUtil.mInterstitialAd != null) {
            Log.d(TAG, "set status false");
            appState.setInterstitialAdControl(false);
        } else {
            Log.d(TAG, "set status true");
            appState.setInterstitialAdControl(true);
        }

        if (null != homeBottomBanner) {
            homeBottomBanner.dismissAndStopHandler();
        }

        if (null != tableSplashBanner) {
            tableSplashBanner.dismissAndStopHandler();
        }
        super.onDestroy();
    }

    /**
     * The floating ad is shown in the footer when it has a path and its enable value is exactly
     * "true". The opening ad is shown the same way, but only while the control flag is on, and
     * showing it turns the flag off.
     */
    private void showAd() {
        if (adHomeFloating != null) {
            if (adHomeFloating.getAdPath() != null) {
                if ("true".equals(adHomeFloating.getEnable())) {
                    Log.d(TAG, "adHomeFloating:::" + adHomeFloating.toString());
                    LinearLayout adLinearLayout = (LinearLayout) findViewById(R.id.main_footer);
                    // The ad size arrives as a comma-separated string and is split into parts
                    // before it is passed to AdUtil.
                    String[] size = adHomeFloating.getSize().split(",");
                    AdUtil.showBottomAd(this, adLinearLayout, adHomeFloating, size, Boolean.TRUE, appState.getAdCampaigns());
                }
            }
        }

        Log.d(TAG, "status:::" + appState.getInterstitialAdControl());
        if (appState.getInterstitialAdControl()) {
            if (adOpening != null) {
                if (adOpening.getAdPath() != null) {
                    if ("true".equals(adOpening.getEnable())) {

                        AdUtil.showFullscreenAd(this, adOpening.getAdPath());
                        appState.setInterstitialAdControl(false);
                    }
                }
            }
        }
    }

    /**
     * Logs an analytics event when the footer social button is tapped.
     */
    @Override
    public void footerFacebookFirebase() {
        Bundle params = new Bundle();
        params.putString("screen_name", "hero");
        firebaseAnalytics.logEvent("Facebook_bottom", params);
    }

}
