/*
 * Runs MainActivity against the content server and checks the home screen's jobs: first-start
 * settings and device registration, the cover issue and the bookshelf tiles, refresh, downloading
 * with pause and continue under the download-limit setting, delete mode, and the buttons and menu
 * rows that open other screens. Most tests call start, which sets the activity up and polls until
 * the shelf has tiles, meaning the issue list arrived. startWithDownloadedCover first writes empty
 * page files so the cover issue and the first tile count as downloaded. Download tests poll the
 * page folders and the visibility of each control, since downloads run off the main thread. cover
 * and tile give those two issues' page folders under the app's external files dir.
 */
package com.dorvarix.android.flip.sp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarix.android.flip.AppManager;
import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.sp.dao.BookInfoDao;
import com.dorvarix.android.flip.sp.dao.BookLastViewDao;
import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.flip.sp.model.BookLastView;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.skypost.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** The main screen's jobs, against the content server stand-in (stubs/server/issues.txt). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // the stand-in's newest issue is on the cover (28 pages), the shelf's first tile is 20250612 (16 pages)
    private Context app;
    /**
     * The app's external files dir, which first start stores as the root path.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        app = RuntimeEnvironment.getApplication();
        root = app.getExternalFilesDir(null);
        // isDelete is static, so without this reset it keeps its value from test to test in one
        // JVM.
        MainActivity.isDelete = false; // an earlier test's screen was never paused
    }

    @Test
    public void firstStartWithConnectionStoresDefaultsAndShowsTheContent() throws Exception {
        // First start on Wi-Fi clears the first-init flag, stores the root path and the default
        // page size, zoom and download settings, writes .nomedia into the root, and registers the
        // device with the server.
        MainActivity main = start().get();
        PreferencesUtils pref = PreferencesUtils.getInstance(app);
        assertFalse(pref.getFirstInit());
        assertEquals(root.toString(), pref.getRootpath());
        assertEquals(app.getString(R.string.setting_full_page), pref.getPageSize());
        assertEquals(app.getString(R.string.setting_zoom_2), pref.getZoomLimit());
        assertEquals(app.getString(R.string.setting_wifi), pref.getLimitDownload());
        assertTrue(new File(root, ".nomedia").exists());
        assertTrue(TestSupport.serverLog().contains("/pushDevice/\tappId=flip-sp-android\tuserId=123\tdeviceId=" + pref.getDeviceId()));
        // Five issues are stored: the cover shows one and the shelf four tiles.
        assertEquals(5, BookInfoDao.getInstance(app).getBookInfoModel().size());

        // Nothing is downloaded yet, so each counter reads 0 over the issue's page total.
        assertEquals("(13.06.2025)", text(main, R.id.YMD));
        assertEquals("13.2MB", text(main, R.id.booksize));
        assertEquals("0/28頁", text(main, R.id.pages));
        assertEquals(4, shelf(main).getChildCount());
        assertEquals("12.06.25", text(shelf(main).getChildAt(0), R.id.bookinfo_date));
        assertEquals("0/16頁", text(shelf(main).getChildAt(0), R.id.bookinfo_pages));
        assertEquals("27°C", text(main, R.id.temperature));
        assertEquals("78%", text(main, R.id.humidity));
        assertTrue(shadowOf((WebView) main.findViewById(R.id.description_webView)).getLastLoadData().data.contains("Today's paper"));
        assertTrue(visible(main, R.id.supplement));
    }

    @Test
    public void firstStartWithoutConnectionAsksAndTriesAgainOnTheNextStart() throws Exception {
        // No connection on first start: confirming the dialog finishes the screen and keeps
        // first-init set, so the next connected start runs first start again.
        TestSupport.setNetwork(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_network_title), shadowOf(dialog).getMessage().toString());
        click(dialog);
        assertTrue(main.isFinishing());
        assertTrue(PreferencesUtils.getInstance(app).getFirstInit());

        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        main = start().get();
        assertFalse(PreferencesUtils.getInstance(app).getFirstInit());
        assertEquals(4, shelf(main).getChildCount());
    }

    @Test
    public void refreshFetchesAgainWithoutDoubles() throws Exception {
        final MainActivity main = start().get();
        // Refresh clears the shelf at once and then refills it; the stored issues stay at five, so
        // fetching again adds no duplicates.
        main.findViewById(R.id.header_refresh_button).performClick();
        assertEquals(0, shelf(main).getChildCount());
        TestSupport.waitUntil("the refresh", 20000, () -> shelf(main).getChildCount() > 0);
        assertEquals(4, shelf(main).getChildCount());
        assertEquals(5, BookInfoDao.getInstance(app).getBookInfoModel().size());
    }

    @Test
    public void downloadsFromTheCoverAndFromAShelfTile() throws Exception {
        final MainActivity main = start().get();
        final View tile = shelf(main).getChildAt(0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starts the cover download and the tile download together, each posting its own
        // notification.
        main.findViewById(R.id.download_).performClick();
        tile.findViewById(R.id.download_layout).performClick();
        assertNotNull(shadowOf(notifications).getNotification(202506130));
        assertNotNull(shadowOf(notifications).getNotification(202506121));
        assertTrue(visible(main, R.id.pasue_));

        // Collects every counter value seen while polling; more than three distinct values shows
        // the counter rose during the download instead of jumping to the end.
        final Set<String> counts = new HashSet<String>();
        TestSupport.waitUntil("both downloads", 60000, () -> {
            counts.add(text(main, R.id.pages));
            return visible(main, R.id.read_) && visible(tile, R.id.read_layout)
                    && files(cover("small")) == 28 && files(tile("small")) == 16;
        });
        assertTrue("the page count rises: " + counts, counts.size() > 3);
        assertEquals(28, files(cover("large")));
        // The last page file must have content, not only exist.
        assertTrue(new File(cover("large"), "pg028.jpg").length() > 0);
        assertEquals(16, files(tile("large")));
        assertEquals("28/28頁", text(main, R.id.pages));
        assertEquals("16/16頁", text(tile, R.id.bookinfo_pages));
        // Both notifications are gone once the downloads finish.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void wifiOnlyDownloadWithoutWifiShowsTheTipAndDownloadsNothing() throws Exception {
        MainActivity main = start().get();
        // The connection drops to mobile after start, under the default Wi-Fi-only setting.
        TestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        main.findViewById(R.id.download_).performClick();
        assertEquals(app.getString(R.string.download_tips), ShadowToast.getTextOfLatestToast());
        shelf(main).getChildAt(0).findViewById(R.id.download_layout).performClick();
        // Two toasts in all: one for the cover and one for the tile.
        assertEquals(2, ShadowToast.shownToastCount());
        // Half a second in which a download, had one begun, would create the issue folders checked
        // next.
        Thread.sleep(500);
        assertFalse(new File(cover("large")).exists());
        assertFalse(new File(tile("large")).exists());
        assertTrue(visible(main, R.id.download_));
    }

    @Test
    public void pauseStopsTheFilesAndContinueFinishesTheIssue() throws Exception {
        final MainActivity main = start().get();
        main.findViewById(R.id.download_).performClick();
        // Pause comes once at least two large pages are on disk.
        TestSupport.waitUntil("some pages", 20000, () -> files(cover("large")) >= 2);
        main.findViewById(R.id.pasue_).performClick();
        assertTrue(visible(main, R.id.continue_));
        // The first second lets the pause settle; the count must then hold over the next second
        // and stay below 28.
        Thread.sleep(1000);
        int paused = files(cover("large"));
        Thread.sleep(1000);
        assertEquals(paused, files(cover("large")));
        assertTrue(paused < 28);

        // Continue must skip the pages already on disk, shown by page 1 keeping its modification
        // time.
        long first = new File(cover("large"), "pg001.jpg").lastModified();
        main.findViewById(R.id.continue_).performClick();
        TestSupport.waitUntil("the rest", 60000, () -> visible(main, R.id.read_));
        assertEquals(28, files(cover("large")));
        assertEquals("continue fetches only the missing pages", first, new File(cover("large"), "pg001.jpg").lastModified());
        assertEquals("28/28頁", text(main, R.id.pages));
    }

    @Test
    public void pauseTappedBeforeTheDownloadTaskRunsHoldsItAndContinueFinishes() throws Exception {
        final MainActivity main = start().get();
        // The latch blocks a background task, and AsyncTask.execute runs tasks one at a time by
        // default, so a download task queued behind it cannot start before pause is tapped.
        final CountDownLatch busy = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() { // another task still holds the app's task queue
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                }
                return null;
            }
        }.execute();
        try {
            main.findViewById(R.id.download_).performClick();
            main.findViewById(R.id.pasue_).performClick();
        } finally {
            // Releasing the latch in finally keeps the background thread from waiting forever if a
            // click throws.
            busy.countDown();
        }
        assertTrue(visible(main, R.id.continue_));
        // Pause must hold the task once it does run: the count stays fixed and below 28.
        Thread.sleep(1500);
        int paused = files(cover("large"));
        Thread.sleep(1000);
        assertEquals(paused, files(cover("large")));
        assertTrue(paused < 28);

        main.findViewById(R.id.continue_).performClick();
        TestSupport.waitUntil("the rest", 60000, () -> visible(main, R.id.read_) && files(cover("large")) == 28);
    }

    @Test
    public void coverTapWithoutPagesThenDeleteAndContinueFetchTheIssue() throws Exception {
        final MainActivity main = start().get();
        // Tapping the cover with no pages, then entering delete mode, deleting and confirming
        // leaves the download button showing.
        main.findViewById(R.id.cover_image).performClick();
        main.findViewById(R.id.foot_recycle).performClick();
        main.findViewById(R.id.delete_).performClick();
        click((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertTrue(visible(main, R.id.download_));

        // Leaving delete mode, tapping the cover and choosing continue fetches all 28 pages.
        main.findViewById(R.id.foot_recycle_a).performClick();
        main.findViewById(R.id.cover_image).performClick();
        main.findViewById(R.id.continue_).performClick();
        TestSupport.waitUntil("the issue", 60000, () -> visible(main, R.id.read_) && files(cover("large")) == 28);
    }

    @Test
    public void issuesFinishedInDeleteModeDeleteToTheControlsOfOneNeverFetched() throws Exception {
        final MainActivity main = start().get();
        final View tile = shelf(main).getChildAt(0);
        main.findViewById(R.id.download_).performClick();
        tile.findViewById(R.id.download_layout).performClick();
        // Delete mode is entered while both downloads still run.
        main.findViewById(R.id.foot_recycle).performClick();
        TestSupport.waitUntil("both downloads", 60000, () -> visible(main, R.id.read_) && visible(tile, R.id.read_layout)
                && files(cover("small")) == 28 && files(tile("small")) == 16);
        // Deleting both finished issues returns each to the download control alone, with pause,
        // continue, read and delete hidden.
        main.findViewById(R.id.delete_).performClick();
        click((AlertDialog) ShadowAlertDialog.getLatestDialog());
        tile.findViewById(R.id.delete_layout).performClick();
        click((AlertDialog) ShadowAlertDialog.getLatestDialog());

        assertTrue(visible(main, R.id.download_) && visible(tile, R.id.download_layout));
        for (int id : new int[] {R.id.pasue_, R.id.continue_, R.id.read_, R.id.delete_}) {
            assertFalse(visible(main, id));
        }
        for (int id : new int[] {R.id.pasue_layout, R.id.continue_layout, R.id.read_layout, R.id.delete_layout}) {
            assertFalse(visible(tile, id));
        }
    }

    @Test
    public void recycleBeforeAnyIssueArrivedSwitchesTheFooter() throws Exception {
        TestSupport.setNetwork(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cancelling rather than confirming the no-network dialog keeps the screen open, unlike
        // the confirm in the first-start test.
        ShadowAlertDialog.getLatestDialog().cancel();
        // With no issue received, recycle still swaps in the alternate footer button.
        main.findViewById(R.id.foot_recycle).performClick();
        assertTrue(visible(main, R.id.foot_recycle_a));
    }

    @Test
    public void deleteModeAsksThenEmptiesTheIssueAndEndsOnLeaving() throws Exception {
        ActivityController<MainActivity> controller = startWithDownloadedCover();
        MainActivity main = controller.get();
        BookMarks mark = new BookMarks();
        mark.setDate("20250613");
        // A bookmark and a last view for the cover issue, which deleting that issue must remove.
        BookMarksDao.getInstance(app).createBookMarks(mark);
        BookLastView last = new BookLastView();
        last.setDate("20250613");
        BookLastViewDao.getInstance(app).createBookLastView(last);

        View tile = shelf(main).getChildAt(0);
        // Delete mode swaps read for delete on both the cover and the tile.
        main.findViewById(R.id.foot_recycle).performClick();
        assertTrue(visible(main, R.id.delete_));
        assertFalse(visible(main, R.id.read_));
        assertTrue(visible(tile, R.id.delete_layout));
        assertFalse(visible(tile, R.id.read_layout));
        main.findViewById(R.id.delete_).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_tips2), shadowOf(dialog).getTitle().toString());
        // All 28 files are still there while the dialog waits for confirmation.
        assertEquals(28, files(cover("large")));
        click(dialog);

        assertEquals(0, files(cover("large")));
        assertTrue(BookMarksDao.getInstance(app).getBookMarksByDate("20250613").isEmpty());
        assertTrue(BookLastViewDao.getInstance(app).getBookLastViewByDate("20250613").isEmpty());
        assertEquals("0/28頁", text(main, R.id.pages));
        assertTrue(visible(main, R.id.download_));
        assertFalse(visible(main, R.id.delete_));

        // Pausing leaves delete mode: the static flag clears and the tile and footer show their
        // normal controls again.
        main.findViewById(R.id.foot_recycle).performClick();
        assertTrue(MainActivity.isDelete);
        controller.pause();
        assertFalse(MainActivity.isDelete);
        assertTrue(visible(tile, R.id.read_layout));
        assertFalse(visible(tile, R.id.delete_layout));
        assertTrue(visible(main, R.id.foot_recycle));
        assertFalse(visible(main, R.id.foot_recycle_a));
    }

    @Test
    public void readOpensTheReaderWithTheIssue() throws Exception {
        // Empty page files count as downloaded, so read is offered and the intent reports 28 of
        // 28.
        MainActivity main = startWithDownloadedCover().get();
        assertTrue(visible(main, R.id.read_));
        main.findViewById(R.id.read_).performClick();
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("20250613", read.getStringExtra("date"));
        assertEquals(28, read.getIntExtra("totalPages", 0));
        assertEquals(28, read.getIntExtra("largeDownloadedSize", 0));
        assertEquals(cover("large"), read.getStringExtra("largepath"));
        assertEquals("http://content.example/iet-app/sp/", read.getStringExtra("prefix"));

        // The cover tap also opens the reader, whose list of large-page URLs begins at page 1.
        main.findViewById(R.id.cover_image).performClick();
        Intent cover = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals("http://content.example/iet-app/sp/20250613/pg001.jpg",
                cover.getStringArrayListExtra("downloadLargeImages").get(0));
    }

    @Test
    public void menuAndHeaderOpenTheirScreensAndBackExitsEveryScreen() throws Exception {
        MainActivity main = start().get();
        // The sliding menu wraps the content view as its first child.
        SlidingMenu menu = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        main.findViewById(R.id.header_menu).performClick();
        assertTrue(menu.isMenuShowing());
        // The menu key closes the open menu.
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertFalse(menu.isMenuShowing());

        // Rows 0 to 2 open these screens, each told not to show the menu header; row 4 opens a web
        // link.
        Class<?>[] screens = {EmailActivity.class, BookMarksActivity.class, FacebookSettingActivity.class};
        for (int row = 0; row < screens.length; row++) {
            main.findViewById(R.id.header_menu).performClick();
            clickMenuRow(main, row);
            assertFalse(menu.isMenuShowing());
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[row].getName(), opened.getComponent().getClassName());
            assertFalse(opened.getBooleanExtra("menuHeader", true));
        }
        main.findViewById(R.id.header_menu).performClick();
        clickMenuRow(main, 4);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://site.example/social/facebook", link.getDataString());

        main.findViewById(R.id.header_right_button).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second screen on the app's activity stack, which confirming exit must also finish.
        Activity other = Robolectric.buildActivity(BookMarksActivity.class, new Intent(app, BookMarksActivity.class)
                .putExtra("menuHeader", false)).setup().get();
        // The first back press leaves the menu closed; the second asks to confirm exit.
        main.onBackPressed();
        assertFalse(menu.isMenuShowing());
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_confirm_exist), shadowOf(dialog).getTitle().toString());
        click(dialog);
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
        assertTrue(AppManager.getActivityStack().isEmpty());
    }

    @Test
    public void footerOpensBookmarksAndSupplements() throws Exception {
        MainActivity main = start().get();
        main.findViewById(R.id.foot_bookmarks).performClick();
        assertEquals(BookMarksActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.supplement).performClick();
        Intent supplements = shadowOf(main).getNextStartedActivity();
        assertEquals(SupplementActivity.class.getName(), supplements.getComponent().getClassName());
    }

    private ActivityController<MainActivity> start() throws Exception {
        // setup runs the lifecycle up to visible; a tile on the shelf means the issue list has
        // arrived, and up to 20 s is allowed for that.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        TestSupport.waitUntil("the update", 20000, () -> shelf(main).getChildCount() > 0);
        return controller;
    }

    // the cover issue's and the first tile's pages stored by an earlier download
    private ActivityController<MainActivity> startWithDownloadedCover() throws Exception {
        store(cover("large"), 28);
        store(tile("large"), 16);
        return start();
    }

    private static void store(String dir, int pages) throws Exception {
        // Creates empty files zero-padded to three digits, so 28 gives pg001.jpg to pg028.jpg.
        new File(dir).mkdirs();
        for (int page = 1; page <= pages; page++) {
            new File(dir, String.format("pg%03d.jpg", page)).createNewFile();
        }
    }

    private static void click(AlertDialog dialog) {
        // Presses the positive button, then idles so work posted by its listener runs before the
        // next assertion.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickMenuRow(MainActivity main, int row) {
        // Builds the row's view from the adapter and clicks it with position and id both equal to
        // row.
        ListView list = (ListView) main.findViewById(R.id.left_drawer_child);
        View view = list.getAdapter().getView(row, null, list);
        list.performItemClick(view, row, row);
    }

    private String cover(String size) {
        return root + "/SP/20250613/A/" + size;
    }

    private String tile(String size) {
        return root + "/SP/20250612/A/" + size;
    }

    private static int files(String dir) {
        // File.list gives null for a missing folder, which counts as 0.
        String[] names = new File(dir).list();
        return names == null ? 0 : names.length;
    }

    private static ViewGroup shelf(Activity main) {
        return (ViewGroup) main.findViewById(R.id.bookshelf);
    }

    // a view of the screen (an Activity) or of a shelf tile (a View)
    private static View find(Object in, int id) {
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    }

    private static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    private static boolean visible(Object in, int id) {
        return find(in, id).getVisibility() == View.VISIBLE;
    }
}
