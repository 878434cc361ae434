/*
 * Checks ReadImage's two ways of decrypting a page, using one page image fetched over HTTP. For an
 * "iet" page, EncryptUtil wraps the page key under an app key. For any other page, DES wraps a
 * 16-byte AES/ECB page key under the master key. Both app keys are read from ReadImage's private
 * static fields, so the test follows whatever values ReadImage holds. A second test checks that a
 * spread with no pages gives null.
 */
package com.dorvarix.flip.gallery.widget;

import static org.junit.Assert.*;
import com.dorvarix.flip.gallery.util.EncryptUtil;
import com.dorvarix.umagazine.utility.encryption.CipherEncryptor;
import com.dorvarix.umagazine.utility.encryption.DES;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReadImageTest {

    // the app key that page keys are sent under, as ReadImage holds it
    private static String appKey(String name) throws Exception {
        // Reflection on a private static field: get(null) works only because the field is static,
        // and renaming it makes this throw NoSuchFieldException.
        Field field = ReadImage.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(null);
    }

    @Test
    public void pageFilesEncryptedUnderAPageKeyAreReadBack() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File plain = new File(dir, "pg001.jpg");
        // Files.copy without REPLACE_EXISTING throws if pg001.jpg is already in the files
        // directory.
        try (InputStream in = new URL("http://content.example/iet-app/sp/20250609/pg001.jpg").openStream()) {
            Files.copy(in, plain.toPath());
        }
        byte[] page = Files.readAllBytes(plain.toPath());
        // "iet" pages: AES under a page key sent encrypted under the app key and issue name
        File iet = new File(dir, "iet.jpg");
        try (InputStream in = new FileInputStream(plain); FileOutputStream out = new FileOutputStream(iet)) {
            com.dorvarix.android.flip.util.EncryptUtil.encrypt(in, out, "page-key");
        }
        // The wrapping key is the MD5 of the app key followed by the issue name "20250609", the
        // same issue passed as the last argument to decryption.
        String ietKey = EncryptUtil.encrypt("page-key", EncryptUtil.MD5(appKey("IET_KEY") + "20250609"));
        assertArrayEquals(page, ReadImage.decryption(iet, ietKey, "iet", "20250609"));
        // other pages: AES/ECB under a 16-byte page key sent DES-encrypted under the master key
        CipherEncryptor.setAlgorithm("AES");
        CipherEncryptor.setMode("ECB");
        // Set before encryptFile, which takes only the key, the source file and the target path.
        CipherEncryptor.setPadding("PKCS7Padding");
        File other = new File(dir, "other.jpg");
        CipherEncryptor.encryptFile("0123456789abcdef", plain, other.getPath());
        String key = new DES().encrypt("0123456789abcdef", appKey("MASTER_KEY_PROD"));
        // Decrypts and decodes in one call; only the width of the decoded bitmap is checked.
        assertEquals(1000, ReadImage.getBitmap(other, key, "pdf", "20250609").getWidth());
    }

    @Test
    public void aSpreadWithNeitherPageIsNullForThePlaceholder() {
        // Spread index 7 with both pages null; both combine methods must give null.
        assertNull(ReadImage.combineBitmap(null, null, 7));
        assertNull(ReadImage.combineBitmapTN(null, null, 7));
    }
}
