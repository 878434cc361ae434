/*
 * Runs ImageDownloadService against a JDK HttpServer on a loopback port and records the listener's
 * callbacks in atomic fields that the test thread reads. The handler answers each page with its
 * own path as the body and gives a few names special behaviour. Two latches hold back the answer
 * for /p1.jpg: firstAsked tells the test the service has asked for it, and release lets the
 * handler answer. The service helper turns short page names into URLs for this server. The tests
 * cover pausing and continuing, a response with no length, a 404 that later succeeds, and a
 * malformed URL.
 */
package com.dorvarix.android.flip.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvarix.android.flip.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Page downloads from a small server on this machine: each page is saved and counted or reported
 * failed, and the finish comes once every page of the list is saved, also across a pause.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloadServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Counted down when the handler receives /p1.jpg, so the test can pause while that page is
     * still in flight.
     */
    private final CountDownLatch firstAsked = new CountDownLatch(1);
    /**
     * Holds back the handler's answer to /p1.jpg for up to 5 s; counted down by the test or in
     * stopServer, so no handler thread is left waiting.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * getAndSet(false) makes only the first request for /late.jpg get a 404; every later request
     * is answered normally.
     */
    private final AtomicBoolean notYetThere = new AtomicBoolean(true);
    /**
     * The listener sets this field rather than adding to it, so it holds the count most recently
     * reported by the service.
     */
    private final AtomicInteger added = new AtomicInteger();
    /**
     * compareAndSet from 0 keeps only the first finish; a finish reported while the count is still
     * 0 would leave it at 0.
     */
    private final AtomicInteger finishedAt = new AtomicInteger(); // pages counted at the first finish
    private final AtomicInteger failed = new AtomicInteger();
    private HttpServer server;
    private File dir;

    @Before
    public void startServer() throws Exception {
        // each page's body is its path; /p1.jpg waits for release, /late.jpg is missing on the first
        // ask, /chunked.jpg comes without a length
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/p1.jpg")) {
                firstAsked.countDown();
                try {
                    // The handler waits for release or for the 5 s timeout, and an interrupt ends
                    // the wait early.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
            // The body is the path itself, for example "/p1.jpg", which is 7 bytes.
            byte[] body = path.getBytes(StandardCharsets.UTF_8);
            if (path.equals("/late.jpg") && notYetThere.getAndSet(false)) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // A length of 0 makes the server use chunked encoding with no Content-Length;
                // otherwise the exact byte count is sent, for example 7.
                exchange.sendResponseHeaders(200, path.equals("/chunked.jpg") ? 0 : body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        dir = folder.newFolder("pages");
    }

    @After
    public void stopServer() {
        // The release comes before stop so that a handler still waiting on /p1.jpg returns;
        // stop(0) does not wait for open exchanges.
        release.countDown();
        server.stop(0);
    }

    private ImageDownloadService service(String... pages) {
        List<String> urls = new ArrayList<String>();
        for (String page : pages) {
            // Entries containing ":" are used as given, which lets a malformed URL through; the
            // rest become loopback URLs on this server's port.
            urls.add(page.contains(":") ? page : "http://127.0.0.1:" + server.getAddress().getPort() + "/" + page);
        }
        return new ImageDownloadService(dir.getPath(), urls, new ImageDownloadService.DownloadStateListener() {
            public void onFinish() {
                finishedAt.compareAndSet(0, added.get());
            }

            public void onFailed() {
                failed.incrementAndGet();
            }

            public void addAFile(int num) {
                added.set(num);
            }

            public void onCancel() {
            }
        });
    }

    @Test
    public void aPausedDownloadContinuedFinishesAfterItsLastPage() throws Exception {
        ImageDownloadService service = service("p1.jpg", "p2.jpg", "p3.jpg");
        service.startDownload();
        // The test waits until the handler has seen the first request, whose answer is held back,
        // before it pauses.
        assertTrue(firstAsked.await(5, TimeUnit.SECONDS));
        service.setPause(true);
        // Releasing after the pause lets the page in flight complete, so exactly one page is
        // counted.
        release.countDown();
        TestSupport.waitUntil("the first page", 5000, () -> added.get() == 1);
        Thread.sleep(300); // the download stops after the page it was loading
        service.setDownloadContinue();
        TestSupport.waitUntil("the finish", 5000, () -> finishedAt.get() > 0 && added.get() == 3);
        // The first finish came only once all three pages were counted, not when the pause stopped
        // the run after one.
        assertEquals(3, finishedAt.get());
        assertEquals(3, dir.list().length);
    }

    @Test
    public void aPageWithoutLengthIsSavedAndAMissingOrMalformedOneIsReportedAndFetchedOnContinue() throws Exception {
        ImageDownloadService service = service("chunked.jpg", "late.jpg", "htp:/bad.jpg");
        service.startDownload();
        // The two failures are the 404 for late.jpg and the URL with a malformed scheme.
        TestSupport.waitUntil("two failures", 5000, () -> failed.get() == 2);
        // The file takes the last path segment as its name and holds the whole body even though no
        // length was sent.
        assertEquals("/chunked.jpg", new String(Files.readAllBytes(new File(dir, "chunked.jpg").toPath()), StandardCharsets.UTF_8));
        assertEquals(1, added.get());
        // Continuing asks again for the pages that failed: late.jpg now succeeds, raising the
        // count to 2, and the malformed URL fails a third time.
        service.setDownloadContinue();
        TestSupport.waitUntil("the malformed page failing again", 5000, () -> failed.get() == 3);
        assertEquals(2, added.get());
        assertEquals("/late.jpg", new String(Files.readAllBytes(new File(dir, "late.jpg").toPath()), StandardCharsets.UTF_8));
    }
}
