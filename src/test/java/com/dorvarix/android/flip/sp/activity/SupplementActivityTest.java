/*
 * Robolectric tests for the supplements shelf, reached the way a user would reach it. setUp starts
 * MainActivity and waits for its supplement button to appear. openSupplements clicks that button,
 * builds SupplementActivity from the recorded intent, and waits for three tiles. Tests then act on
 * tiles by index and view id, and watch page files under external files SUP/name/code, the static
 * download-service maps of SupplementAdapter, notifications, dialogs and toasts. Downloads run off
 * the main thread, so results are polled with TestSupport.waitUntil under timeouts rather than
 * read at once.
 */
package com.dorvarix.android.flip.sp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.android.flip.sp.adapter.SupplementAdapter;
import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.flip.sp.dao.SupplementInfoDao;
import com.dorvarix.android.flip.sp.model.SupplementInfoItem;
import com.dorvarix.android.skypost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The supplements shelf, opened from the main screen after the main screen saved the stand-in's supplements. */
@RunWith(RobolectricTestRunner.class)
public class SupplementActivityTest {

    // The stand-in's supplements in the order the main screen saves them.
    private static final int WEEKEND = 0, PROPERTY = 1, JOBS = 2;

    /**
     * The main screen supplies the launching intent and the external files directory the
     * supplement paths are built under.
     */
    private MainActivity main;
    /**
     * The controller is kept so a test can drive pause and resume on the shelf.
     */
    private ActivityController<SupplementActivity> controller;
    private SupplementActivity activity;
    /**
     * Tiles are the direct children of this view, in the order the supplements were saved, which
     * is why WEEKEND, PROPERTY and JOBS work as child indexes.
     */
    private ViewGroup shelf;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        // These maps are static, keyed by a view id plus tile index (see the pause test), and
        // would otherwise carry running services from one test into the next.
        SupplementAdapter.largeImageDownloadServices.clear();
        SupplementAdapter.smallImageDownloadServices.clear();
        SupplementActivity.isDelete = false; // an earlier test's screen was never paused
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen fetches and saves the supplements in the background; its button turns
        // visible only after that, up to 20 s here.
        TestSupport.waitUntil("supplements saved by the main screen", 20000,
                () -> main.findViewById(R.id.supplement).getVisibility() == View.VISIBLE);
    }

    private void openSupplements() throws Exception {
        main.findViewById(R.id.supplement).performClick();
        // Reusing the intent the main screen actually sent keeps the shelf's extras the same as in
        // real use.
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(SupplementActivity.class, intent).setup();
        activity = controller.get();
        shelf = (ViewGroup) activity.findViewById(R.id.supplement_bookshelf);
        // Three tiles means one per saved supplement; later tests count on all three existing.
        TestSupport.waitUntil("the tiles", 10000, () -> shelf.getChildCount() == 3);
    }

    @Test
    public void showsSavedSupplementsAsTilesWrappingIntoRows() throws Exception {
        openSupplements();
        ImageView cover = (ImageView) tile(JOBS, R.id.bookinfo_cover);
        assertEquals("Jobs-Weekly", text(JOBS, R.id.bookinfo_name));
        assertEquals("3.4MB", text(JOBS, R.id.booksize));
        assertEquals("0/8頁", text(JOBS, R.id.bookinfo_pages));
        assertEquals("Weekend-Living", text(WEEKEND, R.id.bookinfo_name));
        assertEquals(View.VISIBLE, tile(WEEKEND, R.id.download_layout).getVisibility());
        // The cover arrives by download, so the check waits until the ImageView holds a bitmap.
        TestSupport.waitUntil("the cover from the stand-in", 10000, () -> cover.getDrawable() instanceof BitmapDrawable);

        // Advancing the looper 100 ms lets a layout pass place the tiles before their edges are
        // compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View first = shelf.getChildAt(0), second = shelf.getChildAt(1), third = shelf.getChildAt(2);
        // Tiles 0 and 1 share a row side by side, while tile 2 wraps to the next row at the same
        // left edge.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() >= first.getRight());
        assertTrue(third.getTop() >= first.getBottom());
        assertEquals(first.getLeft(), third.getLeft());
    }

    @Test
    public void downloadsSupplementWithProgressAndNotificationThenReadsIt() throws Exception {
        openSupplements();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the fixed digit prefix with the tile index appended and read as one int; for
        // JOBS (2) that gives nine digits, within int range.
        int notificationId = Integer.parseInt("20250611" + JOBS);
        tile(JOBS, R.id.download_layout).performClick();
        // Starting a download swaps the download button for the pause button, and a progress
        // notification is posted.
        assertEquals(View.VISIBLE, tile(JOBS, R.id.pasue_layout).getVisibility());
        assertNotNull(shadowOf(notifications).getNotification(notificationId));

        File book = supplementDir("Jobs-Weekly", "J");
        // Completion counts as the read button showing plus all 8 thumbnails on disk; the large
        // pages are checked right after.
        TestSupport.waitUntil("the download", 30000, () -> tile(JOBS, R.id.read_layout).getVisibility() == View.VISIBLE
                && count(new File(book, "small")) == 8);
        assertEquals(8, count(new File(book, "large")));
        assertEquals("8/8頁", text(JOBS, R.id.bookinfo_pages));
        assertTrue(text(JOBS, R.id.download_text).endsWith("100%"));
        // The progress notification is cancelled once the download completes.
        assertNull(shadowOf(notifications).getNotification(notificationId));

        tile(JOBS, R.id.read_layout).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), reader.getComponent().getClassName());
        // The reader receives the caller's name, the set prefix, both page directories and the
        // page counts, so it can open the local files.
        assertEquals("SupplementActivity", reader.getStringExtra("className"));
        assertEquals("Jobs-Weekly", reader.getStringExtra("name"));
        assertEquals("http://content.example/iet-app/supp/", reader.getStringExtra("prefix"));
        assertEquals(new File(book, "large").getPath(), reader.getStringExtra("largepath"));
        assertEquals(new File(book, "small").getPath(), reader.getStringExtra("smallpath"));
        assertEquals(8, reader.getIntExtra("totalPages", 0));
        assertEquals(8, reader.getIntExtra("largeDownloadedSize", 0));
    }

    @Test
    public void pausesAndContinuesDownload() throws Exception {
        openSupplements();
        tile(WEEKEND, R.id.download_layout).performClick();
        // The map key is R.id.flags as a decimal string followed by the tile index, for example
        // the id digits then 0 for WEEKEND.
        String key = R.id.flags + "" + WEEKEND;
        long end = System.currentTimeMillis() + 10000;
        // The service is registered asynchronously, so the test polls up to 10 s in 5 ms steps; if
        // it never appears, running is null and the isPause call throws.
        while (!SupplementAdapter.largeImageDownloadServices.containsKey(key) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        ImageDownloadService running = SupplementAdapter.largeImageDownloadServices.get(key);
        tile(WEEKEND, R.id.pasue_layout).performClick();
        // Pausing sets the service's pause flag and shows continue in place of pause.
        assertTrue(running.isPause());
        assertEquals(View.VISIBLE, tile(WEEKEND, R.id.continue_layout).getVisibility());
        assertEquals(View.GONE, tile(WEEKEND, R.id.pasue_layout).getVisibility());

        tile(WEEKEND, R.id.continue_layout).performClick();
        assertEquals(View.VISIBLE, tile(WEEKEND, R.id.pasue_layout).getVisibility());
        File large = new File(supplementDir("Weekend-Living", "W"), "large");
        // After continuing, the test waits until all 12 large pages of the weekend supplement are
        // written.
        TestSupport.waitUntil("the rest of the download", 30000,
                () -> tile(WEEKEND, R.id.read_layout).getVisibility() == View.VISIBLE && count(large) == 12);
        assertEquals("12/12頁", text(WEEKEND, R.id.bookinfo_pages));
    }

    @Test
    public void deleteModeFromFooterAndConfirmedDelete() throws Exception {
        // Six empty page files, pg001 to pg006, are created before the shelf opens, so the
        // property supplement already looks fully downloaded and shows its read button.
        File large = new File(supplementDir("Property-Guide", "P"), "large");
        large.mkdirs();
        for (int page = 1; page <= 6; page++) {
            assertTrue(new File(large, "pg00" + page + ".jpg").createNewFile());
        }
        // A bookmark on this supplement lets the test check that deleting it also removes its
        // bookmarks.
        BookMarksTestSupport.save(main, "20250613", "Property-Guide", 1);
        openSupplements();
        assertEquals(View.VISIBLE, tile(PROPERTY, R.id.read_layout).getVisibility());

        // The recycle footer switches the shelf into delete mode: the alternate footer shows, and
        // downloaded tiles trade read for delete.
        activity.findViewById(R.id.foot_recycle).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.foot_recycle_a).getVisibility());
        assertEquals(View.VISIBLE, tile(PROPERTY, R.id.delete_layout).getVisibility());
        assertEquals(View.GONE, tile(PROPERTY, R.id.read_layout).getVisibility());
        assertEquals(View.VISIBLE, tile(WEEKEND, R.id.download_layout).getVisibility());
        // In delete mode a download tap only shows a toast, and no service is registered.
        tile(WEEKEND, R.id.download_layout).performClick();
        assertEquals(activity.getString(R.string.remove_delete), ShadowToast.getTextOfLatestToast());
        assertTrue(SupplementAdapter.largeImageDownloadServices.isEmpty());
        // Pausing and resuming the screen leaves delete mode, and the tile returns to its read
        // button.
        controller.pause().resume();
        assertEquals(View.GONE, tile(PROPERTY, R.id.delete_layout).getVisibility());
        assertEquals(View.VISIBLE, tile(PROPERTY, R.id.read_layout).getVisibility());

        activity.findViewById(R.id.foot_recycle).performClick();
        tile(PROPERTY, R.id.delete_layout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirm button posted before the files, page count, buttons and
        // bookmarks are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(large));
        assertEquals("0/6頁", text(PROPERTY, R.id.bookinfo_pages));
        assertEquals(View.VISIBLE, tile(PROPERTY, R.id.download_layout).getVisibility());
        assertTrue(BookMarksDao.getInstance(activity).getBookMarksByName("Property-Guide").isEmpty());
    }

    @Test
    public void supplementFinishedInDeleteModeDeletesToTheDownloadButtonAlone() throws Exception {
        openSupplements();
        // Delete mode is switched on while the download is still running, so the tile finishes its
        // download already in that mode.
        tile(JOBS, R.id.download_layout).performClick();
        activity.findViewById(R.id.foot_recycle).performClick();
        File book = supplementDir("Jobs-Weekly", "J");
        TestSupport.waitUntil("the download", 30000, () -> tile(JOBS, R.id.read_layout).getVisibility() == View.VISIBLE
                && count(new File(book, "small")) == 8);
        // Deleting the finished supplement must leave the download button as the only visible
        // control, with none of the other four states left showing.
        tile(JOBS, R.id.delete_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tile(JOBS, R.id.download_layout).getVisibility());
        for (int id : new int[] {R.id.pasue_layout, R.id.continue_layout, R.id.read_layout, R.id.delete_layout}) {
            assertEquals(View.GONE, tile(JOBS, id).getVisibility());
        }
    }

    @Test
    public void downloadsADatelessSupplementFromTheEleventhTile() throws Exception {
        openSupplements();
        SupplementInfoDao dao = SupplementInfoDao.getInstance(activity);
        // The JOBS record, with its date cleared, is saved eleven times in place of the original
        // three.
        SupplementInfoItem jobs = dao.getSupplementInfo().get(JOBS);
        jobs.setDate(null);
        dao.clearSupplementInfo();
        for (int i = 0; i < 11; i++) {
            dao.createSupplementInfo(jobs);
        }
        // Refresh rebuilds the tiles from the saved records, which gives eleven tiles here.
        activity.findViewById(R.id.header_refresh_button).performClick();
        TestSupport.waitUntil("eleven tiles", 10000, () -> shelf.getChildCount() == 11);
        // Index 10 is the eleventh tile, the first with a two-digit index.
        tile(10, R.id.download_layout).performClick();
        File book = supplementDir("Jobs-Weekly", "J");
        TestSupport.waitUntil("the download", 30000, () -> tile(10, R.id.read_layout).getVisibility() == View.VISIBLE
                && count(new File(book, "small")) == 8);
    }

    @Test
    public void refreshReadsContentAgainAndNeedsNetwork() throws Exception {
        openSupplements();
        SupplementInfoDao dao = SupplementInfoDao.getInstance(activity);
        List<SupplementInfoItem> saved = dao.getSupplementInfo();
        dao.clearSupplementInfo();
        // Only the JOBS record is kept, so a successful refresh must shrink the shelf to a single
        // tile.
        dao.createSupplementInfo(saved.get(JOBS));

        // Without a network, refresh shows an alert dialog and the three existing tiles stay as
        // they are.
        TestSupport.setNetwork(null);
        activity.findViewById(R.id.header_refresh_button).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, shelf.getChildCount());

        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        activity.findViewById(R.id.header_refresh_button).performClick();
        TestSupport.waitUntil("the shelf read again", 10000, () -> shelf.getChildCount() == 1);
        assertEquals("Jobs-Weekly", text(0, R.id.bookinfo_name));
    }

    @Test
    public void bookmarksFooterOpensBookmarks() throws Exception {
        openSupplements();
        activity.findViewById(R.id.foot_bookmarks).performClick();
        Intent bookmarks = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookMarksActivity.class.getName(), bookmarks.getComponent().getClassName());
        // The default passed here is true, so reading false shows that the extra was set
        // explicitly.
        assertEquals(false, bookmarks.getBooleanExtra("menuHeader", true));
    }

    private File supplementDir(String name, String code) {
        // The path is external files/SUP/name/code, the folder where a supplement's large and
        // small page folders sit.
        return new File(main.getExternalFilesDir(null), "SUP" + File.separator + name + File.separator + code);
    }

    private static int count(File dir) {
        // File.list returns null when the folder does not exist, which counts as 0 pages.
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    private View tile(int index, int id) {
        // This uses child views directly, so the index has to be below the shelf's current child
        // count.
        return shelf.getChildAt(index).findViewById(id);
    }

    private String text(int index, int id) {
        return ((TextView) tile(index, id)).getText().toString();
    }
}
