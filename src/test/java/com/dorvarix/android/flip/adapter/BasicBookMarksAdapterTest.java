/*
 * Checks how the two bookmark adapters bind NBookMark rows inside a Robolectric activity: the
 * title and section text, the date, which buttons show, the thumbnail, and the add button. The
 * mark helper fixes every field but status, date and thumbnail, so the expected texts stay the
 * same in every test. The text, shown and thumbnailWidth helpers read one view of a bound row. The
 * thumbnail tests poll through TestSupport.waitUntil, which idles the main looper between checks
 * while the adapters fetch in the background.
 */
package com.dorvarix.android.flip.adapter;

import static org.junit.Assert.*;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.model.Authors;
import com.dorvarix.android.flip.model.NBookMark;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.skypost.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** BasicBookMarksAdapter and BasicBookMarkListAdapter showing NBookMark rows. */
@RunWith(RobolectricTestRunner.class)
public class BasicBookMarksAdapterTest {

    /**
     * A plain activity set up by Robolectric gives the adapters their context and, in the list
     * test, a window that lays the rows out.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Two empty BookMarks go in as the adapters' second argument, one per NBookMark row; their
     * content is not checked.
     */
    private final List<BookMarks> marks = Arrays.asList(new BookMarks(), new BookMarks());

    /**
     * Every field except status, date and thumbnail is fixed, so the section text is always the
     * column, " | ", then both author names joined with ", ".
     */
    private static NBookMark mark(String status, String pubDate, String thumbnail) {
        NBookMark mark = new NBookMark();
        mark.setStatus(status);
        mark.setHeadline("Headline");
        mark.setPubDate(pubDate);
        mark.setColumn("Markets");
        mark.setContentImport("001");
        mark.setThumbnail(thumbnail);
        mark.setAuthors(new Authors());
        mark.getAuthors().setAuthorName(Arrays.asList("Ann", "Bo"));
        return mark;
    }

    /**
     * The cast assumes the id names a TextView; any other view type throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void bookmarkRowsShowTheirArticleAndItsButtons() {
        // Today's date in yyyy-MM-dd form falls inside the 30-day window, so this row offers the
        // add button; its thumbnail is null.
        NBookMark recent = mark("A", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), null);
        recent.setHeadLabel("Label");
        BasicBookMarksAdapter adapter = new BasicBookMarksAdapter(screen, marks, Arrays.asList(recent, mark("A", "2015-03-07", "")));
        View row = adapter.getView(0, null, null);
        // The head label and the headline are joined with a hyphen.
        assertEquals("Label-Headline", text(row, R.id.marks_title));
        assertEquals("Markets | Ann, Bo", text(row, R.id.marks_Section));
        // within 30 days of publication an article imported as "001" offers the book, later the site
        assertEquals(View.VISIBLE, shown(row, R.id.bookmarks_add));
        View old = adapter.getView(1, null, null);
        // A yyyy-MM-dd date is shown day/month/year with slashes, and because it is older than 30
        // days the row offers the global button.
        assertEquals("07/03/2015", text(old, R.id.marks_date));
        assertEquals(View.VISIBLE, shown(old, R.id.bookmarks_global));
        // Delete mode takes effect on the next bind, so row 0 is bound again, reusing its own view
        // as convertView.
        adapter.showDelButton();
        assertEquals(View.VISIBLE, shown(adapter.getView(0, row, null), R.id.bookmarks_delete));
    }

    @Test
    public void bookmarkRowsShowTheirFetchedThumbnails() throws Exception {
        String prefix = "http://content.example/iet-app/sp/20250609/";
        ListView list = new ListView(screen);
        list.setAdapter(new BasicBookMarksAdapter(screen, marks,
                Arrays.asList(mark("A", "2015-03-07", prefix + "tn_001.jpg"), mark("A", "2015-03-07", prefix + "tn_002.jpg"))));
        // Only a ListView attached to a window lays out and creates its children, and creating
        // them calls getView, which starts both downloads.
        screen.setContentView(list);
        // the rows start with the placeholder; each ends with its 200x280 thumbnail
        TestSupport.waitUntil("both thumbnails", 10000, () -> list.getChildCount() == 2
                && thumbnailWidth(list.getChildAt(0)) == 200 && thumbnailWidth(list.getChildAt(1)) == 200);
    }

    @Test
    public void aRecycledRowShowsTheNextRowsThumbnail() {
        BasicBookMarksAdapter adapter = new BasicBookMarksAdapter(screen, marks,
                Arrays.asList(mark("A", "2015-03-07", ""), mark("A", "2015-03-07", "http://content.example/iet-app/sp/20250609/tn_002.jpg")));
        View row = adapter.getView(0, null, null);
        // An empty thumbnail hides the image view.
        assertEquals(View.GONE, shown(row, R.id.marks_imageview));
        // Reusing row 0's view for row 1 must make the image view visible again rather than keep
        // the GONE state from the previous bind.
        assertEquals(View.VISIBLE, shown(adapter.getView(1, row, null), R.id.marks_imageview));
    }

    /**
     * The cast also needs the placeholder to be a BitmapDrawable; otherwise the exception leaves
     * waitUntil at once instead of being retried.
     */
    private static int thumbnailWidth(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.marks_imageview)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void bookmarkListRowsShowTheirThumbnailAndMarkState() throws Exception {
        NBookMark marked = mark("A", "2015-03-07", "http://content.example/iet-app/sp/20250609/tn_001.jpg");
        marked.setPageName("Finance");
        NBookMark unmarked = mark("I", "2015-03-07", "");
        // createBookmarkHandler is overridden to return "success", so clicking add goes through
        // without a real save.
        BasicBookMarkListAdapter adapter = new BasicBookMarkListAdapter(screen, marks, Arrays.asList(marked, unmarked)) {
            @Override
            public String createBookmarkHandler(NBookMark bkmark, int itemIndex) {
                return "success";
            }
        };
        View row = adapter.getView(0, null, null);
        // The page name comes before the column and the authors, all joined with " | ".
        assertEquals("Finance | Markets | Ann, Bo", text(row, R.id.marks_Section));
        // The placeholder is itself a BitmapDrawable with a bitmap, which thumbnailWidth relies
        // on.
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.marks_imageview)).getDrawable()).getBitmap());
        // binding does not wait for the download: the row starts with the placeholder
        assertNotEquals(200, thumbnailWidth(row));
        TestSupport.waitUntil("the thumbnail", 10000, () -> thumbnailWidth(row) == 200);
        View other = adapter.getView(1, null, null);
        // The unmarked row has status "I"; clicking add sets it to "A".
        other.findViewById(R.id.bookmarks_add).performClick();
        assertEquals("A", unmarked.getStatus());
        // Binding the same view again after the status change shows the delete button in place of
        // add.
        assertEquals(View.VISIBLE, shown(adapter.getView(1, other, null), R.id.bookmarks_delete));
    }
}
