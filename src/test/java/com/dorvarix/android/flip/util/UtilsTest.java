/*
 * Exercises utility calls directly on a bare activity: image loading from a URL with and without a
 * fallback, toasts and dialogs, and date parsing and formatting, including the current hour in
 * 24-hour form.
 */
package com.dorvarix.android.flip.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.skypost.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Library calls no screen makes: BigImageLoaderUtils, AlertUtils, DateUtils. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own activity.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void bigImageLoaderShowsAnImageFromAUrlOrTheDefaultImageWhenItFails() throws Exception {
        ImageView page = new ImageView(screen);
        BigImageLoaderUtils.displayImageWithCache(screen, "http://content.example/iet-app/sp/20250609/tn_002.jpg", page);
        // Loading is asynchronous; the test waits for a bitmap drawable 200 pixels wide.
        TestSupport.waitUntil("the page image", 20000, () -> page.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 200);
        ImageView missing = new ImageView(screen);
        BigImageLoaderUtils.displayImageWithDefaultImage(screen, "http://content.example/iet-app/sp/none.jpg", missing, R.drawable.ic_stub);
        // A URL that fails must leave the given fallback drawable in the view.
        TestSupport.waitUntil("the default image", 20000, () -> missing.getDrawable() != null
                && shadowOf(missing.getDrawable()).getCreatedFromResId() == R.drawable.ic_stub);
    }

    @Test
    public void alertsShowTheirTextAndAnswer() {
        AlertUtils.showAlertBox(screen, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        AlertUtils.showDialog(screen, "Title", "Message");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Message", shadowOf(dialog).getMessage());
        // The positive button closes the dialog once the looper runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // A one-element array lets the listener lambda record which button was pressed.
        int[] answer = {0};
        AlertUtils.showConfirmDialog(screen, "Delete", "Sure?", (d, which) -> answer[0] = which);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener must receive the negative button's constant.
        assertEquals(DialogInterface.BUTTON_NEGATIVE, answer[0]);
    }

    @Test
    public void datesTurnIntoTextAndBack() {
        // The text reads day/month/year with a 12-hour clock and AM/PM, as the round trip and the
        // match with 20250612143015 show.
        Date date = DateUtils.stringToDate("12/06/2025 02:30:15 PM");
        assertEquals("12/06/2025 02:30:15 PM", DateUtils.dateToString(date));
        assertEquals(date, DateUtils.stringToDate("20250612143015", "yyyyMMddHHmmss"));
        // 12 June 2025 is a Thursday, and the result is its Chinese short name.
        assertEquals("周四", DateUtils.getWeekOfDate(date));
        assertEquals("12.06.2025", DateUtils.dateFormat("20250612"));
        // Text that is not a yyyyMMdd date gives null instead of a formatted string.
        assertNull(DateUtils.dateFormat("June"));
    }

    @Test
    public void currentTimestampCountsTheAfternoonHoursPastTwelve() {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a whole-hour zone where local time is 15:00. The +36 keeps the dividend positive,
        // giving offsets from -12 to +11. For example, UTC hour 3 gives (15 - 3 + 36) % 24 - 12 =
        // -12, so GMT-12:00 and 15:00 the previous day.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - utcHour + 36) % 24 - 12)));
        try {
            // Characters 8 to 10 of the timestamp hold the hour, which must be "15", not "03".
            assertEquals("15", DateUtils.getCurrentTimestamp().substring(8, 10));
        } finally {
            // The default zone is restored so other tests are unaffected.
            TimeZone.setDefault(zone);
        }
    }
}
