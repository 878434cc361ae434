/*
 * Builds a MyGallery in a Robolectric activity over an adapter of three MyImageView pages that
 * share one 1000x1400 bitmap, lays it out, and then drives it with synthetic touch events. The
 * first double tap must zoom the selected page from its fit scale to the 2.5 zoom limit, and the
 * second must bring it back. The screen size is handed to the gallery only after the layout pass,
 * because before that its width and height are zero.
 */
package com.dorvarix.flip.gallery.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The reader's page gallery: a bitmap page in a MyImageView, zoomed by a double tap. */
@RunWith(RobolectricTestRunner.class)
public class MyGalleryTest {

    private MyGallery gallery;

    /**
     * Down and up 50 ms apart at the same centre point, so the touch reads as a tap, not a scroll.
     */
    private void tap(long time) {
        float x = gallery.getWidth() / 2f, y = gallery.getHeight() / 2f;
        gallery.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void doubleTap() {
        long now = SystemClock.uptimeMillis();
        tap(now);
        // 150 ms after the first tap, which is inside the usual double-tap window, so the two taps
        // count as one double tap.
        tap(now + 150);
        // Runs 500 ms of main-looper time, so gesture or zoom work posted with a delay is done
        // before the scale is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void doubleTapZoomsThePageToTheLimitAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        gallery = new MyGallery(activity, Robolectric.buildAttributeSet().build());
        gallery.setZoomLimit(2.5f);
        final Bitmap page = Bitmap.createBitmap(1000, 1400, Bitmap.Config.ARGB_8888);
        gallery.setAdapter(new BaseAdapter() {
            public int getCount() {
                return 3;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                MyImageView view = new MyImageView(parent.getContext(), page.getWidth(), page.getHeight());
                view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
                view.setImageBitmap(page);
                return view;
            }
        });
        activity.setContentView(gallery);
        // Runs the layout from setContentView, so the gallery gets a size and a selected child.
        shadowOf(Looper.getMainLooper()).idle();
        gallery.setScreenWidth(gallery.getWidth());
        gallery.setScreenHeight(gallery.getHeight());

        MyImageView image = (MyImageView) gallery.getSelectedView();
        // The fit scale the page starts at. Floats are compared with a tolerance because the
        // scales are computed.
        float fit = image.getScaleRate();
        assertEquals(fit, image.getScale(), 1e-4);

        doubleTap();
        assertEquals(2.5f, image.getScale(), 1e-3);
        doubleTap();
        assertEquals(fit, image.getScale(), 1e-4);
    }
}
