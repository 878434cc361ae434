/*
 * Creates three bookmarks on two dates and queries them by date, by name and by date with page
 * position. It then deletes one and checks that the others remain.
 */
package com.dorvarix.android.flip.sp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.sp.model.BookMarks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookMarksDaoTest {

    /**
     * Dropping the singletons gives each test fresh DAO instances.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Builds an unsaved bookmark from its date, name and page position.
     */
    private static BookMarks mark(String date, String name, int position) {
        BookMarks mark = new BookMarks();
        mark.setDate(date);
        mark.setName(name);
        mark.setMarksPosition(position);
        return mark;
    }

    @Test
    public void findsMarksByDateNameAndPositionAndDeletesOne() {
        BookMarksDao dao = BookMarksDao.getInstance(RuntimeEnvironment.getApplication());
        BookMarks first = mark("20250613", "Daily 13 Jun 2025", 3);
        assertTrue(dao.createBookMarks(first));
        // Same date as first but position 5, so 20250613 ends up with two marks.
        dao.createBookMarks(mark("20250613", "Daily 13 Jun 2025", 5));
        dao.createBookMarks(mark("20250612", "Daily 12 Jun 2025", 3));

        // Counts only the two marks dated 20250613, not the one dated 20250612.
        assertEquals(2, dao.getBookMarksByDate("20250613").size());
        assertEquals(1, dao.getBookMarksByName("Daily 12 Jun 2025").size());
        assertEquals(5, dao.getBookMarksByDateAndPosition("20250613", 5).get(0).getMarksPosition());
        assertEquals("20250612", dao.getBookMarksByDateAndPosition("20250612", 3).get(0).getDate());
        // Position 5 exists only on 20250613, so the date is part of the match.
        assertTrue(dao.getBookMarksByDateAndPosition("20250612", 5).isEmpty());

        // Deleting through the same object that was created must succeed and remove just that row.
        assertTrue(dao.deleteBookMarks(first));
        assertTrue(dao.getBookMarksByDateAndPosition("20250613", 3).isEmpty());
        // Two of the three marks remain after the delete.
        assertEquals(2, dao.getBookMarks().size());
    }
}
