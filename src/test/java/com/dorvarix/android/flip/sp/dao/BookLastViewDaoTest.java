/*
 * Stores one last-viewed record and finds it by date, by name, by date with code, and by date,
 * code and sets id. An update of the same record must change the stored page position.
 */
package com.dorvarix.android.flip.sp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvarix.android.flip.sp.model.BookLastView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookLastViewDaoTest {

    @Test
    public void storesLastViewedPageAndFindsItByDateNameAndCode() {
        BookLastViewDao dao = BookLastViewDao.getInstance(RuntimeEnvironment.getApplication());
        // The table is cleared first because this test does not reset singletons, so rows from
        // earlier runs could otherwise be counted.
        dao.clearBookLastView();
        BookLastView view = new BookLastView();
        view.setSetsId("SP");
        view.setDate("20261215");
        view.setCode("A");
        view.setName("main");
        view.setLastViewPosition(7);
        assertTrue(dao.createBookLastView(view));

        assertEquals(7, dao.getBookLastViewByDate("20261215").get(0).getLastViewPosition());
        assertEquals(1, dao.getBookLastViewByName("main").size());
        // The code is part of the match: the same date with code "B" finds nothing.
        assertEquals(1, dao.getBookLastViewByDateAndCode("20261215", "A").size());
        assertTrue(dao.getBookLastViewByDateAndCode("20261215", "B").isEmpty());

        // Updates the record already stored rather than inserting a second one; the lookup that
        // also needs sets id "SP" must then see position 9.
        view.setLastViewPosition(9);
        dao.updateBookLastView(view);
        List<BookLastView> found = dao.getBookLastViewByDateCodeAndSetsId("20261215", "A", "SP");
        assertEquals(9, found.get(0).getLastViewPosition());
    }
}
