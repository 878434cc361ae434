/*
 * Encrypts and decrypts strings and files with DES/CBC/PKCS5Padding, using one static IV for every
 * call and a key built from the key string's bytes. String encryption returns Base64 text, and
 * string decryption expects it. For files, encryptFile Base64-encodes the file bytes, encrypts
 * that text through encrypt, then Base64-decodes the result so raw ciphertext is written;
 * decryptFile re-encodes the ciphertext as Base64, decrypts through the static decrypt(String,
 * String) and Base64-decodes the recovered text back to the original bytes.
 */
package com.dorvarix.umagazine.utility.encryption;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DES {
    /**
     * Eight bytes, one DES block; data encrypted here decrypts only with this same array.
     */
    private static byte[] iv = { (byte) 0x12, (byte) 0x34, (byte) 0x56, (byte) 0x78
            , (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF };
    /**
     * Returns null for a null file, a file longer than Integer.MAX_VALUE bytes, or a stream that
     * ends before the reported length.
     */
    public static byte[] getByte ( File file ) throws Exception{
        byte[] fileBytes = null;
        if(file != null ){
            InputStream is = new FileInputStream ( file );
            try {
                long length = file.length ();
                if (length > Integer.MAX_VALUE) {
                    System.out.println("this file is max ");
                    return null;
                }

                fileBytes = new byte[(int) length];
                int offset = 0;
                int numRead = 0 ;
                // read may fill only part of the buffer, so offset advances by each count; a
                // 10-byte file read as 6 then 4 ends with offset 10.
                while ( offset < fileBytes.length && (numRead = is.read ( fileBytes,offset,fileBytes.length - offset ) ) >= 0 ){
                    offset +=numRead;
                }

                if(offset < fileBytes.length ){
                    System.out.println ( "file length is error" );
                    return null;
                }
            } finally {
                is.close ( );
            }
        }
        return fileBytes;
    }

    public byte[] desEncrypt(byte[] plainText , String key)throws Exception {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        // DESKeySpec uses the first 8 bytes of the key string in the default charset and throws if
        // fewer are present.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes() );
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES" );
        SecretKey secretKey = keyFactory.generateSecret(keySpec );
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding" );
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec );

        return  cipher.doFinal(plainText);
    }
    
    /**
     * Exceptions are printed and swallowed, so on failure the caller gets the initial value of
     * output instead of Base64 ciphertext.
     */
    public String encrypt(String plainText , String key){
    	byte[] encrypted = null;
    	String output = "input";
    	try {
			encrypted =  desEncrypt(plainText.getBytes() , key);
			output = base64Encode( encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return output;
    }

    public File encryptFile(File plainFile, String newFilePath , String key) throws Exception{

        // The Base64 text of the file is what gets encrypted; a 3-byte file becomes 4 Base64
        // characters plus the trailing newline that Base64.DEFAULT adds, 5 bytes, padded to one
        // 8-byte block.
        String encrypted = encrypt( base64Encode( getByte( plainFile)), key);
        byte[] encryptedBytes = Base64.decode(encrypted, Base64.DEFAULT);
        File newFile = new File( newFilePath);
        OutputStream outputStream = new FileOutputStream( newFile);
        try {
            outputStream.write(encryptedBytes);

            outputStream.flush();
        } finally {
            outputStream.close();
        }

        return newFile;
    }

    public File decryptFile(File encryptedFile, String newFilePath , String key) throws Exception{

        // Base64 encoding is needed because decrypt(String, String) Base64-decodes its input; its
        // output is the Base64 text that encryptFile encrypted, decoded on the next line.
        String decrypted = decrypt( base64Encode( getByte( encryptedFile)), key);
        byte[] decryptedBytes = Base64.decode(decrypted, Base64.DEFAULT);

        File newFile = new File( newFilePath);
        OutputStream outputStream = new FileOutputStream( newFile);
        try {
            outputStream.write(decryptedBytes);

            outputStream.flush();
        } finally {
            outputStream.close();
        }

        return newFile;
    }

    /**
     * Decrypts the string's raw default-charset bytes with no Base64 decoding, unlike
     * decrypt(String, String).
     */
    public static byte[] desDecrypt(String cipherText , String key) throws Exception
    {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        DESKeySpec keySpec = new DESKeySpec(key.getBytes() );
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES" );
        SecretKey secretKey = keyFactory.generateSecret(keySpec );
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding" );
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec );

        return  cipher.doFinal(cipherText.getBytes());
    }

    public static byte[] decrypt(byte[] cipherText , String key) throws Exception
    {
    	
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        DESKeySpec keySpec = new DESKeySpec(key.getBytes() );
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES" );
        SecretKey secretKey = keyFactory.generateSecret(keySpec );
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding" );
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec );
        return  cipher.doFinal(cipherText);
    }
    
    
    /**
     * Base64-decodes the value, decrypts it, and builds a String in the default charset; any
     * failure is printed and null is returned.
     */
    public static final String decrypt(String value, String key) {
        try {
            return new String( decrypt(base64Decode(value.getBytes()), key ) );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null passes through as null; Base64.DEFAULT inserts line breaks, which base64Decode accepts.
     */
    public String base64Encode(byte[] bytes){
        if(bytes == null )return null ;
        return  Base64.encodeToString(bytes,Base64.DEFAULT);
    }

    public static byte[] base64Decode(byte[] bytes){
        if(bytes == null )return null ;
        return Base64.decode(bytes,Base64.DEFAULT);
    }
}
