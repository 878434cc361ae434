/*
 * Encrypts and decrypts with AES, for Base64 strings and for streams, and hex-encodes MD5 digests.
 * Every cipher method turns the passphrase into a 16-byte AES key by taking the MD5 digest of its
 * UTF-8 bytes, so any string works as a key, and the same string must be used to decrypt.
 * getEncryptContent combines the two: the passphrase it passes is the uppercase hex MD5 of
 * FLIPAPP_KEY.
 */
package com.dorvarix.android.flip.util;

import android.util.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptUtil {

    static final String ALGORITHM = "AES";
    static final String FLIPAPP_KEY = "<FLIPAPP_KEY>";
    static final String ALGORITHM_HASH = "MD5";
    static final String ENCODING = "UTF-8";

    public static String encrypt(String src, String privateKey)
            throws Exception {
        byte[] digest = MessageDigest.getInstance(ALGORITHM_HASH).digest(privateKey.getBytes(ENCODING));
        SecretKeySpec key = new SecretKeySpec(digest, ALGORITHM);

        // Only the algorithm name is given, so mode and padding are the provider's defaults;
        // encrypting and decrypting sides must use providers that agree on them.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypt = cipher.doFinal(src.getBytes(ENCODING));
        // Base64.DEFAULT wraps the output with newlines; decrypt uses the same flag to read it
        // back.
        return Base64.encodeToString(encrypt, Base64.DEFAULT);
    }

    public static void encrypt(InputStream is, OutputStream os, String privateKey)
            throws Exception {

        byte[] digest = MessageDigest.getInstance(ALGORITHM_HASH).digest(
                privateKey.getBytes(ENCODING));
        SecretKeySpec key = new SecretKeySpec(digest, ALGORITHM);

        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        OutputStream out = new CipherOutputStream(os, cipher);

        byte[] buf = new byte[1024];
        int numRead;
        // Copies 1024-byte chunks until read returns -1; a read of 0 bytes just loops again.
        while ((numRead = is.read(buf)) >= 0) {
            out.write(buf, 0, numRead);
        }

        // Closing the cipher stream writes the final padded block and also closes os; the input
        // stream stays open.
        out.close();
    }


    public static String decrypt(String src, String privateKey)
            throws Exception {
        byte[] digest = MessageDigest.getInstance(ALGORITHM_HASH).digest(
                privateKey.getBytes(ENCODING));
        SecretKeySpec key = new SecretKeySpec(digest, ALGORITHM);

        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Expects the Base64 produced by encrypt; errors from decoding or from doFinal are thrown
        // to the caller.
        byte[] encrypt = cipher.doFinal(Base64.decode(src, Base64.DEFAULT));
        return new String(encrypt, ENCODING);
    }


    public static void decrypt(InputStream is, OutputStream os, String privateKey)
            throws Exception {
        byte[] digest = MessageDigest.getInstance(ALGORITHM_HASH).digest(
                privateKey.getBytes(ENCODING));
        SecretKeySpec key = new SecretKeySpec(digest, ALGORITHM);

        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        OutputStream out = new CipherOutputStream(os, cipher);

        byte[] buf = new byte[1024];
        int numRead;
        while ((numRead = is.read(buf)) >= 0) {
            out.write(buf, 0, numRead);
        }

        out.close();
    }

    public static byte[] decryptToByte(String src, String privateKey)
            throws Exception {
        byte[] digest = MessageDigest.getInstance(ALGORITHM_HASH).digest(
                privateKey.getBytes(ENCODING));
        SecretKeySpec key = new SecretKeySpec(digest, ALGORITHM);

        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Same as decrypt, but returns the plaintext bytes without decoding them as UTF-8.
        return cipher.doFinal(Base64.decode(src, Base64.DEFAULT));
    }

    public static String MD5(String str) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {

            // getBytes() without a charset uses the platform default, unlike the UTF-8 used to
            // derive the AES keys.
            byte[] strTemp = str.getBytes();
            // 使用MD5创建MessageDigest对象
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);

            byte[] md = mdTemp.digest();
            int j = md.length;
            char strs[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte digestByte = md[i];
                // The byte is widened to int with sign extension, and the mask keeps only the
                // nibble: 0xA7 (-89) gives 0xA for the high half and 0x7 for the low, so "a7",
                // which toUpperCase turns into "A7". The 16 digest bytes give 32 characters.
                strs[k++] = hexDigits[digestByte >>> 4 & 0xf];
                strs[k++] = hexDigits[digestByte & 0xf];
            }
            return new String(strs).toUpperCase();
        } catch (Exception e) {
            // Any failure yields an empty string.
            return "";
        }
    }

    /**
     * Returns the Base64 ciphertext of oriString, or an empty string when encryption fails,
     * because errors are caught and printed here.
     */
    public static String getEncryptContent(final String oriString) throws Exception {

        String encrypted = "";
        try {
            encrypted = EncryptUtil.encrypt(oriString, MD5(FLIPAPP_KEY));
        } catch (Exception e) {
            encrypted = "";
            e.printStackTrace();
        }
        return encrypted;

    }
}
