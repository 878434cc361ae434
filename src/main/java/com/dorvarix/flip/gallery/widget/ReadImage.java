/*
 * Loads page images from files, turns them into plain bytes by a scheme chosen from the type
 * argument, and decodes them into Bitmaps. Four static maps of soft references, keyed by page
 * position and shared by all callers, hold single pages and two-page spreads. getCachedBitmap and
 * both combine methods first recycle entries outside a seven-position window around the requested
 * position, then return a live cached bitmap or build and store a new one. getFile builds the
 * path, decryption picks the scheme, and convertFileToByteArray reads raw file bytes.
 */
package com.dorvarix.flip.gallery.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;

import com.dorvarix.flip.gallery.util.EncryptUtil;
import com.dorvarix.umagazine.utility.encryption.CipherEncryptor;
import com.dorvarix.umagazine.utility.encryption.DES;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ReadImage {
  private static final String MASTER_KEY_UAT = "<MASTER_KEY_UAT>";
  private static final String MASTER_KEY_PROD = "<MASTER_KEY_PROD>";
  private static String IET_KEY = "<IET_KEY>";
  private static String IM_KEY = "<IM_KEY>";

  public ReadImage() {
  }

  /**
   * Serves as the initial capacity of every cache map and as the exclusive upper bound of the
   * eviction loops, so entries at position 300 or above are never evicted by them.
   */
  private static int SOFT_CACHE_IMAGE = 300;
  private static float MAX_IMAGE_SIZE_FOR_OPENGL = 2048f;

  /**
   * Holds full-resolution single pages for getCachedBitmap; because values are soft references, a
   * key can still be present after the garbage collector has cleared its bitmap.
   */
  public static HashMap<Integer, SoftReference<Bitmap>> verticalImageCache = new HashMap<Integer, SoftReference<Bitmap>>(
    SOFT_CACHE_IMAGE, 0.75f);
  /**
   * Filled only by getCachedBitmapTN, which never evicts, so it keeps one entry per distinct
   * position requested.
   */
  public static HashMap<Integer, SoftReference<Bitmap>> verticalImageCacheTN = new HashMap<Integer, SoftReference<Bitmap>>(
    SOFT_CACHE_IMAGE, 0.75f);
  /**
   * Holds combined two-page bitmaps from combineBitmap, and getBitmapByPosition reads from it.
   */
  public static HashMap<Integer, SoftReference<Bitmap>> horizontalImageCache = new HashMap<Integer, SoftReference<Bitmap>>(
    SOFT_CACHE_IMAGE, 0.75f);
  public static HashMap<Integer, SoftReference<Bitmap>> horizontalImageCacheTN = new HashMap<Integer, SoftReference<Bitmap>>(
    SOFT_CACHE_IMAGE, 0.75f);

  /**
   * Throws a plain Exception when the file is absent or empty, otherwise decrypts the whole file
   * into memory and decodes it at full size with four bytes per pixel; decodeByteArray returns
   * null when the bytes are not a decodable image.
   */
  public static Bitmap getBitmap(File fileImage, String key, String type, String name) throws Exception {
    if (!fileImage.exists() || fileImage.length() == 0)
      throw new Exception("Image missing.");
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
    opt.inPurgeable = true;
    opt.inDither = false;
    opt.inSampleSize = 1;
    opt.inJustDecodeBounds = false;
    byte[] contents = decryption(fileImage, key, type, name);
    return BitmapFactory.decodeByteArray(contents, 0, contents.length, opt);
  }

  /**
   * Same as getBitmap except inSampleSize 2, which halves each dimension: a 1200x1600 page decodes
   * to 600x800, a quarter of the memory.
   */
  public static Bitmap getSmallBitmap(File fileImage, String key, String type, String name) throws Exception {
    if (!fileImage.exists() || fileImage.length() == 0)
      throw new Exception("Image missing.");
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
    opt.inPurgeable = true;
    opt.inDither = false;
    opt.inSampleSize = 2;
    opt.inJustDecodeBounds = false;
    byte[] contents = decryption(fileImage, key, type, name);
    return BitmapFactory.decodeByteArray(contents, 0, contents.length, opt);
  }

  public static Bitmap getCachedBitmap(File fileImage, int pos, String key,
                                    String type, String name) throws Exception {

    // Recycle cached pages that lie outside the window around pos
    for (int i = 0; i < (pos - 3); i++) {
      // Only entries whose bitmap is still live are removed and recycled; entries whose referent
      // was already cleared stay in the map.
      SoftReference<Bitmap> bitmapRef = verticalImageCache.get(i);
      if (bitmapRef != null) {
        Bitmap bitmap = bitmapRef.get();
        if (bitmap != null) {
          verticalImageCache.remove(i);
          bitmap.recycle();
        }
      }
    }

    // Upper side of the window: with pos 10 the first loop clears keys 0 to 6 and this one clears
    // 14 to 299, so keys 7 through 13 survive.
    for (int i = pos + 4; i < SOFT_CACHE_IMAGE; i++) {
      SoftReference<Bitmap> bitmapRef = verticalImageCache.get(i);
      if (bitmapRef != null) {
        Bitmap bitmap = bitmapRef.get();
        if (bitmap != null) {
          verticalImageCache.remove(i);
          bitmap.recycle();
        }
      }
    }

    // A key whose soft reference was cleared falls through to a fresh decode, and the put below
    // replaces the stale entry.
    if (verticalImageCache.containsKey(pos)) {
      SoftReference<Bitmap> bitmapRef = verticalImageCache.get(pos);
      Bitmap bitmap = bitmapRef.get();
      if (bitmap != null) {
        return bitmap;
      }
    }

    // Uses getBitmap rather than getSmallBitmap, so cached pages are full resolution.
    Bitmap bitmap = getBitmap(fileImage, key, type, name);
    SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(bitmap);
    verticalImageCache.put(pos, bitmapRef);
    return bitmap;
  }

  /**
   * Same lookup and store as getCachedBitmap but on verticalImageCacheTN and with no eviction
   * step.
   */
  public static Bitmap getCachedBitmapTN(File fileImage, int pos, String key,
                                      String type, String name) throws Exception {

    if (verticalImageCacheTN.containsKey(pos)) {
      SoftReference<Bitmap> bitmapRef = verticalImageCacheTN.get(pos);
      Bitmap bitmap = bitmapRef.get();
      if (bitmap != null) {
        return bitmap;
      }
    }

    Bitmap bitmap = getBitmap(fileImage, key, type, name);
    SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(bitmap);
    verticalImageCacheTN.put(pos, bitmapRef);
    return bitmap;
  }

  /**
   * Evicts horizontalImageCacheTN outside the window, returns a live cached spread for pos, or
   * else draws the two pages into one new bitmap. On a miss both input pages are recycled after
   * drawing, so callers must not use them afterwards; on a hit they are left untouched.
   */
  public static Bitmap combineBitmapTN(Bitmap firstPage, Bitmap secondPage, int pos) {

    for (int i = 0; i < (pos - 3); i++) {
      SoftReference<Bitmap> bitmapRef = horizontalImageCacheTN.get(i);
      if (bitmapRef != null) {
        Bitmap bitmap = bitmapRef.get();
        if (bitmap != null) {
          Log.d("ReadImage", "del-----start---horizontalImageCacheTN----" + i);
          horizontalImageCacheTN.remove(i);
          bitmap.recycle();
        }
      }
    }

    for (int i = pos + 4; i < SOFT_CACHE_IMAGE; i++) {
      SoftReference<Bitmap> bitmapRef = horizontalImageCacheTN.get(i);
      if (bitmapRef != null) {
        Bitmap bitmap = bitmapRef.get();
        if (bitmap != null) {
          Log.d("ReadImage", "del-----end---horizontalImageCacheTN----" + i);
          horizontalImageCacheTN.remove(i);
          bitmap.recycle();
        }
      }
    }

    if (horizontalImageCacheTN.containsKey(pos)) {
      SoftReference<Bitmap> bitmapRef = horizontalImageCacheTN.get(pos);
      Bitmap bitmap = bitmapRef.get();
      if (bitmap != null) {
        return bitmap;
      }
    }
    Bitmap output = null;
    if (firstPage == null && secondPage == null) {
      // Nothing to combine; callers show their placeholder for null.
      return null;
    } else if (firstPage == null) {
      // Only the second page exists: the output is twice its width and it is drawn in the left
      // half, e.g. a 600-wide page gives a 1200-wide bitmap with the page at x 0 to 599 and the
      // right half transparent.
      int sizeWidth = secondPage.getWidth();
      output = Bitmap.createBitmap(sizeWidth + sizeWidth, secondPage.getHeight(),
        Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      canvas.drawBitmap(secondPage, 0f, 0f, null);
      canvas.save(Canvas.ALL_SAVE_FLAG);
      canvas.restore();
    } else if (secondPage == null) {
      // Only the first page exists: it is drawn at x equal to its width, so it fills the right
      // half and the left half stays transparent.
      int sizeWidth = firstPage.getWidth();
      output = Bitmap.createBitmap(sizeWidth + sizeWidth, firstPage.getHeight(),
        Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      canvas.drawBitmap(firstPage, sizeWidth, 0f, null);
      canvas.save(Canvas.ALL_SAVE_FLAG);
      canvas.restore();
    } else {
      // Output width is the sum of both widths but height comes from the first page alone, so a
      // taller second page is clipped at the bottom; two 600x800 pages give 1200x800 with the
      // second starting at x 600.
      int width = firstPage.getWidth();
      int height = firstPage.getHeight();
      int width2 = secondPage.getWidth();
      int height2 = secondPage.getHeight();
      output = Bitmap.createBitmap(width + width2, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      canvas.drawBitmap(firstPage, 0f, 0f, null);
      canvas.drawBitmap(secondPage, width, 0f, null);
      canvas.save(Canvas.ALL_SAVE_FLAG);
      canvas.restore();
    }

    // Drawing has already copied the pixels into output, so the inputs can be freed here.
    if (firstPage != null && !firstPage.isRecycled()) {
      firstPage.recycle();
    }
    if (secondPage != null && !secondPage.isRecycled()) {
      secondPage.recycle();
    }

    // Stored under pos so a later call with the same position returns this bitmap while it stays
    // live.
    SoftReference<Bitmap> ref_bmp = new SoftReference<Bitmap>(output);
    horizontalImageCacheTN.put(pos, ref_bmp);
    return output;
  }

  /**
   * Identical to combineBitmapTN but evicts from and stores into horizontalImageCache.
   */
  public static Bitmap combineBitmap(Bitmap firstPage, Bitmap secondPage, int pos) {

    for (int i = 0; i < (pos - 3); i++) {
      SoftReference<Bitmap> bitmapRef = horizontalImageCache.get(i);
      if (bitmapRef != null) {
        Bitmap bitmap = bitmapRef.get();
        if (bitmap != null) {
          Log.d("ReadImage", "del-----start---horizontalImageCache----" + i);
          horizontalImageCache.remove(i);
          bitmap.recycle();
        }
      }
    }

    for (int i = pos + 4; i < SOFT_CACHE_IMAGE; i++) {
      SoftReference<Bitmap> bitmapRef = horizontalImageCache.get(i);
      if (bitmapRef != null) {
        Bitmap bitmap = bitmapRef.get();
        if (bitmap != null) {
          Log.d("ReadImage", "del-----end---horizontalImageCache----" + i);
          horizontalImageCache.remove(i);
          bitmap.recycle();
        }
      }
    }

    if (horizontalImageCache.containsKey(pos)) {
      SoftReference<Bitmap> bitmapRef = horizontalImageCache.get(pos);
      Bitmap bitmap = bitmapRef.get();
      if (bitmap != null) {
        return bitmap;
      }
    }

    Bitmap output = null;
    if (firstPage == null && secondPage == null) {
      // Nothing to combine; callers show their placeholder for null.
      return null;
    } else if (firstPage == null) {
      int sizeWidth = secondPage.getWidth();
      output = Bitmap.createBitmap(sizeWidth + sizeWidth, secondPage.getHeight(),
        Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      canvas.drawBitmap(secondPage, 0f, 0f, null);
      canvas.save(Canvas.ALL_SAVE_FLAG);
      canvas.restore();
    } else if (secondPage == null) {
      int sizeWidth = firstPage.getWidth();
      output = Bitmap.createBitmap(sizeWidth + sizeWidth, firstPage.getHeight(),
        Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      canvas.drawBitmap(firstPage, sizeWidth, 0f, null);
      canvas.save(Canvas.ALL_SAVE_FLAG);
      canvas.restore();
    } else {
      int width = firstPage.getWidth();
      int height = firstPage.getHeight();
      int width2 = secondPage.getWidth();
      int height2 = secondPage.getHeight();
      output = Bitmap.createBitmap(width + width2, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      canvas.drawBitmap(firstPage, 0f, 0f, null);
      canvas.drawBitmap(secondPage, width, 0f, null);
      canvas.save(Canvas.ALL_SAVE_FLAG);
      canvas.restore();
    }

    if (firstPage != null && !firstPage.isRecycled()) {
      firstPage.recycle();
    }
    if (secondPage != null && !secondPage.isRecycled()) {
      secondPage.recycle();
    }

    SoftReference<Bitmap> ref_bmp = new SoftReference<Bitmap>(output);
    horizontalImageCache.put(pos, ref_bmp);
    return output;
  }

  /**
   * Reads horizontalImageCache only, without decoding or evicting; returns null when pos is absent
   * or its bitmap was cleared.
   */
  public static Bitmap getBitmapByPosition(int pos) {
    Bitmap bitmap = null;
    if (horizontalImageCache.containsKey(pos)) {
      SoftReference<Bitmap> bitmapRef = horizontalImageCache.get(pos);
      bitmap = bitmapRef.get();
      if (bitmap != null) {
        return bitmap;
      }
    }
    return bitmap;
  }

  /**
   * Name and type are joined with no separator, so type must carry any dot, e.g. "p12" and ".jpg"
   * give folder/p12.jpg. Returns null when external storage is not mounted, so callers must check
   * before passing the result to getBitmap, which calls exists() on it.
   */
  public static File getFile(String folder, String name, String type) {
    File fileImage = null;
    String filename = name + type;
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      fileImage = new File(folder + "/" + filename);
    }
    return fileImage;
  }

  /**
   * Copies the stream in 4096-byte chunks until read returns -1, so files of any length are read
   * whole; read errors propagate while errors on close are swallowed in the finally block.
   */
  public static byte[] convertFileToByteArray(File f) throws IOException {
    byte[] byteArray = null;
    InputStream inputStream = null;
    ByteArrayOutputStream bos = null;
    try {
      byte[] b = new byte[4096];
      bos = new ByteArrayOutputStream();
      inputStream = new FileInputStream(f);
      int bytesRead = 0;
      while ((bytesRead = inputStream.read(b)) != -1) {
        bos.write(b, 0, bytesRead);
      }
      byteArray = bos.toByteArray();

    } finally {
      if (null != bos) {
        try {
          bos.close();
        } catch (IOException e) {
        }
      }
      if (null != inputStream) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
    return byteArray;
  }

  /**
   * A null key returns the file bytes unchanged. For "iet" and "im" a string is derived by
   * decrypting key with the MD5 of the per-type constant plus name, and the bytes go through
   * EncryptUtil.decodeFile; any other type decrypts key with DES against MASTER_KEY_PROD and hands
   * the file to CipherEncryptor as AES in ECB mode with PKCS7 padding.
   */
  public static byte[] decryption(File f, String key, String type, String name) throws Exception {
    if (key != null) {
      String str = null;
      if ("iet".equals(type)) {
        try {
          str = EncryptUtil.decrypt(key, EncryptUtil.MD5(IET_KEY + name));
        } catch (Exception e) {
          // A failed derivation is only logged, and decodeFile then receives null, so its handling
          // of null decides the result.
          str = null;
          e.printStackTrace();
        }
        byte[] contents = convertFileToByteArray(f);
        return EncryptUtil.decodeFile(contents, str);
      } else if ("im".equals(type)) {
        try {
          str = EncryptUtil.decrypt(key, EncryptUtil.MD5(IM_KEY + name));
        } catch (Exception e) {
          str = null;
          e.printStackTrace();
        }
        byte[] contents = convertFileToByteArray(f);
        return EncryptUtil.decodeFile(contents, str);
      } else {
        str = DES.decrypt(key, MASTER_KEY_PROD);
        // These setters are called statically, so the algorithm, mode and padding are set right
        // before each decryptBytes call.
        CipherEncryptor.setAlgorithm("AES");
        CipherEncryptor.setMode("ECB");
        CipherEncryptor.setPadding("PKCS7Padding");

        String path = f.getPath();
        // Takes the text after the last slash, e.g. "/sdcard/mag/p12.dat" gives "p12.dat"; with no
        // slash lastIndexOf returns -1 and the whole path is used.
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());

        return CipherEncryptor.decryptBytes(str, f, fileName);
      }
    } else {
      // The buffer is sized from available() and filled by a single read call.
      FileInputStream fis = new FileInputStream(f);
      byte[] array = new byte[fis.available()];
      fis.read(array);
      fis.close();
      return array;
    }
  }
}
