/*
 * Tests AdDao's mapping of ad records into Ad objects. The named getters each fetch one ad type,
 * and getAdvertiseByType returns a disabled Ad with an error message when the type is unknown.
 * Singletons are reset before each test.
 */
package com.dorvarix.android.flip.sp.dao;

import static org.junit.Assert.assertEquals;

import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.model.Ad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad settings per type, from the stand-in's ad records (stubs/server/issues.txt). */
@RunWith(RobolectricTestRunner.class)
public class AdDaoTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void adAnswerBecomesAdOfTheAskedType() {
        Ad ad = AdDao.getInstance(RuntimeEnvironment.getApplication()).getAdOpening();
        assertEquals("tablet_splash", ad.getType());
        assertEquals("true", ad.getEnable());
        assertEquals("768x1024,1024x768", ad.getSize());
        // Width and height match the first pair in the size list, 768x1024, not the second.
        assertEquals(768, ad.getWidth().intValue());
        assertEquals(1024, ad.getHeight().intValue());
        assertEquals(5000, ad.getDisplayTime().intValue());
        assertEquals("/1000/app/tablet_splash", ad.getAdPath());

        Ad floating = AdDao.getInstance(RuntimeEnvironment.getApplication()).getAdHomeFloating();
        // Type, display time and interval are joined into one string, so a mismatch shows all
        // three at once.
        assertEquals("home_bottom 8000 30", floating.getType() + " " + floating.getDisplayTime() + " " + floating.getTimeInterval());
    }

    @Test
    public void disabledOrUnknownTypeComesBackDisabled() {
        AdDao dao = AdDao.getInstance(RuntimeEnvironment.getApplication());
        // The thumb type exists but is disabled; an unknown type is also returned as disabled,
        // with an error text instead of null.
        assertEquals("false", dao.getAdThumb().getEnable());
        Ad unknown = dao.getAdvertiseByType("nowhere");
        assertEquals("false", unknown.getEnable());
        assertEquals("No ad of type nowhere", unknown.getError());
    }
}
