/*
 * Feeds a Gallery one item per page. getView records its position in the static portraitPosition
 * and finds the page's large file from the thumbnail path. It decodes that file through
 * ReadImage's cache and shows ic_stub if that yields nothing. It then starts a PreloadNextPageTask
 * that decodes the following page into the same cache, so the next view can find it there. The
 * full constructor first empties the two full-size caches that LandscapeGalleryAdapter also uses.
 */
package com.dorvarix.flip.gallery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.dorvarix.flip.gallery.R;
import com.dorvarix.flip.gallery.widget.MyGallery;
import com.dorvarix.flip.gallery.widget.ReadImage;

import java.io.File;

/**
 * One full-size page per item, decoded through ReadImage.getCachedBitmap.
 */
public class PortraitGalleryAdapter extends BaseAdapter {

	private Context context;
	private String[] filepathTN;
	private String largepath;
	private String large;
	private String key;
	private String keyType;
	private String pubDate;
	/**
	 * Static: each call to the full constructor replaces the value for every instance.
	 */
	public static String pageSize;
	/**
	 * The page on screen: set by getView and by the reader when the gallery selects a page.
	 * LandscapeGalleryAdapter reads it.
	 */
	public static int portraitPosition;
	
	/**
	 * Leaves filepathTN null, so getCount and getView need the full constructor.
	 */
	public PortraitGalleryAdapter(Context c) {
		context = c;
	}

	public PortraitGalleryAdapter(Context c, String[] filepathTN,
			String largepath ,String large, String key, String keyType,
			String pubDate, String pagesize) {
		//clear Cache
		ReadImage.verticalImageCache.clear();
		ReadImage.horizontalImageCache.clear();
		
		context = c;
		this.filepathTN = filepathTN;
		this.largepath = largepath;
		this.large = large;
		this.key = key;
		this.keyType = keyType;
		this.pubDate = pubDate;
		PortraitGalleryAdapter.pageSize = pagesize;
	}

	@Override
	public int getCount() {
		return filepathTN.length;

	}

	@Override
	@SuppressLint("NewApi")
	public com.dorvarix.flip.gallery.widget.MyImageView getView(int position, View convertView,
			ViewGroup parent) {
		com.dorvarix.flip.gallery.widget.MyImageView myView = null;
		Bitmap bitmap = null;
		Bitmap pageBitmap = null;
		// Updated for every view built, so it holds the position most recently passed to getView.
		portraitPosition=position;

			// The text after the last '_' of the thumbnail path names the large file.
			String fileName = filepathTN[position].substring(filepathTN[position].lastIndexOf("_")+1 , filepathTN[position].length());
			File file = ReadImage.getFile(largepath,large, fileName);
			// A null or empty file leaves pageBitmap null, and the ic_stub placeholder is shown.
			if(file !=null && file.length() > 0 ){
				try {
					// Exceptions are printed and leave pageBitmap null.
					pageBitmap = ReadImage.getCachedBitmap(file,position,key,keyType,pubDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// preload the next page into the cache
				new PreloadNextPageTask().execute(position); 

			// The stub is decoded again each time a page is missing.
			if(pageBitmap ==null){
				bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_stub);	
			} else{	
				bitmap = pageBitmap;
			}
			myView = new com.dorvarix.flip.gallery.widget.MyImageView(context,
					bitmap.getWidth(),bitmap.getHeight());
			myView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			myView.setUseHardwareAcc(MyGallery.isUseHardwareAcc );
			myView.setImageBitmap(bitmap);
		return myView;
	}

	/**
	 * Only warms the cache: the decoded bitmap is dropped, and the UI-thread callbacks do nothing.
	 */
	private final class PreloadNextPageTask extends AsyncTask<Integer, Integer, String> {

		  
	    @Override  
	    protected void onPreExecute() {  
	    }  
	      
	    @Override  
	    protected String doInBackground(Integer... positions) {  
	        // The next page index. For the last page it equals the length, e.g. 10 with 10 pages,
	        // so nothing is loaded.
	        int index =positions[0]+1;
	        if(index<filepathTN.length){
				String fileName = filepathTN[index].substring(filepathTN[index].lastIndexOf("_")+1 , filepathTN[index].length());
				File file = ReadImage.getFile(largepath,large, fileName);
				// An empty or missing file is skipped, as in getView.
				if(file.length() > 0 ){
					try {
						ReadImage.getCachedBitmap(file,index,key,keyType,pubDate);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	        }
	        return null;  
	    }  
	  
	  
	    @Override  
	    protected void onPostExecute(String result) {  
	    }  
	      
	    @Override  
	    protected void onProgressUpdate(Integer... values) {  
	    }  
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}


}
