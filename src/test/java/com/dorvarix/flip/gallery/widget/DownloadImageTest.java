/*
 * Checks that DownloadImage.startDownload saves a page that a local HTTP server sends in chunks
 * with no Content-Length. The server answers any path with 5000 bytes of value 7. The call must
 * return true, and the file named after the URL's last segment in the app's files directory must
 * then hold exactly those bytes.
 */
package com.dorvarix.flip.gallery.widget;

import static org.junit.Assert.*;
import android.os.Environment;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadImageTest {

    @Test
    public void aPageSentInChunksWithoutItsLengthIsSaved() throws Exception {
        // Reports external storage as mounted, so any storage check in the download code passes
        // under Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] page = new byte[5000];
        Arrays.fill(page, (byte) 7);
        // Port 0 lets the system pick a free port, which is read back from getAddress when the URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // 0: chunked, no Content-Length
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        try {
            assertTrue(DownloadImage.startDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/pg001.jpg", dir.getPath()));
        } finally {
            // Stopped in finally, so a failed or throwing download doesn't leave the server
            // running.
            server.stop(0);
        }
        // The saved file must be named pg001.jpg, the URL's last segment, inside the directory
        // given.
        assertArrayEquals(page, Files.readAllBytes(new File(dir, "pg001.jpg").toPath()));
    }
}
