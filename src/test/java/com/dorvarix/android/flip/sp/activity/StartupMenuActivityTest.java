/*
 * Robolectric tests for the startup guide activity. One test drives its three-page gallery with
 * synthetic finger strokes and checks which page ends up selected. The other closes the guide with
 * either the close button or the back key, and checks that the main screen starts next only when
 * the first-start preference is set. After feeding touch events, swipe calls settle, which pumps
 * the main looper frame by frame, so the page animation has finished before any position is read.
 */
package com.dorvarix.android.flip.sp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.flip.sp.widget.GuidelineGallery;
import com.dorvarix.android.skypost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide: its pages, and where closing it leads. */
@RunWith(RobolectricTestRunner.class)
public class StartupMenuActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so the result does not depend on test order; the second test
        // writes the first-start flag through the PreferencesUtils singleton.
        TestSupport.resetSingletons();
    }

    @Test
    public void aSwipeMovesOnePageInTheFingersDirection() {
        StartupMenuActivity guide = Robolectric.buildActivity(StartupMenuActivity.class).setup().get();
        GuidelineGallery pages = guide.findViewById(com.dorvarix.flip.gallery.R.id.mygallery);
        // The gallery is given time to lay out and finish any queued frames before its count and
        // position are read.
        settle();
        assertEquals(3, pages.getCount());
        assertEquals(0, pages.getSelectedItemPosition());
        // Directions are per stroke and expectations are cumulative: starting at page 0, a
        // leftward stroke (-1) moves to 1, another to 2, then a rightward one (1) back to 1.
        int[] directions = {-1, -1, 1};
        int[] expected = {1, 2, 1};
        for (int i = 0; i < directions.length; i++) {
            swipe(pages, directions[i]);
            assertEquals(expected[i], pages.getSelectedItemPosition());
        }
    }

    @Test
    public void closeOrBackLeaveAndOpenTheMainScreenOnlyOnTheFirstStart() {
        // Four runs cover first start or not crossed with close button or back key; each builds a
        // fresh activity after the flag is written.
        for (boolean firstStart : new boolean[] {true, false}) {
            PreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).setFirstInit(firstStart);
            for (boolean back : new boolean[] {false, true}) {
                StartupMenuActivity guide = Robolectric.buildActivity(StartupMenuActivity.class).setup().get();
                if (back) {
                    // Calls onKeyDown directly, so the activity's own back handling is exercised
                    // rather than the framework's default.
                    guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } else {
                    guide.findViewById(R.id.close_button).performClick();
                }
                assertTrue(guide.isFinishing());
                // Returns the recorded intent, or null when nothing was started, which is what the
                // non-first-start branch expects.
                Intent next = shadowOf(guide).getNextStartedActivity();
                if (firstStart) {
                    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
                } else {
                    assertNull(next);
                }
            }
        }
    }

    /** A quick finger stroke across the middle of the page: -1 to the left, 1 to the right. */
    private static void swipe(View view, int direction) {
        long start = SystemClock.uptimeMillis();
        // Five x positions spread over 150 px around x 160; for -1 they run 250, 220, 180, 140,
        // 100 (right to left), and for 1 they run 70, 100, 140, 180, 220.
        float[] xs = {160 - 90 * direction, 160 - 60 * direction, 160 - 20 * direction, 160 + 20 * direction, 160 + 60 * direction};
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last is UP, and the three between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 10 ms apart, so the whole stroke takes 40 ms, which makes it a quick
            // fling; all events share the down time, a fixed y of 200 and no meta state.
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, action, xs[i], 200, 0));
        }
        settle();
    }

    /** Lets the page animation run frame by frame (it posts itself again until it ends). */
    private static void settle() {
        // Each pass moves Robolectric's simulated clock on by 16 ms and runs one queued
        // main-looper task, so 120 passes give about 1.9 s of animation.
        for (int i = 0; i < 120; i++) {
            SystemClock.sleep(16);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
