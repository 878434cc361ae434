/*
 * Robolectric tests for the sliding menu on EmailActivity, started without extras. setUp turns
 * Wi-Fi on, waits for the message list and a visitor id, opens the menu with the header button,
 * and idles the looper so rows get laid out. row finds a laid-out row by its item label or header
 * title, and click fires an item click at that row's child index. The tests check which rows start
 * a screen and with what flags and extras, that the menu closes after a row opens a screen, and
 * that without a network a row only shows a dialog.
 */
package com.dorvarix.android.flip.sp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.sp.activity.BookMarksActivity;
import com.dorvarix.android.flip.sp.activity.EmailActivity;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.skypost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sliding menu, on the message screen (a top-level screen when started without extras). */
@RunWith(RobolectricTestRunner.class)
public class BaseSlidingMenuFragmentActivityTest {

    private EmailActivity activity;
    private ListView drawerList;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        activity = Robolectric.buildActivity(EmailActivity.class).setup().get();
        final ListView emails = (ListView) activity.findViewById(R.id.email_listView);
        // Waits up to 15 s for both the message adapter and the stored visitor id, since the
        // screen loads them in the background.
        TestSupport.waitUntil("messages and visitor id", 15000, () -> emails.getAdapter() != null
                && PreferencesUtils.getInstance(activity).getVSID() != null);
        drawerList = (ListView) activity.findViewById(R.id.left_drawer_child);
        activity.findViewById(R.id.header_menu).performClick();
        // Idling runs the work posted by opening the menu, so the drawer rows exist as children
        // before they are searched.
        shadowOf(activity.getMainLooper()).idle();
    }

    private View row(String text) {
        // Only laid-out children are searched, so a row scrolled out of view would not be found.
        for (int i = 0; i < drawerList.getChildCount(); i++) {
            TextView label = (TextView) drawerList.getChildAt(i).findViewById(R.id.drawer_listItem_text);
            TextView title = (TextView) drawerList.getChildAt(i).findViewById(R.id.drawer_header_title);
            // A row carries either an item label or a header title, and whichever is present is
            // compared.
            if (text.equals(String.valueOf((label != null ? label : title).getText()))) {
                return drawerList.getChildAt(i);
            }
        }
        throw new AssertionError("no menu row " + text);
    }

    private void click(View row) {
        // The child index serves as the adapter position, which holds only while the list is
        // unscrolled; the row id passed is 0.
        drawerList.performItemClick(row, drawerList.indexOfChild(row), 0);
    }

    @Test
    public void menuShowsItsRowsAndARowOpensItsScreen() {
        // The adapter holds five entries; the row calls that follow only assert that those rows
        // exist.
        assertEquals(5, drawerList.getAdapter().getCount());
        assertTrue(drawerList.isShown());
        row(activity.getString(R.string.email));
        row("Facebook");

        click(row("關注我們"));
        // This row starts no activity, so nothing is recorded.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(row("我的精選"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookMarksActivity.class.getName(), started.getComponent().getClassName());
        // The bookmarks screen is opened with CLEAR_TOP and menuHeader set to false, and the
        // drawer is no longer shown afterwards.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(started.getBooleanExtra("menuHeader", true));
        assertFalse(drawerList.isShown());
    }

    @Test
    public void withoutNetworkARowOnlyWarns() {
        // The network is turned off only after setUp has loaded everything, so only the row's own
        // network check is tested.
        TestSupport.setNetwork(null);
        click(row("我的精選"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
