package com.dorvarix.android.flip.sp.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.skypost.R;
import com.dorvarix.flip.gallery.widget.DownloadImage;
import com.dorvarix.flip.gallery.widget.GetImageFile;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Steps of the reader's tests: the 9 Jun 2025 issue's pages (fetched once from the content stand-in
 * through the app's DownloadImage, then laid where the shelf keeps them), the shelf's read intent,
 * and touches on the page gallery.
 */
final class GallerySupport {
    static final String PREFIX = "http://content.example/iet-app/sp/";
    static final String DATE = "20250609";
    static final int PAGES = 20;
    private static final File CACHE = new File("target/gallery-pages");
    private static String book;

    private GallerySupport() {
    }

    /** The settings of a first connected start (MainActivity.updateWithConnection), and the fetched pages. */
    static void prepare(Context app) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferencesUtils pref = PreferencesUtils.getInstance(app);
        pref.setRootpath(app.getExternalFilesDir(null).toString());
        pref.setPageSize(app.getString(R.string.setting_full_page));
        pref.setZoomLimit(app.getString(R.string.setting_zoom_2));
        pref.setLimitDownload(app.getString(R.string.setting_wifi));
        book = pref.getRootpath() + "/SP/" + DATE + "/A/";
        fetch("pg", new File(CACHE, "large"));
        fetch("tn_", new File(CACHE, "small"));
    }

    private static void fetch(String kind, File into) {
        if (into.isDirectory() && into.list().length == PAGES) {
            return;
        }
        for (String url : GetImageFile.getImagesUrl(1, PAGES, PREFIX, null, null, DATE, kind)) {
            if (!DownloadImage.startDownload(url, into.getPath())) {
                throw new AssertionError("not fetched from the content stand-in: " + url);
            }
        }
    }

    /** Lays the first large and small pages where the shelf keeps them. */
    static void copy(int large, int small) throws Exception {
        copy("large", "pg", large);
        copy("small", "tn_", small);
    }

    private static void copy(String size, String kind, int count) throws Exception {
        File to = new File(book + size);
        to.mkdirs();
        for (File old : to.listFiles()) {
            old.delete();
        }
        for (int page = 1; page <= count; page++) {
            String name = String.format("%s%03d.jpg", kind, page);
            Files.copy(new File(CACHE, size + "/" + name).toPath(), new File(to, name).toPath());
        }
    }

    static File large(int page) {
        return new File(book + String.format("large/pg%03d.jpg", page));
    }

    static File small(int page) {
        return new File(book + String.format("small/tn_%03d.jpg", page));
    }

    static boolean complete() {
        for (int page = 1; page <= PAGES; page++) {
            if (large(page).length() == 0 || small(page).length() == 0) {
                return false;
            }
        }
        return true;
    }

    /** The read intent of the shelf's cover (BookshelfAdapter.toGallery), with the pages on disk counted now. */
    static Intent shelfIntent(Context context) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("className", "MainActivity");
        intent.putExtra("prefix", PREFIX);
        intent.putExtra("date", DATE);
        intent.putExtra("large", "pg");
        intent.putExtra("small", "tn_");
        intent.putExtra("totalPages", PAGES);
        intent.putExtra("largepath", book + "large");
        intent.putExtra("smallpath", book + "small");
        intent.putExtra("largeDownloadedSize", new File(book + "large").list().length);
        intent.putExtra("smallDownloadedSize", new File(book + "small").list().length);
        intent.putStringArrayListExtra("downloadLargeImages", GetImageFile.getImagesUrl(1, PAGES, PREFIX, null, null, DATE, "pg"));
        intent.putStringArrayListExtra("downloadSmallImages", GetImageFile.getImagesUrl(1, PAGES, PREFIX, null, null, DATE, "tn_"));
        return intent;
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 320);
        touch(view, MotionEvent.ACTION_UP, 320);
        pass(500);
    }

    static void doubleTap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 320);
        touch(view, MotionEvent.ACTION_UP, 320);
        touch(view, MotionEvent.ACTION_DOWN, 320);
        touch(view, MotionEvent.ACTION_UP, 320);
        pass(500);
    }

    /** Two fingers on the middle line, moved from one distance apart to another. */
    static void pinch(View view, float from, float to) {
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, MotionEvent.ACTION_DOWN, 320 - from / 2);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, 320 - from / 2, 320 + from / 2);
        touch(view, MotionEvent.ACTION_MOVE, 320 - from / 2, 320 + from / 2);
        touch(view, MotionEvent.ACTION_MOVE, 320 - to / 2, 320 + to / 2);
        touch(view, MotionEvent.ACTION_POINTER_UP | second, 320 - to / 2, 320 + to / 2);
        touch(view, MotionEvent.ACTION_UP, 320 - to / 2);
        pass(500);
    }

    /** A finger across the middle of the view, from 85% to 15% of its width (forward) or back, then the fling runs out. */
    static void swipe(View view, boolean forward) {
        float from = view.getWidth() * (forward ? 0.85f : 0.15f);
        float to = view.getWidth() * (forward ? 0.15f : 0.85f);
        long start = SystemClock.uptimeMillis();
        for (int step = 0; step <= 6; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action,
                    from + (to - from) * Math.min(step, 5) / 5, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
        // the fling reposts itself until the clock has moved on, so the clock moves in frames and a few due tasks run in each
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int frame = 0; frame < 190; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(8));
            for (int task = 0; task < 20 && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); task++) {
                looper.runOneTask();
            }
        }
    }

    private static long down;

    private static void touch(View view, int action, float... ys) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ys.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
        for (int i = 0; i < ys.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 180;
            coords[i].y = ys[i];
        }
        long now = SystemClock.uptimeMillis();
        down = action == MotionEvent.ACTION_DOWN ? now : down;
        MotionEvent event = MotionEvent.obtain(down, now, action, ys.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        pass(50);
    }

    private static void pass(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
