package com.dorvarix.android.flip;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Shared steps of the Robolectric tests: network state, waiting for the app's background work, the stand-in server's log. */
public final class TestSupport {

    private static final String[] SINGLETONS = {
            "com.dorvarix.android.flip.sp.util.PreferencesUtils",
            "com.dorvarix.android.flip.sp.dao.AppDao",
            "com.dorvarix.android.flip.sp.dao.AdDao",
            "com.dorvarix.android.flip.sp.dao.BookInfoDao",
            "com.dorvarix.android.flip.sp.dao.SupplementInfoDao",
            "com.dorvarix.android.flip.sp.dao.BookMarksDao",
            "com.dorvarix.android.flip.sp.dao.BookLastViewDao",
            "com.dorvarix.android.flip.sp.dao.EmailDao",
            "com.dorvarix.android.flip.sp.dao.FeedbackDao",
            "com.dorvarix.android.flip.sp.dao.GetVersionDao",
            "com.dorvarix.android.flip.sp.dao.ScheduleDownloadDao",
            "com.dorvarix.android.flip.util.GcmUtil",
    };

    private TestSupport() {
    }

    /** Drops the app's singletons, so that each test starts from its own application's files and preferences. */
    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        AppManager.getActivityStack().clear();
    }

    /** Sets the active network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or null for none. */
    public static void setNetwork(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /** Runs the main looper until the condition holds, letting background threads work; fails after the timeout. */
    public static void waitUntil(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** What the content server stand-in has been sent (one line per request). */
    public static String serverLog() throws Exception {
        File log = new File("target/content-server.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }
}
