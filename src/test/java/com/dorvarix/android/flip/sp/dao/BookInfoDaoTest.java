/*
 * Runs two refresh rounds through BookInfoDao and SupplementInfoDao, each clearing its table and
 * then bulk-inserting a new list. It then drops the DAO singletons so that fresh instances read
 * the tables back. Only the second round's rows should remain, in the order they were inserted.
 */
package com.dorvarix.android.flip.sp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.sp.model.BookInfoItem;
import com.dorvarix.android.flip.sp.model.SupplementInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored issue and supplement lists, rebuilt as the main screen does on each refresh (clear, then
 * bulk create); a fresh helper, on another connection, sees only committed rows.
 */
@RunWith(RobolectricTestRunner.class)
public class BookInfoDaoTest {

    @Test
    public void clearAndBulkCreateAreCommitted() throws Exception {
        TestSupport.resetSingletons();
        Context app = RuntimeEnvironment.getApplication();
        // Round 1 writes two rows of each kind (i = 0..1) and round 2 writes three (i = 0..2). The
        // final counts of 3 therefore prove that the second clear removed round 1's rows.
        for (int round = 1; round <= 2; round++) {
            List<BookInfoItem> issues = new ArrayList<BookInfoItem>();
            List<SupplementInfoItem> supplements = new ArrayList<SupplementInfoItem>();
            for (int i = 0; i <= round; i++) {
                BookInfoItem issue = new BookInfoItem();
                // Date is "2025061" followed by round + i, so round 2 gives 20250612, 20250613 and
                // 20250614.
                issue.setDate("2025061" + (round + i));
                issues.add(issue);
                SupplementInfoItem supplement = new SupplementInfoItem();
                // Round 2 names are "S20", "S21" and "S22", so the first row read back must be
                // "S20".
                supplement.setName("S" + round + i);
                supplements.add(supplement);
            }
            // Each clear and bulk create must report success; a false return fails the test at
            // once.
            assertTrue(BookInfoDao.getInstance(app).clearBookInfoModel());
            assertTrue(BookInfoDao.getInstance(app).createBookInfoItems(issues));
            assertTrue(SupplementInfoDao.getInstance(app).clearSupplementInfo());
            assertTrue(SupplementInfoDao.getInstance(app).createSupplementInfoItems(supplements));
        }
        // After the reset, getInstance builds new helpers, so rows that were never committed would
        // be missing from the reads below.
        TestSupport.resetSingletons();
        List<BookInfoItem> issues = BookInfoDao.getInstance(app).getBookInfoModel();
        assertEquals(3, issues.size());
        // Checks the first and third rows together, which also pins the order in which rows come
        // back.
        assertEquals("20250612 20250614", issues.get(0).getDate() + " " + issues.get(2).getDate());
        List<SupplementInfoItem> supplements = SupplementInfoDao.getInstance(app).getSupplementInfo();
        assertEquals(3, supplements.size());
        assertEquals("S20", supplements.get(0).getName());
    }
}
