/*
 * Opens DialogActivity with no extras and checks that the dialog_name view shows its fixed title
 * text exactly and that clicking dialog_close finishes the activity.
 */
package com.dorvarix.android.flip.sp.activity;

import static org.junit.Assert.*;
import android.widget.TextView;
import com.dorvarix.android.skypost.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Test
    public void showsItsTitleAndTheCloseButtonClosesIt() {
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class).setup().get();
        assertEquals("设置横屏时显示页数", ((TextView) dialog.findViewById(R.id.dialog_name)).getText().toString());
        dialog.findViewById(R.id.dialog_close).performClick();
        assertTrue(dialog.isFinishing());
    }
}
