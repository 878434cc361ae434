/*
 * Encrypts and decrypts strings, streams and byte arrays with AES, and hex-encodes MD5 digests.
 * Each of the five cipher methods derives its 16-byte AES key the same way, by hashing the UTF-8
 * key text with MD5, so a given key text gives the same key in all of them. String results travel
 * as Base64 text. getEncryptContent joins the two parts by using the hex digest of FLIPAPP_KEY as
 * the key text.
 */
package com.dorvarix.flip.gallery.util;

import android.util.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptUtil {

    /**
     * Passed to Cipher.getInstance with no mode or padding, so both directions use the provider's
     * default transformation for AES and must keep using the same value.
     */
    final static String ALGORITHM = "AES";
    final static String ALGORITHM_HASH = "MD5";

    final static String ENCODING = "UTF-8";
    /**
     * Never used as a key directly: getEncryptContent turns it into a 32-character hex string,
     * which encrypt then hashes again with MD5.
     */
    final static String FLIPAPP_KEY = "flipapp";

    public static String encrypt(String message, String key)
            throws Exception {
        final MessageDigest md = MessageDigest.getInstance(ALGORITHM_HASH);
        // An MD5 digest is always 16 bytes, so the key is AES-128 whatever the length of the key
        // text.
        byte[] digestOfPassword = md.digest(key.getBytes(ENCODING));
        SecretKey secretKey = new SecretKeySpec(digestOfPassword, ALGORITHM);
        final Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        final byte[] plainTextBytes = message.getBytes(ENCODING);
        final byte[] cipherText = cipher.doFinal(plainTextBytes);
        // Base64 Encode
        return Base64.encodeToString(cipherText, Base64.DEFAULT);
    }

    public static void encrypt(InputStream is, OutputStream os, String key)
            throws Exception {
        final MessageDigest md = MessageDigest.getInstance(ALGORITHM_HASH);
        byte[] digestOfPassword = md.digest(key.getBytes(ENCODING));
        SecretKey secretKey = new SecretKeySpec(digestOfPassword, ALGORITHM);
        final Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        os = new CipherOutputStream(os, cipher);

        byte[] b = new byte[1024];
        int numberOfByteRead;
        while ((numberOfByteRead = is.read(b)) >= 0) {
            os.write(b, 0, numberOfByteRead);
        }

        // Closing the CipherOutputStream writes the final padded block and also closes the
        // caller's stream; the input stream is left open for the caller.
        os.close();
    }

    public static String decrypt(String message, String key)
            throws Exception {
        final MessageDigest md = MessageDigest.getInstance(ALGORITHM_HASH);
        byte[] digestOfPassword = md.digest(key.getBytes(ENCODING));
        SecretKey secretKey = new SecretKeySpec(digestOfPassword, ALGORITHM);
        final Cipher decipher = Cipher.getInstance(ALGORITHM);
        decipher.init(Cipher.DECRYPT_MODE, secretKey);

        // Decode base64 to get bytes
        byte[] dec = Base64.decode(message, Base64.DEFAULT);
        byte[] utf8 = decipher.doFinal(dec);
        // Decode using utf-8
        return new String(utf8, ENCODING);
    }

    public static void decrypt(InputStream is, OutputStream os, String key)
            throws Exception {
        final MessageDigest md = MessageDigest.getInstance(ALGORITHM_HASH);
        byte[] digestOfPassword = md.digest(key.getBytes(ENCODING));
        SecretKey secretKey = new SecretKeySpec(digestOfPassword, ALGORITHM);
        final Cipher decipher = Cipher.getInstance(ALGORITHM);
        decipher.init(Cipher.DECRYPT_MODE, secretKey);
        os = new CipherOutputStream(os, decipher);

        byte[] b = new byte[1024];
        int numberOfByteRead;
        while ((numberOfByteRead = is.read(b)) >= 0) {
            os.write(b, 0, numberOfByteRead);
        }

        // As in the encrypting copy, close runs the cipher's final step and closes the caller's
        // output stream, while the input stream stays open.
        os.close();
    }

    /**
     * Uses the same key derivation as decrypt, but takes and returns raw bytes with no Base64 or
     * text step, matching what the stream encrypt method writes.
     */
    public static byte[] decodeFile(byte[] encryptBytes, String key) throws Exception{
        final MessageDigest md = MessageDigest.getInstance(ALGORITHM_HASH);
        byte[] digestOfPassword = md.digest(key.getBytes(ENCODING));
        SecretKey secretKey = new SecretKeySpec(digestOfPassword, ALGORITHM);
        final Cipher decipher = Cipher.getInstance(ALGORITHM);
        decipher.init(Cipher.DECRYPT_MODE, secretKey);
        return decipher.doFinal(encryptBytes);
    }

    /**
     * Upper-case hex MD5 digest of the given string.
     */
    public static String MD5(String srcStr) {
        char[] strDigits = {
                '0','1','2','3','4','5','6','7','8','9','a','b',
                'c','d','e','f'
        };
        try {
            // getBytes() without a charset uses the platform default, unlike the UTF-8 the cipher
            // methods use.
            byte[] btInput = srcStr.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] btResults = mdInst.digest();
            int intLen = btResults.length;
            char[] strResult = new char[intLen*2];
            int charIndex = 0;
            for(int i=0; i<intLen; i++) {
                byte btChar = btResults[i];
                // The byte is sign-extended to int, so the mask after the unsigned shift keeps
                // only the high nibble; byte 0xA7 gives 'a' here and '7' on the next line, which
                // toUpperCase turns into "A7".
                strResult[charIndex++] = strDigits[btChar>>>4 & 0xf];
                strResult[charIndex++] = strDigits[btChar & 0xf];
            }
            return new String(strResult).toUpperCase();
        } catch(Exception e) {
            return "";
        }
    }

    /**
     * get encrypt content
     */

    public static String getEncryptContent(String content) throws Exception {
        String encrText = "";

        // get encrypt key
        String encrKey = MD5(EncryptUtil.FLIPAPP_KEY);

        // Encryption failures are printed and swallowed, so this returns an empty string rather
        // than throwing, despite its throws clause.
        try {
            encrText = encrypt(content, encrKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encrText;
    }
}
