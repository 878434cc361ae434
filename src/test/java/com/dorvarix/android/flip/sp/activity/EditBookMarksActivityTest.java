package com.dorvarix.android.flip.sp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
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

/** The reader's bookmark editor, opened as the reader opens it (with the date). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditBookMarksActivityTest {

    private EditBookMarksActivity activity;
    private ListView list;
    private TextView edit;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        BookMarksTestSupport.save(RuntimeEnvironment.getApplication(), "20250611", "Daily 11 Jun 2025", 2);
        BookMarksTestSupport.save(RuntimeEnvironment.getApplication(), "20250613", "Weekend-Living", 4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditBookMarksActivity.class).putExtra("date", "20250611");
        activity = Robolectric.buildActivity(EditBookMarksActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.edit_bookmarks_list);
        edit = (TextView) activity.findViewById(R.id.book_marks_edit);
    }

    /** Lets the list lay out (and bind) its rows again, then finds a view in a row. */
    private View row(int index, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(index).findViewById(id);
    }

    @Test
    public void editLabelTogglesDeleteButtons() {
        assertEquals("第3頁", ((TextView) row(0, R.id.marks_page)).getText().toString());
        assertEquals("周三", ((TextView) row(0, R.id.marks_week)).getText().toString());
        assertEquals(View.GONE, row(0, R.id.marks_delete).getVisibility());
        edit.performClick();
        assertEquals(activity.getString(R.string.book_marks_complete), edit.getText().toString());
        assertEquals(View.VISIBLE, row(0, R.id.marks_delete).getVisibility());
        assertEquals(View.VISIBLE, row(1, R.id.marks_delete).getVisibility());
        edit.performClick();
        assertEquals(activity.getString(R.string.book_marks_edit), edit.getText().toString());
        assertEquals(View.GONE, row(1, R.id.marks_delete).getVisibility());
    }

    @Test
    public void deletingOneRemovesTheBookmark() {
        edit.performClick();
        row(0, R.id.marks_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, BookMarksDao.getInstance(activity).getBookMarks().size());
        assertEquals("Weekend-Living", BookMarksDao.getInstance(activity).getBookMarks().get(0).getName());
        assertEquals("第5頁", ((TextView) row(0, R.id.marks_page)).getText().toString());
    }

    @Test
    public void choosingOneReturnsItsPageToTheReader() {
        row(1, R.id.marks_imageview).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(4, result.getIntExtra("marksPosition", -1));
        assertEquals("Weekend-Living", result.getStringExtra("name"));
        assertEquals("20250613", result.getStringExtra("date"));
        assertTrue(result.getStringExtra("largepath").endsWith("/SUP/Weekend-Living/W/large"));
    }

    @Test
    public void aBookmarkWhoseThumbnailFileIsGoneStillShowsItsOwnRow() {
        new File(activity.getExternalFilesDir(null), "SUP/Weekend-Living/W/small/tn_005.jpg").delete();
        edit.performClick();
        assertEquals(View.VISIBLE, row(1, R.id.marks_delete).getVisibility());
        // the first row's view is bound again to the bookmark without a thumbnail
        row(0, R.id.marks_delete).performClick();
        assertEquals("13.06.2025", ((TextView) row(0, R.id.marks_date)).getText().toString());
        assertEquals("第5頁", ((TextView) row(0, R.id.marks_page)).getText().toString());
    }
}
