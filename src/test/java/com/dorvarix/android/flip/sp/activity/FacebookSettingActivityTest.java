/*
 * Drives FacebookSettingActivity through Robolectric: tapping the auth button is expected to fail
 * sign-in, leave both tabs and the profile picture in the not-logged-in state, and log the
 * failure, and the header back button closes the screen.
 */
package com.dorvarix.android.flip.sp.activity;

import static org.junit.Assert.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.dorvarix.android.skypost.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookSettingActivityTest {

    @Test
    public void loginReportsSignInNotAvailableAndTheScreenStaysNotLoggedIn() {
        FacebookSettingActivity screen = Robolectric.buildActivity(FacebookSettingActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.header_menu).getVisibility());
        TextView tab1 = screen.findViewById(R.id.facebook_login_tab1);
        TextView tab2 = screen.findViewById(R.id.facebook_login_tab2);
        // Stale text shows the click rewrote both tabs, rather than the layout's defaults passing
        // the check.
        tab1.setText("stale");
        tab2.setText("stale");
        screen.findViewById(R.id.authButton).performClick();
        assertEquals(screen.getString(R.string.facebook_notlogin_tab1), tab1.getText().toString());
        assertEquals(screen.getString(R.string.facebook_notlogin_tab2), tab2.getText().toString());
        // A missing profile picture is expected as a BitmapDrawable with a null bitmap, so the
        // cast must hold.
        assertNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.selection_profile_pic)).getDrawable()).getBitmap());
        // The failure is read from the log under tag "test", not from the screen.
        assertTrue(ShadowLog.getLogsForTag("test").stream().anyMatch(i -> i.msg.contains("sign-in is not available")));

        screen.findViewById(R.id.header_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
