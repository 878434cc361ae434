package com.dorvarix.umagazine.utility.encryption;

import static org.junit.Assert.*;
import com.dorvarix.android.flip.util.EncryptUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.nio.charset.StandardCharsets;

/** DES and EncryptUtil: what decrypting gives back. */
@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Test
    public void desDecryptTurnsCipherTextBackIntoPlainText() throws Exception {
        // A key whose cipher text for "page 12" is printable ASCII, so it passes through desDecrypt's String unchanged.
        byte[] cipherText = new DES().desEncrypt("page 12".getBytes(StandardCharsets.UTF_8), "key42426");
        String asText = new String(cipherText, StandardCharsets.US_ASCII);
        assertEquals("page 12", new String(DES.desDecrypt(asText, "key42426"), StandardCharsets.UTF_8));
    }

    @Test
    public void decryptToByteReadsWhatEncryptWrote() throws Exception {
        String encrypted = EncryptUtil.encrypt("page 12", "reader");
        assertEquals("page 12", new String(EncryptUtil.decryptToByte(encrypted, "reader"), StandardCharsets.UTF_8));
    }
}
