/*
 * Loads images from URLs into ImageViews through Universal Image Loader, in three variants: plain,
 * with a caller-chosen placeholder for empty or failed URLs, and with a size-limited disk cache of
 * re-encoded JPEGs. Each method builds its own configuration, passes it to init on the shared
 * ImageLoader singleton, and then starts the display request, so all three work through one
 * loader.
 */
package com.dorvarix.android.flip.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dorvarix.android.flip.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class BigImageLoaderUtils {


   private static final String TAG = "BigImageLoaderUtils";


    public static void displayImage(Context context,String url,ImageView imageView){
        // Loader setup: thread priority 3, one cached size per image in memory, MD5-named disk
        // files, and LIFO order so the newest request is processed first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        ImageLoader imageLoader=ImageLoader.getInstance();
        imageLoader.init(config);
        imageLoader.displayImage(url, imageView);

    }


    public static void displayImageWithDefaultImage(Context context,String url,ImageView imageView,int image){
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // The image resource id stands in for both an empty URI and a failed load; results are
        // cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(image)
                .showImageOnFail(image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader imageLoader=ImageLoader.getInstance();
        imageLoader.init(config);

        imageLoader.displayImage(url, imageView,options);

    }


    public static void displayImageWithCache(final Context context, String url,final ImageView imageView){
        File cacheDir = StorageUtils.getCacheDirectory(context);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Disk cache in the app's cache directory with hash-code file names; copies are saved as
        // JPEG at quality 75 and at most 480x800, with limits of 50*1024*1024 = 52,428,800 bytes
        // and 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
                .discCacheSize(50*1024*1024)
                .discCacheFileCount(100)
                .build();


        // EXACTLY scales the decoded image to the target view's size. Memory caching is off, so
        // repeat displays read the disk copy when one exists. ic_empty covers an empty URI and
        // ic_stub a failed load.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_stub)
                .build();

        imageLoader.init(config);

        imageLoader.displayImage(url,imageView,displayImageOptions);
    }



}
