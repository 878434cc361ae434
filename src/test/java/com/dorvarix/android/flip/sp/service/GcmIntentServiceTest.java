/*
 * Drives GcmIntentService end to end through real push broadcasts: message pushes stored and
 * notified, issue pushes downloaded only on Wi-Fi, registration answers saved and sent to the
 * server, and error notices. Each test starts from reset singletons and a Wi-Fi network. deliver()
 * sends one push and blocks until the started service has finished its work. The tests then follow
 * the notifications into EmailActivity or MainActivity.
 */
package com.dorvarix.android.flip.sp.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.activity.EmailActivity;
import com.dorvarix.android.flip.sp.activity.MainActivity;
import com.dorvarix.android.flip.sp.dao.EmailDao;
import com.dorvarix.android.flip.sp.model.Email;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.skypost.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    /**
     * The push action used by every test except registration.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private SpApp app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        app = (SpApp) RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // A push broadcast to the manifest's receiver; the service it starts runs on a worker thread,
    // its demo wait (5 x 5 s a message, ignoring interrupts) cut short.
    private void deliver(String action, String... extras) throws Exception {
        // The category must match the app's package for the manifest's receiver to get the
        // broadcast.
        Intent push = new Intent(action).addCategory("com.dorvarix.android.skypost");
        // Extras come as key/value pairs; an odd count would throw on extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            push.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
        // The FutureTask keeps any exception from onHandleIntent so that work.get() rethrows it on
        // the test thread.
        FutureTask<Void> work = new FutureTask<>(() -> service.onHandleIntent(started), null);
        Thread worker = new Thread(work);
        worker.start();
        // Polls every 20 ms. The worker is interrupted only when its top stack frame is a sleep
        // call, so work in progress such as network I/O is never interrupted.
        while (worker.isAlive()) {
            StackTraceElement[] stack = worker.getStackTrace();
            if (stack.length > 0 && stack[0].getMethodName().startsWith("sleep")) {
                worker.interrupt();
            }
            worker.join(20);
        }
        // Rethrows any failure of the service as an ExecutionException, failing the test.
        work.get();
    }

    private List<Email> emails() {
        return EmailDao.getInstance(app).getEmail();
    }

    private Notification shown(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void messagePushIsSavedNotifiedAndTheInboxListsItNewestFirst() throws Exception {
        deliver(RECEIVE, "title", "Older", "message", "first text");
        deliver(RECEIVE, "title", "Newer", "message", "second text");
        // Both pushes are stored; newest first, the first email is still unread ("No").
        TestSupport.waitUntil("two saved messages", 10000, () -> emails().size() == 2);
        assertEquals("No", emails().get(0).getStatus());
        // Both messages share NOTIFICATION_ID, so the second replaces the first and its text is
        // shown.
        assertEquals("second text", shadowOf(shown(GcmIntentService.NOTIFICATION_ID)).getContentText().toString());

        // Firing the notification's intent starts the inbox; building that activity must cancel
        // the notification.
        shown(GcmIntentService.NOTIFICATION_ID).contentIntent.send();
        EmailActivity inbox = Robolectric.buildActivity(EmailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertNull(shown(GcmIntentService.NOTIFICATION_ID));
        ListView list = inbox.findViewById(R.id.email_listView);
        // The list fills in the background, so the test waits until the adapter has both rows.
        TestSupport.waitUntil("the inbox", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Newer", ((TextView) row.findViewById(R.id.email_title)).getText().toString());

        // Back starts MainActivity and finishes the inbox.
        inbox.findViewById(R.id.header_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(inbox.isFinishing());
    }

    @Test
    public void issuePushDownloadsThatIssueOnWifiOnlyAndTheMainScreenShowsItDownloaded() throws Exception {
        // Sets the download root to the app's external files directory, where the issue folder
        // SP/20250612 is expected.
        String root = app.getExternalFilesDir(null).toString();
        PreferencesUtils.getInstance(app).setRootpath(root);
        File issue = new File(root, "SP/20250612");
        // On mobile data the issue push is ignored: no notification and no issue folder.
        TestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        deliver(RECEIVE, "title", "New issue", "message", "20250612");
        assertTrue(app.getNotificationIds().isEmpty());
        assertFalse(issue.exists());

        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        deliver(RECEIVE, "title", "New issue", "message", "20250612");
        // On Wi-Fi the pushed date is recorded as the issue downloading until the DOWNLOADED_ID
        // notification appears, after which it is cleared to "".
        assertEquals("20250612", app.getDownloadingIssue());
        TestSupport.waitUntil("download finished", 60000, () -> shown(GcmIntentService.DOWNLOADED_ID) != null);
        assertEquals("", app.getDownloadingIssue());
        // All pages of both sections are expected on disk: 16 under A/large and 8 under B/large.
        assertEquals(16, new File(issue, "A/large").list().length);
        assertEquals(8, new File(issue, "B/large").list().length);

        shown(GcmIntentService.DOWNLOADED_ID).contentIntent.send();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        android.view.ViewGroup shelf = main.findViewById(R.id.bookshelf);
        TestSupport.waitUntil("the shelf", 20000, () -> shelf.getChildCount() > 0);
        View entry = shelf.getChildAt(0); // the content's second issue, 20250612
        assertEquals(View.VISIBLE, entry.findViewById(R.id.read_layout).getVisibility());
        // The shelf entry shows the read layout and 16 of 16 pages.
        assertEquals("16/16頁", ((TextView) entry.findViewById(R.id.bookinfo_pages)).getText().toString());
    }

    @Test
    public void registrationAnswerIsStoredAsTheDeviceIdAndPushedToTheServer() throws Exception {
        // nanoTime makes the id differ on every run, so the log match below cannot hit an earlier
        // registration.
        String id = "reg-" + System.nanoTime();
        deliver("com.google.android.c2dm.intent.REGISTRATION", "registration_id", id);
        assertEquals(id, PreferencesUtils.getInstance(app).getDeviceId());
        // (?s) lets the pattern span the whole log. One line must hold the pushDevice path, a tab,
        // and deviceId equal to this id, ending at a word boundary.
        assertTrue(TestSupport.serverLog().matches("(?s).*/flip-api-sp/pushDevice/\t[^\n]*deviceId=" + id + "\\b.*"));
    }

    @Test
    public void sendErrorAndDeletedMessagesPushesAreSavedAndNotified() throws Exception {
        deliver(RECEIVE, "message_type", "send_error", "error", "SERVICE_NOT_AVAILABLE");
        // The send error is stored first and the deleted notice second, so newest first they sit
        // at indexes 1 and 0.
        deliver(RECEIVE, "message_type", "deleted_messages", "total_deleted", "3");
        TestSupport.waitUntil("two saved notices", 10000, () -> emails().size() == 2);
        assertTrue(emails().get(1).getContent().startsWith("Send error: "));
        assertTrue(emails().get(0).getContent().startsWith("Deleted messages on server: "));
        // The latest notice's text includes its extras, here total_deleted=3.
        assertTrue(shadowOf(shown(GcmIntentService.NOTIFICATION_ID)).getContentText().toString().contains("total_deleted=3"));
    }
}
