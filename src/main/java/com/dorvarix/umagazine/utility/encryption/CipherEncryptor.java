/*
 * Encrypts or decrypts a whole file's contents with a Cipher whose transformation is assembled at
 * call time from three static settings, so callers must set algorithm, mode and padding before any
 * crypt call. The four public methods only choose the direction and hand off to one of two private
 * helpers: cryptFile writes the result to the output path, while cryptBytes returns it. Both
 * helpers read the entire file into memory, register the Bouncy Castle provider and request the
 * cipher from it by the name "BC".
 */
package com.dorvarix.umagazine.utility.encryption;

import java.io.File;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;

public class CipherEncryptor {

	/**
	 * Shared by every caller in the process; together they form the transformation string, such as
	 * "AES/ECB/PKCS5Padding", so a setting left null becomes the text "null" and getInstance
	 * fails.
	 */
	private static String algorithm;
	private static String mode;
	private static String padding;

	public static String getAlgorithm() {
		return algorithm;
	}

	public static void setAlgorithm(String algorithm) {
		CipherEncryptor.algorithm = algorithm;
	}

	public static String getMode() {
		return mode;
	}

	public static void setMode(String mode) {
		CipherEncryptor.mode = mode;
	}

	public static String getPadding() {
		return padding;
	}

	public static void setPadding(String padding) {
		CipherEncryptor.padding = padding;
	}

	public static void encryptFile(String key, File originalFile, String output) throws Exception {
		cryptFile(key, originalFile, output, Cipher.ENCRYPT_MODE);
	}

	public static void decryptFile(String key, File originalFile, String output) throws Exception {
		cryptFile(key, originalFile, output, Cipher.DECRYPT_MODE);
	}

	/**
	 * Same work as encryptFile, except the result is returned instead of written to disk.
	 */
	public static byte[] encryptBytes(String key, File originalFile, String output) throws Exception {
		return cryptBytes(key, originalFile, output, Cipher.ENCRYPT_MODE);
	}

	public static byte[] decryptBytes(String key, File originalFile, String output) throws Exception {
		return cryptBytes(key, originalFile, output, Cipher.DECRYPT_MODE);
	}

	/**
	 * The raw key-string bytes, in the platform default charset, are the key, so their length must
	 * suit the chosen algorithm or init throws.
	 */
	private static void cryptFile(String key, File originalFile, String output, int opmode) throws Exception {
		try {
			/* Get File */
			byte[] originalByte = FileUtils.readFileToByteArray(originalFile);

			/* Init Bouncy Castle Provider with BC (Android) */
			Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

			/* key */
			byte[] keyBytes = key.getBytes();

			/* algorithm */
			Cipher cipher = Cipher.getInstance(CipherEncryptor.getAlgorithm() + "/" + CipherEncryptor.getMode() + "/"
					+ CipherEncryptor.getPadding(), "BC");

			/* Init SecretKey */
			SecretKeySpec skSpec = new SecretKeySpec(keyBytes, CipherEncryptor.getAlgorithm());
			// Only ENCRYPT_MODE encrypts; any other opmode value falls through to decryption.
			if(opmode==Cipher.ENCRYPT_MODE) {
				cipher.init(Cipher.ENCRYPT_MODE, skSpec);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, skSpec);
			}

			/* Encrypt or decrypt */
			byte[] result = cipher.doFinal(originalByte);

			/* Write File */
			FileUtils.writeByteArrayToFile(new File(output), result);
		} catch (Exception e) {

			// Any failure from reading through writing is rethrown as a plain Exception carrying
			// only the message, without the original exception as its cause.
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Mirrors cryptFile step for step but lets exceptions propagate unwrapped.
	 */
	private static byte[] cryptBytes(String key, File originalFile, String output, int opmode) throws Exception {

		/* Get File */
		byte[] originalByte = FileUtils.readFileToByteArray(originalFile);

		/* Init Bouncy Castle Provider with BC (Android) */
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

		/* key */
		byte[] keyBytes = key.getBytes();

		/* algorithm */
		Cipher cipher = Cipher.getInstance(CipherEncryptor.getAlgorithm() + "/" + CipherEncryptor.getMode() + "/"
				+ CipherEncryptor.getPadding(), "BC");

		/* Init SecretKey */
		SecretKeySpec skSpec = new SecretKeySpec(keyBytes, CipherEncryptor.getAlgorithm());
		if(opmode==Cipher.ENCRYPT_MODE) {
			cipher.init(Cipher.ENCRYPT_MODE, skSpec);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, skSpec);
		}

		/* Encrypt or decrypt */
		return cipher.doFinal(originalByte);

	}

}
