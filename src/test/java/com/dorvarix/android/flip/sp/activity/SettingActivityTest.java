/*
 * Robolectric tests for the settings menu and the screens it opens: the page size, zoom and
 * download-network pickers, clear-all, hardware acceleration, diagnostics, feedback, directions
 * and closing on an outside touch. A row is followed with open(), which clicks it, takes the
 * Intent it started and builds that activity from it. choose() also carries the picker's result
 * back into the settings screen, because Robolectric records results without delivering them.
 * open, assertMailAfterAsking and idle are package-visible statics, so the scheduled-download
 * tests reuse them. Dialog button clicks are followed by idle(), so work posted to the main looper
 * runs before the asserts.
 */
package com.dorvarix.android.flip.sp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.dao.BookLastViewDao;
import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.flip.sp.model.BookLastView;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.skypost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The settings menu, its pickers and its information screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Context app;
    private PreferencesUtils pref;
    /**
     * A fresh settings screen for each test; choose() always returns results to this instance.
     */
    private SettingActivity setting;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        app = RuntimeEnvironment.getApplication();
        pref = PreferencesUtils.getInstance(app);
        // setup() takes the activity through its start-up callbacks, so its rows exist and can be
        // clicked.
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void pageSizeChoiceIsStoredShownAndMarkedNextTime() throws Exception {
        choose(R.id.page_size, R.id.page_wide);
        assertEquals(app.getString(R.string.setting_page_wide), pref.getPageSize());
        assertEquals(pref.getPageSize(), text(setting, R.id.page_size_content));
        // Reopening the picker marks the stored choice: its arrow is visible and the other
        // option's arrow is gone.
        Activity again = open(setting, R.id.page_size);
        assertEquals(View.VISIBLE, again.findViewById(R.id.page_wide_right_arrow).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.full_page_right_arrow).getVisibility());
    }

    @Test
    public void zoomLimitChoiceIsStoredAsTheValueTheReaderKnowsAndShown() throws Exception {
        // The stored value is the option's string resource itself, not an index.
        choose(R.id.zoom_limit, R.id.zoom_3_5);
        assertEquals(app.getString(R.string.setting_zoom_3_5), pref.getZoomLimit());
        assertEquals(pref.getZoomLimit(), text(setting, R.id.zoom_limit_content));
    }

    @Test
    public void downloadNetworkChoiceIsStoredAndShownAndAClosedPickerChangesNothing() throws Exception {
        choose(R.id.limit_download, R.id.select_wifi_3g);
        assertEquals(app.getString(R.string.setting_wifi_3g), pref.getLimitDownload());
        assertEquals(pref.getLimitDownload(), text(setting, R.id.limit_download_content));
        // closing the picker sends no result: the stored choice stays
        choose(R.id.limit_download, R.id.dialog_close);
        assertEquals(app.getString(R.string.setting_wifi_3g), pref.getLimitDownload());
        assertEquals(pref.getLimitDownload(), text(setting, R.id.limit_download_content));
    }

    @Test
    public void clearAllShowsTheSizeCancelKeepsAndConfirmStopsDownloadsAndRemovesEverything() throws Exception {
        // Downloads live under the app's external files dir, and the root path setting points at
        // them.
        File root = new File(app.getExternalFilesDir(null), "clear-test");
        File page = new File(root, "20250612/large/p001.jpg");
        page.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(page)) {
            // 2048 bytes, which the confirm screen later shows as " 2.00KB".
            out.write(new byte[2048]);
        }
        pref.setRootpath(root.getPath());
        BookMarks mark = new BookMarks();
        mark.setDate("20250612");
        mark.setName("main");
        BookMarksDao.getInstance(app).createBookMarks(mark);
        BookLastView view = new BookLastView();
        view.setDate("20250612");
        BookLastViewDao.getInstance(app).createBookLastView(view);
        // A one-element array, so the anonymous listener can record the cancel from inside its
        // method.
        final boolean[] cancelled = new boolean[1];
        ((SpApp) app).getLargeImageDownloadServices().put("20250612", new ImageDownloadService(root.getPath(),
                new ArrayList<>(Arrays.asList("http://content.example/p001.jpg")), new ImageDownloadService.DownloadStateListener() {
            public void onFinish() { }
            public void onFailed() { }
            public void addAFile(int num) { }
            public void onCancel() { cancelled[0] = true; }
        }));

        // Cancel must keep everything: the file, the bookmark, the running download and the
        // settings screen.
        choose(R.id.clear_all_downloads, R.id.setting_cancel);
        assertTrue(page.exists());
        assertEquals(1, BookMarksDao.getInstance(app).getBookMarks().size());
        assertFalse(cancelled[0]);
        assertFalse(setting.isFinishing());

        // Opened only to read the size label; choose() below opens a fresh confirm screen of its
        // own.
        Activity confirm = open(setting, R.id.clear_all_downloads);
        assertTrue(text(confirm, R.id.clear_tab1).endsWith(" 2.00KB"));
        choose(R.id.clear_all_downloads, R.id.setting_determine);
        // Confirming cancels the registered download, deletes the whole root folder and both
        // database tables' rows for that date, shows a fixed toast, then closes settings and
        // starts the main screen.
        assertTrue(cancelled[0]);
        assertFalse(root.exists());
        assertTrue(BookMarksDao.getInstance(app).getBookMarks().isEmpty());
        assertTrue(BookLastViewDao.getInstance(app).getBookLastViewByDate("20250612").isEmpty());
        assertEquals("已經全部刪除！", ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hardwareAccelerationToggleIsStoredAndItsLabelFollows() throws Exception {
        // The hardware row uses a plain start, not a start for result, so getNextStartedActivity
        // finds it.
        setting.findViewById(R.id.hardware_acc).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        Activity acc = Robolectric.buildActivity(HardWareAccActivity.class, started).setup().get();
        assertEquals(app.getString(R.string.turn_off), text(acc, R.id.enble_tv));
        acc.findViewById(R.id.splitbutton).performClick();
        // One click stores true, turns the label on and shows the hardware message as a toast.
        assertTrue(pref.getUseHardwareAcc());
        assertEquals(app.getString(R.string.turn_on), text(acc, R.id.enble_tv));
        assertEquals(app.getString(R.string.hardware_message), ShadowToast.getTextOfLatestToast());

        // A new instance built without an Intent reads the stored value, which shows the choice
        // persists.
        Activity reopened = Robolectric.buildActivity(HardWareAccActivity.class).setup().get();
        assertEquals(app.getString(R.string.turn_on), text(reopened, R.id.enble_tv));
        reopened.findViewById(R.id.splitbutton).performClick();
        assertFalse(pref.getUseHardwareAcc());
        assertEquals(app.getString(R.string.turn_off), text(reopened, R.id.enble_tv));
    }

    @Test
    public void diagnosticsShowsTheDeviceAndEachCheckResult() throws Exception {
        // Registered as 50000 total, 20000 free and 12000 available blocks; assertDeviceShown
        // expects the total and the available counts, not the free one.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 50000, 20000, 12000);
        final Activity doctor = open(setting, R.id.connection_doctor);
        assertDeviceShown(doctor);
        // Starting hides the start button and reveals the result area.
        doctor.findViewById(R.id.start).performClick();
        assertEquals(View.GONE, doctor.findViewById(R.id.start).getVisibility());
        assertEquals(View.VISIBLE, doctor.findViewById(R.id.test_content).getVisibility());
        // Waits up to 40000 ms for the database check to show either outcome, taken as the end of
        // all three checks.
        TestSupport.waitUntil("the three checks", 40000, () -> shown(doctor, R.id.sql_network_state_succee)
                || shown(doctor, R.id.sql_network_state_fail));
        // the network check is https, which nothing answers here; the two http servers are the stand-in
        assertTrue(shown(doctor, R.id.intenet_state_fail) && !shown(doctor, R.id.intenet_state_succee));
        // Each check shows exactly one of its two views, success or failure.
        assertTrue(shown(doctor, R.id.server_network_state_succee) && !shown(doctor, R.id.server_network_state_fail));
        assertTrue(shown(doctor, R.id.sql_network_state_succee) && !shown(doctor, R.id.sql_network_state_fail));
        assertMailAfterAsking(doctor, R.id.us_email);
    }

    @Test
    public void feedbackShowsTheDeviceAndMailsTheAddressShownAfterAsking() throws Exception {
        // Registered again because the feedback screen also shows the storage figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 50000, 20000, 12000);
        Activity feedback = open(setting, R.id.feedback);
        assertDeviceShown(feedback);
        assertMailAfterAsking(feedback, R.id.us_email);
    }

    @Test
    public void mailLinksWithoutAMailAppLeaveTheirScreensOpen() throws Exception {
        // With activity checking on, starting an Intent that no activity resolves throws, so there
        // is no mail app here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Class<?>[] screens = {FeedbackActivity.class, DiagnosticTestActivity.class, ScheduleDownloadActivity.class};
        // Matched by index with screens: the schedule screen's mail link has its own id.
        int[] links = {R.id.us_email, R.id.us_email, R.id.sheduled_dl_email};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            screen.findViewById(links[i]).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the posted work, so the failed mail start has happened before the check.
            idle();
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void directionsOpenTheirPagesAndTheGuide() throws Exception {
        Activity directions = open(setting, R.id.directions);
        // Matched by index with pages; each row must start an ACTION_VIEW Intent for exactly that
        // address.
        int[] rows = {R.id.terms, R.id.privacy, R.id.contact_us};
        String[] pages = {"https://news-site.example/footer/terms", "https://news-site.example/footer/privacy",
                "http://app-server.example/flip-sp/contact/contact_us.html"};
        for (int i = 0; i < rows.length; i++) {
            directions.findViewById(rows[i]).performClick();
            Intent page = shadowOf(directions).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
        // The guide row starts the startup menu screen instead of a web page.
        directions.findViewById(R.id.guide_line).performClick();
        assertEquals(StartupMenuActivity.class.getName(),
                shadowOf(directions).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialogScreensCloseOnATouchOutsideTheirPanelOnly() throws Exception {
        // Runs pending main-looper work before the panel's position is read.
        idle();
        // A tap on the panel itself must not close settings.
        touch(setting, setting.findViewById(R.id.main_dialog_layout));
        assertFalse(setting.isFinishing());
        Class<?>[] screens = {SettingActivity.class, SetPageSizeActivity.class, SetZoomLimitActivity.class,
                SetLimitDownloadActivity.class, SetClearAllDownloadsActivity.class, HardWareAccActivity.class,
                ScheduleDownloadActivity.class, ClauseActivity.class, DirectionsActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            idle();
            // With no view given, the tap lands at the window corner, outside the panel, and every
            // listed screen must finish.
            touch(activity, null);
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    /** Opens a settings row and starts the screen it asks for, with the Intent it used. */
    static Activity open(Activity from, int rowId) throws Exception {
        // getNextStartedActivity removes the Intent it returns, so each click's Intent is read
        // only once.
        from.findViewById(rowId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the Intent's component name; asSubclass throws when that class is
        // not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a picker from its row, clicks one of its views, and hands what it returns back to the settings. */
    private void choose(int rowId, int optionId) throws Exception {
        Activity picker = open(setting, rowId);
        // Starts for a result are kept in their own queue, so this request is still there after
        // open() took the plain Intent.
        ShadowActivity.IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
        picker.findViewById(optionId).performClick();
        // Every option, the close view included, must finish the picker.
        assertTrue(picker.isFinishing());
        ShadowActivity result = shadowOf(picker);
        // For the close view, the result code and data carry no new choice, so settings keeps its
        // stored value.
        shadowOf(setting).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
    }

    private void assertDeviceShown(Activity screen) throws Exception {
        // The expected label joins the app name string and this version with one space.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(app.getString(com.dorvarix.flip.gallery.R.string.app_name) + " " + version, text(screen, R.id.version_name));
        assertEquals(Build.MODEL, text(screen, R.id.device_name));
        assertEquals("Android " + Build.VERSION.RELEASE, text(screen, R.id.operating_system));
        // The storage block size is 4096, so the total is 50000 × 4096 = 204,800,000 bytes and the
        // available space is 12000 × 4096 = 49,152,000 bytes; both are formatted the same way the
        // screen formats them.
        assertEquals(Formatter.formatFileSize(app, 50000L * 4096), text(screen, R.id.capacity));
        assertEquals(Formatter.formatFileSize(app, 12000L * 4096), text(screen, R.id.surplus_capacity));
    }

    /** The e-mail link asks first; "no" starts nothing, "yes" starts a mail to the address shown. */
    static void assertMailAfterAsking(Activity screen, int linkId) {
        Context app = screen.getApplicationContext();
        // Read before clicking, and trimmed, so surrounding spaces in the link text do not matter.
        String address = ((TextView) screen.findViewById(linkId)).getText().toString().trim();
        screen.findViewById(linkId).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirmation dialog is identified by its title.
        assertEquals(app.getString(R.string.email_alert), shadowOf(ask).getTitle().toString());
        // Declining must start nothing, even after the posted work has run.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(linkId).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting starts a SENDTO Intent whose mailto address is the link's own text.
        idle();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + address, mail.getDataString());
        // The link must show the service address string.
        assertEquals(app.getString(R.string.service_email), address);
    }

    /** A tap in the middle of the view, or at the window's corner when none is given. */
    private static void touch(Activity activity, View inside) {
        // The default point (1, 1) is the window's top-left corner.
        float x = 1;
        float y = 1;
        if (inside != null) {
            int[] at = new int[2];
            inside.getLocationInWindow(at);
            x = at[0] + inside.getWidth() / 2f;
            // The horizontal middle of the view, but only 2 pixels below its top edge.
            y = at[1] + 2;
        }
        // Both events share one down time; the up comes 10 ms later, making a single tap.
        long now = SystemClock.uptimeMillis();
        // Dispatched to the decor view, so the activity's window sees the whole tap.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void idle() {
        // Runs every task already queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
