/*
 * Stores 52 emails with alternating status, then checks that the full listing holds only the
 * newest fifty while the status query is not capped. Marking one email read must lower the unread
 * count.
 */
package com.dorvarix.android.flip.sp.dao;

import static org.junit.Assert.assertEquals;

import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.sp.model.Email;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmailDaoTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void keepsTheLatestFiftyNewestFirstAndFindsByStatus() {
        EmailDao dao = EmailDao.getInstance(RuntimeEnvironment.getApplication());
        // Emails m0..m51; even i gets "No", which gives 26 unread.
        for (int i = 0; i < 52; i++) {
            Email email = new Email();
            email.setTitle("m" + i);
            email.setStatus(i % 2 == 0 ? "No" : "Yes");
            dao.createEmail(email);
        }

        List<Email> latest = dao.getEmail();
        assertEquals(50, latest.size());
        assertEquals("m51", latest.get(0).getTitle());
        // Newest first and capped at 50: m51 down to m2, with m0 and m1 left out.
        assertEquals("m2", latest.get(49).getTitle());

        List<Email> unread = dao.getEmailByStatus("No");
        // All 26 even-numbered emails, including m0, which getEmail omitted, so this query is not
        // limited to the latest fifty.
        assertEquals(26, unread.size());
        unread.get(0).setStatus("Yes");
        // Saves the changed status back, so one fewer email matches "No".
        dao.updateEmail(unread.get(0));
        assertEquals(25, dao.getEmailByStatus("No").size());
    }
}
