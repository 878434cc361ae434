/*
 * Checks how the app asks for ads: the main screen's banner and interstitial requests carry the
 * visitor's campaigns, and the screen keeps working without ads. An unfilled interstitial is
 * requested once, and a thumbnail ad the server data disables is never requested. A splash dialog
 * and a popup banner open and close with no ad inside. Requests are read from the log tags of the
 * ad views, and main-looper time is advanced by hand.
 */
package com.dorvarix.android.flip.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.model.Ad;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.activity.GalleryActivity;
import com.dorvarix.android.flip.sp.activity.MainActivity;
import com.dorvarix.android.flip.sp.dao.AdDao;
import com.dorvarix.android.flip.widget.PopupBanner;
import com.dorvarix.android.skypost.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {

    /**
     * Campaign list the app is expected to load for this visitor and pass with its ad requests.
     */
    private static final String CAMPAIGNS = "spring_sale,travel,finance";
    private SpApp app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        app = (SpApp) RuntimeEnvironment.getApplication();
    }

    // what the ad stand-in (its log tag) was asked for that ad unit
    private static String requests(String tag, String unit) {
        // Joins every message that mentions the unit into one string, which is empty when none was
        // logged.
        return ShadowLog.getLogsForTag(tag).stream().map(i -> i.msg).filter(m -> m.contains(unit)).collect(Collectors.joining());
    }

    /**
     * Moves the main looper's clock forward, running anything posted with a delay in that time.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void mainScreenAsksForItsAdsWithTheVisitorsCampaignsAndGoesOnWithoutThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup shelf = main.findViewById(R.id.bookshelf);
        TestSupport.waitUntil("the shelf", 20000, () -> shelf.getChildCount() > 0);
        // Campaigns arrive separately from the shelf, so both are waited for.
        TestSupport.waitUntil("the campaigns", 20000, () -> !app.getAdCampaigns().isEmpty());
        assertEquals(CAMPAIGNS, app.getAdCampaigns());

        // Clearing the log means only requests made after the refresh are counted.
        ShadowLog.clear();
        main.findViewById(R.id.header_refresh_button).performClick();
        TestSupport.waitUntil("the footer banner", 20000, () -> !requests("PublisherAdView", "/home_bottom").isEmpty());
        assertTrue(requests("PublisherAdView", "/home_bottom").contains("campaigns=" + CAMPAIGNS));
        assertFalse(requests("PublisherInterstitialAd", "/tablet_splash").isEmpty());
        idle(2);
        // After 2 s the footer holds exactly one view, and the shelf is still filled.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_footer)).getChildCount());
        assertTrue(shelf.getChildCount() > 0);
    }

    @Test
    public void anUnfilledInterstitialIsAskedForOnceAndNotAgainEverySecond() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AdUtil.showFullscreenAd(screen, "/1000/app/unfilled_splash");
        // Five seconds of looper time; exactly one request is allowed in that span.
        idle(5);
        assertEquals(1, ShadowLog.getLogsForTag("PublisherInterstitialAd").stream().filter(i -> i.msg.contains("/unfilled_splash")).count());
    }

    @Test
    public void readerDoesNotAskForTheThumbnailAdTheServerMarksDisabled() throws Exception {
        // The server data must mark the thumbnail ad disabled for this test to mean anything.
        assertEquals("false", AdDao.getInstance(app).getAdThumb().getEnable());
        // External storage must be mounted for the reader to open the book's folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String book = app.getExternalFilesDir(null) + "/SP/20250609/A/";
        // Opens the reader as a bookmark on issue 20250609, section A, with 20 pages and page
        // files named from "pg" and "tn_".
        Intent bookmark = new Intent(app, GalleryActivity.class).putExtra("isMarks", true)
                .putExtra("prefix", "http://content.example/iet-app/sp/")
                .putExtra("date", "20250609").putExtra("large", "pg").putExtra("small", "tn_").putExtra("totalPages", 20)
                .putExtra("largepath", book + "large").putExtra("smallpath", book + "small");
        GalleryActivity reader = Robolectric.buildActivity(GalleryActivity.class, bookmark).setup().get();
        // the reader's ad task runs on the serial executor and posts its answer before the next one runs
        AtomicBoolean after = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> after.set(true));
        TestSupport.waitUntil("the thumbnail ad answer", 20000, after::get);
        // Runs the answer the ad task posted to the main looper.
        idle(0);
        assertTrue(requests("PublisherAdView", "thumbnail_sliding").isEmpty());
        // The reader stays open without the ad.
        assertFalse(reader.isFinishing());
    }

    @Test
    public void contentSplashDialogAndPopupBannerShowNoAdAndClose() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Ad splash = AdDao.getInstance(app).getAdContentSplash();
        // The splash ad is shown at its own width and height, and its request must carry the
        // campaigns.
        AdUtil.showAd(screen, splash, splash.getWidth(), splash.getHeight(), CAMPAIGNS);
        assertTrue(requests("PublisherAdView", "/content_splash").contains("campaigns=" + CAMPAIGNS));
        idle(0);
        // Nothing is added to the dialog's ad area, because no ad is returned.
        assertEquals(0, ((ViewGroup) AdUtil.adsDialog.findViewById(R.id.adsRelativeLayout)).getChildCount());
        // A touch-down at (1, 1) on the close image must dismiss the dialog.
        AdUtil.adsDialog.findViewById(R.id.closeImageView)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(AdUtil.adsDialog.isShowing());

        // The banner window is shown at once and its ad unit is requested at construction.
        PopupBanner banner = new PopupBanner("home_bottom", AdDao.getInstance(app).getAdBookself(), screen,
                screen.getWindow().getDecorView(), 0, 0, -1);
        assertTrue(banner.popupWebview.isShowing());
        assertFalse(requests("PublisherAdView", "/home_bottom").isEmpty());
        // The banner is still showing after 7 s and hidden after 9 s, which brackets when it
        // hides.
        idle(7);
        assertTrue(banner.isShow());
        idle(2); // shown for 8 s
        assertFalse(banner.isShow());
    }
}
