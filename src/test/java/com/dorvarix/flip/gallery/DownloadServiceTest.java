/*
 * Starts DownloadService with the extras that describe an issue section and checks which page
 * files it writes. Only the pages after the first downloadCount are saved, under external storage
 * in fileName/type/date/code.
 */
package com.dorvarix.flip.gallery;

import static org.junit.Assert.*;
import android.content.Intent;
import android.os.Environment;
import com.dorvarix.android.flip.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void startedWithItsExtrasItDownloadsThePagesNotYetSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // totalPages 4 with downloadCount 2 should give only pages 3 and 4, named "pg" plus a
        // three-digit page number plus ".jpg".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("prefix", "http://content.example/iet-app/sp/").putExtra("date", "20250609")
                .putExtra("large", "pg").putExtra("totalPages", 4).putExtra("downloadCount", 2)
                .putExtra("fileName", "flip").putExtra("type", "SP").putExtra("code", "A");
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        final File dir = new File(Environment.getExternalStorageDirectory(), "flip/SP/20250609/A");
        // Waits until the last page has bytes on disk.
        TestSupport.waitUntil("pages 3 and 4", 20000, () -> new File(dir, "pg004.jpg").length() > 0);
        String[] saved = dir.list();
        // list() gives no fixed order, so the names are sorted before comparing.
        Arrays.sort(saved);
        assertArrayEquals(new String[] {"pg003.jpg", "pg004.jpg"}, saved);
    }
}
