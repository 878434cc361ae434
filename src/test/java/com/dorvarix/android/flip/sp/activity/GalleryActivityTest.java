/*
 * Opens GalleryActivity, the issue reader, with the intent the bookshelf sends, and checks what it
 * shows and stores: the date and page counter, thumbnails and swipes that move the page, single
 * upright pages versus sideways spreads, zoom, downloading of missing pages under each network
 * setting, bookmarks, cropping to share, and the content ad. Each test first lays a chosen number
 * of page files through GallerySupport.copy, because the intent counts the files on disk when it
 * is built, then opens the reader with open. open idles the main looper so the first page is laid
 * out. The helpers below find the page gallery, its selected MyImageView and the text fields, and
 * chooseThumbnail turns pages through the thumbnail strip.
 */
package com.dorvarix.android.flip.sp.activity;

import static com.dorvarix.android.flip.sp.activity.GallerySupport.DATE;
import static com.dorvarix.android.flip.sp.activity.GallerySupport.PAGES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.dao.AppDao;
import com.dorvarix.android.flip.sp.dao.BookLastViewDao;
import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.flip.sp.model.BookLastView;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.flip.util.AdUtil;
import com.dorvarix.android.skypost.R;
import com.dorvarix.flip.gallery.adapter.LandscapeGalleryAdapter;
import com.dorvarix.flip.gallery.widget.MyGallery;
import com.dorvarix.flip.gallery.widget.MyImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** The reader, opened with its callers' extras on the 20-page issue of 9 Jun 2025 from the content stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class GalleryActivityTest {
    /**
     * Held as SpApp because the crop test sets the social item on it.
     */
    private SpApp app;

    @Before
    public void setUp() throws Exception {
        // Each test starts from reset singletons and a Wi-Fi connection; prepare then writes the
        // default settings and fills the page cache.
        TestSupport.resetSingletons();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        app = (SpApp) RuntimeEnvironment.getApplication();
        GallerySupport.prepare(app);
        // auto-rotate on, so the reader follows the device
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
    }

    @Test
    public void opensAtTheStoredPageWithDateWeekAndCounterAndStoresTheLastPage() throws Exception {
        // All large and small pages are on disk, so nothing is downloaded.
        GallerySupport.copy(PAGES, PAGES);
        BookLastView stored = new BookLastView();
        stored.setDate(DATE);
        // The position is zero-based: a stored 4 opens on page 5, so the counter reads 5/20.
        stored.setLastViewPosition(4);
        BookLastViewDao.getInstance(app).createBookLastView(stored);

        ActivityController<GalleryActivity> controller = open(GallerySupport.shelfIntent(app));
        GalleryActivity reader = controller.get();
        assertEquals("09.06.2025", text(reader, R.id.gallery_date));
        assertEquals("周一", text(reader, R.id.gallery_week));
        assertEquals("5/20頁", text(reader, R.id.gallery_pages));
        // A width of 1000 means the page file itself was decoded.
        assertEquals("the page file, not ic_stub", 1000, page(reader).getImageWidth());

        // Index 11 is the page on screen at destroy, so the stored last view moves from 4 to 11.
        chooseThumbnail(reader, 11);
        controller.pause().stop().destroy();
        assertEquals(11, BookLastViewDao.getInstance(app).getBookLastViewByDate(DATE).get(0).getLastViewPosition());
    }

    @Test
    public void theHeaderTitleStaysClearOfTheBackAndRefreshButtons() throws Exception {
        GallerySupport.copy(PAGES, PAGES);
        GalleryActivity reader = open(GallerySupport.shelfIntent(app)).get();
        // Each title field's on-screen rectangle is checked against each header button; any
        // overlap fails.
        for (int title : new int[] {R.id.gallery_date, R.id.gallery_week, R.id.gallery_pages}) {
            for (int button : new int[] {R.id.header_back, R.id.header_refresh_button}) {
                assertFalse(Rect.intersects(bounds(reader, title), bounds(reader, button)));
            }
        }
    }

    @Test
    public void thumbnailsMovePageAndCounterOneUprightTwoSidewaysFitByPageSize() throws Exception {
        GallerySupport.copy(PAGES, PAGES);
        // Page-wide fit is set before opening: upright pages still fit whole, while sideways
        // spreads fill the width.
        PreferencesUtils.getInstance(app).setPageSize(app.getString(R.string.setting_page_wide));
        ActivityController<GalleryActivity> controller = open(GallerySupport.shelfIntent(app));
        GalleryActivity reader = controller.get();
        assertEquals("1/20頁", text(reader, R.id.gallery_pages));
        // Opens the thumbnail strip that chooseThumbnail clicks.
        reader.findViewById(R.id.foot_thumb).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.gallery_thumb).getVisibility());

        // Index 6 is page 7, so the footer counter reads 7/20.
        chooseThumbnail(reader, 6);
        assertEquals("7/20頁", text(reader, R.id.foot_page));
        assertEquals(6, gallery(reader).getSelectedItemPosition());
        MyImageView upright = page(reader);
        // A whole page fits when its scaled height is at most the view height, with one pixel
        // allowed for rounding.
        assertTrue("a whole page upright", upright.getScale() * upright.getImageHeight() <= upright.getHeight() + 1);
        // The last index shows 20/20 and the reader's last-page toast.
        chooseThumbnail(reader, PAGES - 1);
        assertEquals("20/20頁", text(reader, R.id.gallery_pages));
        assertEquals("最後一頁", ShadowToast.getTextOfLatestToast());

        // Rotating keeps the page: page 20 falls in spread 10, the page number halved.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();
        assertTrue(gallery(reader).getAdapter() instanceof LandscapeGalleryAdapter);
        assertEquals(10, gallery(reader).getSelectedItemPosition());
        // Index 6 is page 7, which shares spread 3 with page 6, and the counter names the spread's
        // first page, 6/20.
        chooseThumbnail(reader, 6);
        assertEquals(3, gallery(reader).getSelectedItemPosition());
        assertEquals("6/20頁", text(reader, R.id.gallery_pages));
        MyImageView spread = page(reader);
        assertEquals("two half-size pages side by side", 1000, spread.getImageWidth());
        // Page-wide fit makes the scaled width equal the view width within a pixel, so the
        // spread's scaled height overflows the view.
        assertEquals("page wide", spread.getWidth(), spread.getScale() * spread.getImageWidth(), 1);
        assertTrue(spread.getScale() * spread.getImageHeight() > spread.getHeight());
        // Index 0 goes back to the first spread and 1/20.
        chooseThumbnail(reader, 0);
        assertEquals("1/20頁", text(reader, R.id.gallery_pages));
    }

    @Test
    public void missingPagesAreDownloadedAndAppearAndRefreshFetchesAgain() throws Exception {
        // Only pages 1 to 5 of each size exist, so the intent's downloaded counts are 5 and the
        // reader must fetch pages 6 to 20.
        GallerySupport.copy(5, 5);
        GalleryActivity reader = open(GallerySupport.shelfIntent(app)).get();
        // Up to a minute for every large and small file to exist with content.
        TestSupport.waitUntil("the missing pages", 60000, GallerySupport::complete);
        // Index 15 is page 16, whose file is deleted next.
        chooseThumbnail(reader, 15);
        assertEquals(1000, page(reader).getImageWidth());

        File shown = GallerySupport.large(16);
        assertTrue(shown.delete());
        // Refresh must fetch the deleted page again and redraw it without leaving position 15.
        reader.findViewById(R.id.header_refresh_button).performClick();
        TestSupport.waitUntil("the page again", 30000, () -> shown.length() > 0 && page(reader).getImageWidth() == 1000);
        assertEquals(15, gallery(reader).getSelectedItemPosition());
    }

    @Test
    public void missingPagesWaitForWifiOrNetworkAndTheFirstComesFirst() throws Exception {
        // With only 5 pages present and the default Wi-Fi-only setting, a mobile connection makes
        // the reader finish with the download tip.
        GallerySupport.copy(5, 5);
        TestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertTrue(open(GallerySupport.shelfIntent(app)).get().isFinishing());
        assertEquals(app.getString(R.string.download_tips), ShadowToast.getTextOfLatestToast());

        // With no connection at all the reader asks, and confirming closes it.
        TestSupport.setNetwork(null);
        GalleryActivity offline = open(GallerySupport.shelfIntent(app)).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_network_title), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(offline.isFinishing());

        // No pages at all, on mobile with the Wi-Fi-or-mobile setting: downloading goes ahead and
        // the first page appears before the rest are complete.
        GallerySupport.copy(0, 0);
        TestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        PreferencesUtils.getInstance(app).setLimitDownload(app.getString(R.string.setting_wifi_3g));
        GalleryActivity reader = open(GallerySupport.shelfIntent(app)).get();
        TestSupport.waitUntil("the first page", 30000, () -> gallery(reader).getAdapter() != null);
        assertEquals(1000, page(reader).getImageWidth());
        TestSupport.waitUntil("the other pages", 60000, GallerySupport::complete);
    }

    @Test
    public void doubleTapZoomsToTheLimitAndBackAndPinchStaysWithinIt() throws Exception {
        GallerySupport.copy(PAGES, PAGES);
        // Zoom limit 3 sets the ceiling for both double-tap and pinch at a scale of 3.
        PreferencesUtils.getInstance(app).setZoomLimit(app.getString(R.string.setting_zoom_3));
        GalleryActivity reader = open(GallerySupport.shelfIntent(app)).get();
        MyGallery gallery = gallery(reader);
        MyImageView page = page(reader);
        // The fit scale from page and view sizes is the floor that double-tap and pinch return to.
        float fit = page.getScaleRate();
        assertEquals(fit, page.getScale(), 0.001);

        GallerySupport.doubleTap(gallery);
        assertEquals(3f, page.getScale(), 0.001);
        GallerySupport.doubleTap(gallery);
        assertEquals(fit, page.getScale(), 0.001);
        // Spreading the fingers from 20 to 600 pixels apart would overshoot, so the scale must
        // clamp at 3; pinching back from 600 to 20 must stop at the fit scale, not below it.
        GallerySupport.pinch(gallery, 20, 600);
        assertEquals(3f, page.getScale(), 0.001);
        GallerySupport.pinch(gallery, 600, 20);
        assertEquals(fit, page.getScale(), 0.001);
    }

    @Test
    public void bookmarksOnceAndTheEditorReturnsToTheChosenPageSideways() throws Exception {
        GallerySupport.copy(PAGES, PAGES);
        GalleryActivity reader = open(GallerySupport.shelfIntent(app)).get();
        // Index 8 is page 9, so the mark stores position 8 and the thumbnail file tn_009.jpg.
        chooseThumbnail(reader, 8);
        reader.findViewById(R.id.foot_addmarks).performClick();
        assertEquals(app.getString(R.string.save_bookmark), ShadowToast.getTextOfLatestToast());
        // A second add on the same page gets the existing-bookmark toast and leaves one mark.
        reader.findViewById(R.id.foot_addmarks).performClick();
        assertEquals(app.getString(R.string.bookmark_existing), ShadowToast.getTextOfLatestToast());
        assertEquals(1, BookMarksDao.getInstance(app).getBookMarks().size());
        BookMarks mark = BookMarksDao.getInstance(app).getBookMarks().get(0);
        assertEquals(DATE, mark.getDate());
        assertEquals(8, mark.getMarksPosition());
        assertEquals(GallerySupport.small(9).getPath(), mark.getImageTNPath());

        // Moving to another page first shows that the editor's choice, not the current page,
        // decides where reading resumes.
        chooseThumbnail(reader, 2);
        reader.findViewById(R.id.foot_bookmarks).performClick();
        // The editor is built from the reader's own request, so its result can be fed back through
        // receiveResult.
        Intent toEditor = shadowOf(reader).getNextStartedActivityForResult().intent;
        EditBookMarksActivity editor = Robolectric.buildActivity(EditBookMarksActivity.class, toEditor).setup().get();
        ((ListView) editor.findViewById(R.id.edit_bookmarks_list)).getChildAt(0).findViewById(R.id.marks_imageview).performClick();
        shadowOf(reader).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Choosing a mark finishes this reader and starts a new one at the marked page.
        assertTrue(reader.isFinishing());

        // Sideways, position 8 (page 9) falls in spread 4 with page 8, and the counter reads 8/20.
        RuntimeEnvironment.setQualifiers("+land");
        GalleryActivity again = open(shadowOf(reader).getNextStartedActivity()).get();
        assertEquals("the spread of pages 8 and 9", 4, gallery(again).getSelectedItemPosition());
        assertEquals("8/20頁", text(again, R.id.gallery_pages));
    }

    @Test
    public void afterSwipingBackTheBookmarkAndTheStoredPageAreThePageShown() throws Exception {
        GallerySupport.copy(PAGES, PAGES);
        ActivityController<GalleryActivity> controller = open(GallerySupport.shelfIntent(app));
        GalleryActivity reader = controller.get();
        // Three forward swipes go from page 1 to page 4.
        for (int page = 1; page < 4; page++) {
            GallerySupport.swipe(gallery(reader), true);
        }
        // back to page 3, whose view the gallery kept
        GallerySupport.swipe(gallery(reader), false);
        assertEquals("3/20頁", text(reader, R.id.gallery_pages));
        reader.findViewById(R.id.foot_addmarks).performClick();
        // Position 2 is page 3, the page on screen after the back swipe, for the bookmark and for
        // the last view stored at destroy.
        assertEquals(2, BookMarksDao.getInstance(app).getBookMarks().get(0).getMarksPosition());
        controller.pause().stop().destroy();
        assertEquals(2, BookLastViewDao.getInstance(app).getBookLastViewByDate(DATE).get(0).getLastViewPosition());
    }

    @Test
    public void cropsThePageAsksToShareAndFacebookSignInIsNotAvailable() throws Exception {
        GallerySupport.copy(PAGES, PAGES);
        app.setSocialItem(AppDao.getInstance(app).getInfos().getSocialItem());
        GalleryActivity reader = open(GallerySupport.shelfIntent(app)).get();
        // Index 3 is page 4, whose large file pg004.jpg the crop intent reaches through the file
        // provider.
        chooseThumbnail(reader, 3);
        reader.findViewById(R.id.foot_share).performClick();
        Intent crop = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://com.dorvarix.android.skypost.fileprovider/books/SP/20250609/A/large/pg004.jpg",
                crop.getData().toString());
        // The output URI's path is taken relative to external storage, where the test writes the
        // cropped result itself.
        Uri output = crop.getParcelableExtra("output");
        // the crop app writes its result through the clip/ URI
        Files.copy(GallerySupport.large(4).toPath(), new File(Environment.getExternalStorageDirectory(), output.getPath()).toPath());

        // RESULT_OK with an intent leads to the ask-to-share dialog; confirming starts sign-in,
        // which is expected to log an error containing "not available".
        shadowOf(reader).receiveResult(crop, Activity.RESULT_OK, new Intent());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.share_to_facebook), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("facebook login error") && log.msg.contains("not available")));

        // a crop app that only writes the output file may return no intent
        reader.findViewById(R.id.foot_share).performClick();
        crop = shadowOf(reader).getNextStartedActivityForResult().intent;
        output = crop.getParcelableExtra("output");
        Files.copy(GallerySupport.large(4).toPath(), new File(Environment.getExternalStorageDirectory(), output.getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // A null result intent must still reach a new share dialog, shown by it differing from the
        // first one.
        shadowOf(reader).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != ask);

        // With page 4's large file deleted, share shows a toast instead of starting a crop.
        assertTrue(GallerySupport.large(4).delete());
        reader.findViewById(R.id.foot_share).performClick();
        assertEquals("縮列圖不能剪切分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapShowsAndHidesHeaderAndFooterAndBackCloses() throws Exception {
        GallerySupport.copy(PAGES, PAGES);
        GalleryActivity reader = open(GallerySupport.shelfIntent(app)).get();
        // One tap hides header and footer, and a second tap shows them again.
        GallerySupport.tap(gallery(reader));
        assertEquals(View.GONE, reader.findViewById(R.id.gallery_header).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.gallery_footer).getVisibility());
        GallerySupport.tap(gallery(reader));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.gallery_header).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.gallery_footer).getVisibility());

        reader.findViewById(R.id.header_back).performClick();
        assertTrue(reader.isFinishing());
        // A fresh reader checks the back key path as well as the header button.
        GalleryActivity other = open(GallerySupport.shelfIntent(app)).get();
        other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
    }

    @Test
    public void theContentSplashAdIsAskedForLoadsNothingAndReadingGoesOn() throws Exception {
        GallerySupport.copy(PAGES, PAGES);
        // adsDialog is static, so it is cleared to tell this test's dialog from an earlier one.
        AdUtil.adsDialog = null;
        GalleryActivity reader = open(GallerySupport.shelfIntent(app)).get();
        // Three page changes are expected to bring up the content splash ad.
        chooseThumbnail(reader, 1);
        chooseThumbnail(reader, 2);
        chooseThumbnail(reader, 3);
        TestSupport.waitUntil("the content splash ad", 30000, () -> AdUtil.adsDialog != null && AdUtil.adsDialog.isShowing());
        // Six seconds on the main looper must let the ad dialog close by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(AdUtil.adsDialog.isShowing());
        // The thumbnail strip keeps its two children, so no ad view was added to it.
        assertEquals("the thumbnail ad is off on the stand-in", 2, ((ViewGroup) reader.findViewById(R.id.gallery_thumb)).getChildCount());
        // Reading goes on: index 4 gives 5/20 and the reader stays open.
        chooseThumbnail(reader, 4);
        assertEquals("5/20頁", text(reader, R.id.gallery_pages));
        assertFalse(reader.isFinishing());
    }

    /**
     * setup runs create, start and resume and makes the activity visible; idling afterwards runs
     * work posted during setup before any assertion.
     */
    private static ActivityController<GalleryActivity> open(Intent intent) {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Clicks the item at index on the gallery library's thumbnail Gallery with a null view and id
     * 0, then idles so the page change and counter update run.
     */
    private static void chooseThumbnail(GalleryActivity reader, int index) {
        ((Gallery) reader.findViewById(com.dorvarix.flip.gallery.R.id.gallery)).performItemClick(null, index, 0);
        idle();
    }

    private static MyGallery gallery(GalleryActivity reader) {
        // The page gallery's id comes from the gallery library's R class, not the app's.
        return reader.findViewById(com.dorvarix.flip.gallery.R.id.mygallery);
    }

    private static MyImageView page(GalleryActivity reader) {
        // The selected view is the MyImageView on screen, which holds a whole spread when
        // sideways.
        return (MyImageView) gallery(reader).getSelectedView();
    }

    /**
     * Screen coordinates, so rectangles from different parent views can be compared.
     */
    private static Rect bounds(GalleryActivity reader, int id) {
        Rect bounds = new Rect();
        reader.findViewById(id).getGlobalVisibleRect(bounds);
        return bounds;
    }

    private static String text(GalleryActivity reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task due now on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
