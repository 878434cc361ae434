/*
 * Drives BookMarksActivity over two bookmarks saved through BookMarksTestSupport, which fetches
 * each page thumbnail into the app's external files. One bookmark is from an issue at position 2,
 * the other is from a supplement with an empty date at position 4. Before each test, setUp resets
 * the singletons, sets Wi-Fi, opens the activity with menuHeader false and waits until the grid's
 * adapter holds both rows. The row helper idles the main looper before each lookup, so the grid is
 * laid out and bound again after a click. The tests cover display, opening the reader, delete mode
 * from the footer, and a missing thumbnail file.
 */
package com.dorvarix.android.flip.sp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.skypost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/** My bookmarks, opened as the shelf footer opens it, over a bookmark of an issue and one of a dateless supplement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookMarksActivityTest {

    private BookMarksActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // This must run before any save, so that BookMarksDao is created again for this test's
        // application.
        TestSupport.resetSingletons();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        // Positions are zero-based: position 2 stores thumbnail tn_003.jpg and is shown as page 3.
        BookMarksTestSupport.save(RuntimeEnvironment.getApplication(), "20250611", "Daily 11 Jun 2025", 2);
        // The name does not start with "Daily", so this bookmark is stored under
        // SUP/Weekend-Living/W with an empty date.
        BookMarksTestSupport.save(RuntimeEnvironment.getApplication(), "", "Weekend-Living", 4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookMarksActivity.class).putExtra("menuHeader", false);
        activity = Robolectric.buildActivity(BookMarksActivity.class, intent).setup().get();
        grid = (GridView) activity.findViewById(R.id.bookmarks_gridview);
        // The adapter can be set after the activity is created, so the test waits for it and for a
        // count of 2.
        TestSupport.waitUntil("the bookmarks", 10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
    }

    /** Lets the grid lay out (and bind) its rows again, then finds a view in a row. */
    private View row(int index, int id) {
        // idleFor moves the main looper clock forward 100 ms and runs the tasks that fall due,
        // including layout and rebinding after a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The index counts the grid's child views, which here are both rows from the top.
        return grid.getChildAt(index).findViewById(id);
    }

    private String text(int index, int id) {
        return ((TextView) row(index, id)).getText().toString();
    }

    @Test
    public void showsEverySavedBookmarkWithDatePageAndThumbnail() {
        assertEquals(2, grid.getChildCount());
        // The stored date is shown as day.month.year, and the page label is the position plus one:
        // 2 gives 第3頁.
        assertEquals("11.06.2025", text(0, R.id.marks_date));
        assertEquals("第3頁", text(0, R.id.marks_page));
        // A bookmark with no date shows its name in the date field.
        assertEquals("Weekend-Living", text(1, R.id.marks_date));
        assertEquals("第5頁", text(1, R.id.marks_page));
        ImageView thumbnail = (ImageView) row(0, R.id.marks_imageview);
        // Native graphics mode decodes the fetched thumbnail at its real width of 200 pixels.
        assertEquals(200, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.foot_bookmarks).getVisibility());
    }

    @Test
    public void readingOneOpensTheReaderAtItsPage() {
        row(0, R.id.bookmarks_read).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getBooleanExtra("isMarks", false));
        assertEquals("BookMarksActivity", reader.getStringExtra("className"));
        assertEquals("20250611", reader.getStringExtra("date"));
        // The position goes to the reader unchanged, zero-based, as marksPosition.
        assertEquals(2, reader.getIntExtra("marksPosition", -1));
        // The large path is the one the saved bookmark stored, ending in the issue's set, date and
        // code.
        assertTrue(reader.getStringExtra("largepath").endsWith("/SP/20250611/A/large"));

        // Clicking the thumbnail also opens the reader, and for the supplement it passes the name
        // and the prefix.
        row(1, R.id.marks_imageview).performClick();
        reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("Weekend-Living", reader.getStringExtra("name"));
        assertEquals("http://content.example/iet-app/supp/", reader.getStringExtra("prefix"));
        assertEquals(4, reader.getIntExtra("marksPosition", -1));
    }

    @Test
    public void deleteModeFromFooterAndDeletingOne() {
        assertEquals(View.GONE, row(0, R.id.bookmarks_delete).getVisibility());
        // The recycle button turns on delete mode and shows foot_recycle_a, which turns it off
        // again.
        activity.findViewById(R.id.foot_recycle).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.foot_recycle_a).getVisibility());
        assertEquals(View.VISIBLE, row(0, R.id.bookmarks_delete).getVisibility());
        // In delete mode the read buttons are hidden on every row.
        assertEquals(View.GONE, row(1, R.id.bookmarks_read).getVisibility());

        // Deleting row 0 removes the bookmark both from the adapter and from the DAO, so the
        // supplement moves up to row 0.
        row(0, R.id.bookmarks_delete).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Weekend-Living", text(0, R.id.marks_date));
        assertEquals("Weekend-Living", BookMarksDao.getInstance(activity).getBookMarks().get(0).getName());
        assertEquals(1, BookMarksDao.getInstance(activity).getBookMarks().size());

        // Leaving delete mode brings back the read button and hides the delete button.
        activity.findViewById(R.id.foot_recycle_a).performClick();
        assertEquals(View.VISIBLE, row(0, R.id.bookmarks_read).getVisibility());
        assertEquals(View.GONE, row(0, R.id.bookmarks_delete).getVisibility());
    }

    @Test
    public void aBookmarkWhoseThumbnailFileIsGoneStillShowsItsOwnRow() {
        // Deletes the supplement's thumbnail: position 4 plus one gives tn_005.jpg.
        new File(activity.getExternalFilesDir(null), "SUP/Weekend-Living/W/small/tn_005.jpg").delete();
        activity.findViewById(R.id.foot_recycle).performClick();
        assertEquals(View.VISIBLE, row(1, R.id.bookmarks_delete).getVisibility());
        // the first row's view is bound again to the bookmark without a thumbnail
        row(0, R.id.bookmarks_delete).performClick();
        assertEquals("Weekend-Living", text(0, R.id.marks_date));
        assertEquals("第5頁", text(0, R.id.marks_page));
        // The reused view must not keep the deleted issue's 200-pixel thumbnail; the row falls
        // back to something narrower.
        assertTrue(((BitmapDrawable) ((ImageView) row(0, R.id.marks_imageview)).getDrawable()).getBitmap().getWidth() < 200);
    }
}
