/*
 * Sends a push broadcast to the app, lets the main looper deliver it, and checks that the receiver
 * starts GcmIntentService with the push's extras while holding a wake lock. It then runs the
 * service by hand and expects the wake lock released, a notification posted and one unread message
 * stored.
 */
package com.dorvarix.android.flip.sp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.sp.dao.EmailDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** A push broadcast, sent as the push service sends it, reaching GcmIntentService through the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void pushIntentIsHandedToTheServiceUnderAWakeLock() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The category is the app's package name and message_type is "deleted_messages"; the title
        // and message extras should reach the started service.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("message_type", "deleted_messages")
                .putExtra("title", "Notice")
                .putExtra("message", "Some messages were dropped");
        app.sendBroadcast(push);
        // The broadcast is only delivered once the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("Notice", started.getStringExtra("title"));
        // The wake lock is still held here because the service has not run yet.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
        // Runs the service's work directly on the test thread instead of through the service's own
        // thread.
        service.onHandleIntent(started);
        // Once the work is done the same wake lock must no longer be held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID));
        // The message is stored asynchronously, so the test polls for up to 10 s for exactly one
        // unread ("No") email.
        TestSupport.waitUntil("the message stored", 10000, () -> EmailDao.getInstance(app).getEmailByStatus("No").size() == 1);
    }
}
