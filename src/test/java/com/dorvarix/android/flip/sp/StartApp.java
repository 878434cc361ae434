package com.dorvarix.android.flip.sp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.sp.activity.MainActivity;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.skypost.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app the way Android does, with Robolectric as its host and the content server stand-in
 * answering: SpApp and the launcher activity MainActivity, a first start and a second start with the
 * stored data. Prints what the screen shows and saves a picture of it to target/start-screen.png.
 * Run it by name: mvn -q test -Dtest=StartApp (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    // the cover's and the shelf tiles' controls, two by two
    private static final Integer[] CONTROLS = {R.id.download_, R.id.download_layout, R.id.pasue_, R.id.pasue_layout,
            R.id.continue_, R.id.continue_layout, R.id.read_, R.id.read_layout, R.id.delete_, R.id.delete_layout};
    private static final String[] STATES = {"download", "pause", "continue", "read", "delete"};

    @Test
    public void start() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);

        System.out.println("== first start");
        ActivityController<MainActivity> first = startMain();
        print(first.get());
        save(first.get(), new File("target/start-screen.png"));
        first.pause().stop().destroy();

        System.out.println("== second start, with the stored data");
        ActivityController<MainActivity> second = startMain();
        print(second.get());
        second.pause().stop().destroy();
    }

    private static ActivityController<MainActivity> startMain() throws Exception {
        boolean setup = PreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).getFirstInit();
        int pushes = TestSupport.serverLog().split("pushDevice", -1).length;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        TestSupport.waitUntil("the update", 30000, () -> ((TextView) activity.findViewById(R.id.pages)).length() > 0);
        System.out.println("first-start setup: " + (setup ? "ran" : "not needed")
                + "; device id pushed: " + (TestSupport.serverLog().split("pushDevice", -1).length > pushes));
        // the covers arrive from the stand-in in the background (one still missing shows its placeholder)
        try {
            TestSupport.waitUntil("the covers", 10000, () -> loaded(activity, R.id.cover_image) && loaded(activity, R.id.bookinfo_cover));
        } catch (AssertionError e) {
            System.out.println("(a cover did not arrive)");
        }
        return controller;
    }

    private static boolean loaded(MainActivity activity, int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    private static void print(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        walk(activity.getWindow().getDecorView(), out);
        // the footer bar comes first in the layout, but shows at the bottom
        View bar = activity.findViewById(R.id.footer_bar);
        out.append("footer:");
        for (int i = 0; i < ((ViewGroup) bar).getChildCount(); i++) {
            View button = ((ViewGroup) bar).getChildAt(i);
            if (button.getVisibility() == View.VISIBLE) {
                out.append(" [").append(button.getContentDescription()).append("]");
            }
        }
        System.out.println(out);
    }

    // visible texts in order; each shelf tile and the cover also show which control is visible
    private static void walk(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int id = view.getId();
        int control = Arrays.asList(CONTROLS).indexOf(id);
        if (control >= 0) {
            out.append("  [state: ").append(STATES[control / 2]).append("]\n");
        } else if (id == R.id.cover_image) {
            out.append("today's issue:\n");
        } else if (id == R.id.bookinfo_cover) {
            out.append("shelf tile:\n");
        } else if (id == R.id.footer_bar) {
            return;
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadData() != null) {
            out.append("  description: ").append(shadowOf((WebView) view).getLastLoadData().data).append('\n');
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), out);
            }
        }
    }

    private static void save(MainActivity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("picture: " + file.getPath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }
}
