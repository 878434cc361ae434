/*
 * Builds two-page landscape spreads for a Gallery from the same page list the portrait adapter
 * uses. Each page's full-size file is found from the part of its thumbnail path after the last
 * '_'. It is decoded by ReadImage.getSmallBitmap and joined by ReadImage.combineBitmap, and a
 * spread that cannot be built shows ic_stub. getView writes the static landscapePosition and
 * landscapeSpread and reads PortraitGalleryAdapter.portraitPosition, so the two adapters share
 * page state through static fields. Creating either adapter empties the same two full-size caches.
 */
package com.dorvarix.flip.gallery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.dorvarix.flip.gallery.R;
import com.dorvarix.flip.gallery.widget.MyGallery;
import com.dorvarix.flip.gallery.widget.ReadImage;

import java.io.File;
import java.util.Map;

public class LandscapeGalleryAdapter extends BaseAdapter {

	private Context context;
	boolean flag = true;
	private String[] filepathTN;
	private String largepath;
	private String large;
	private String key;
	private String keyType;
	private String pubDate;
	/**
	 * The page index treated as current in landscape, written by getView.
	 */
	public static int landscapePosition;// current
	public int portraitPosi;// current
	/**
	 * The spread index last passed to getView, also handed to combineBitmap.
	 */
	public static int landscapeSpread;// current
	private Map<String, String> map;
	public static String pageSize;

	/**
	 * Leaves filepathTN null, so getCount and getView need the full constructor.
	 */
	public LandscapeGalleryAdapter(Context c) {
		context = c;
	}

	public LandscapeGalleryAdapter(Context c, String[] filepathTN,
			String largepath ,String large, String key, String keyType, String pubDate,
			String pagesize) {
		
		//clear Cache
		ReadImage.verticalImageCache.clear();
		ReadImage.horizontalImageCache.clear();
		
		context = c;
		this.filepathTN = filepathTN;
		this.key = key;
		this.largepath = largepath;
		this.large = large;
		this.keyType = keyType;
		this.pubDate = pubDate;
		LandscapeGalleryAdapter.pageSize = pagesize;
	}

	@Override
	public int getCount() {
		// Page 0 comes alone, then pages come in pairs. Example: 6 pages give 6/2+1 = 4 spreads:
		// {0}, {1,2}, {3,4}, {5}. 5 pages give 3: {0}, {1,2}, {3,4}.
		return (filepathTN.length / 2) + 1;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
	
		com.dorvarix.flip.gallery.widget.MyImageView myView = null;
		Bitmap spread = null;
		Bitmap firstPage = null;
		Bitmap secondPage = null;
		File file=null;
		landscapeSpread=position;
		portraitPosi=PortraitGalleryAdapter.portraitPosition;

		// This local flag shadows the field of the same name.
		int flag =0;
		// 0 when the portrait page is even, 1 when it is odd; used below to pick which page of a
		// pair is current.
		flag=portraitPosi%2==0?0: 1;// 0,1
		
		// page 0 is shown alone on the right, the last page alone on the left, the rest in pairs
		if (position == 0) {
			landscapePosition = 0;
		
			// The text after the last '_' of the thumbnail path, e.g. "tn_0003.jpg" gives
			// "0003.jpg". With no '_', lastIndexOf is -1 and the whole path is kept.
			String fileName= filepathTN[0].substring(filepathTN[0].lastIndexOf("_")+1 , filepathTN[0].length());
			file= ReadImage.getFile(largepath,large,fileName);
			// A missing or empty file has length 0, so nothing is decoded and spread stays null.
			if (file.length()>0) {
				try {
					firstPage  = ReadImage.getSmallBitmap(file,key,keyType,pubDate);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				// A null second page makes a spread with only its right half filled.
				spread = ReadImage.combineBitmap(firstPage, null, landscapeSpread);
			}
			if(spread ==null){
				spread = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_stub);	
			}
			// The view is sized to the spread bitmap, whether page art or the stub.
			myView = new com.dorvarix.flip.gallery.widget.MyImageView(context,
					spread.getWidth(),spread.getHeight());
			myView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			myView.setUseHardwareAcc(MyGallery.isUseHardwareAcc );
			myView.setImageBitmap(spread);

		} else if (position * 2 - 1 == (filepathTN.length - 1)) {
			// Reached only when the page count is even and this is the last spread: with 6 pages,
			// position 3 gives 3*2-1 = 5, the last index.
			landscapePosition = position * 2 - 1;

			String fileName= filepathTN[position *2 -1].substring(filepathTN[position * 2-1].lastIndexOf("_")+1 , filepathTN[position* 2-1].length());
			file= ReadImage.getFile(largepath, large, fileName);
			if (file.length()>0) {
				try {
					secondPage  = ReadImage.getSmallBitmap(file,key,keyType,pubDate);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				// The page goes in the second argument, the opposite slot from page 0 at position
				// 0.
				spread = ReadImage.combineBitmap(null, secondPage, landscapeSpread);
			}
			if(spread ==null){
				spread = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_stub);	
			}
			myView = new com.dorvarix.flip.gallery.widget.MyImageView(context,
					spread.getWidth(),spread.getHeight());
			myView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			myView.setUseHardwareAcc(MyGallery.isUseHardwareAcc );
			myView.setImageBitmap(spread);
		} else {
				
			// With pair {3,4} at position 2, an even portrait page gives 4 and an odd one gives 3,
			// keeping the portrait page current when it is in this pair.
			landscapePosition = position * 2 - flag;

			
			// The lower page of the pair, index 2p-1, is passed first like page 0 above, and page
			// 2p second.
			String fileName= filepathTN[position *2 -1].substring(filepathTN[position * 2-1].lastIndexOf("_")+1 , filepathTN[position* 2-1].length());
			file= ReadImage.getFile(largepath, large, fileName);
			if (file.length()>0) {
				try {
					firstPage  = ReadImage.getSmallBitmap(file,key,keyType,pubDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				firstPage =null;
			}
			String fileName2= filepathTN[position*2].substring(filepathTN[position * 2].lastIndexOf("_")+1 , filepathTN[position * 2].length());
			file= ReadImage.getFile(largepath, large, fileName2);
			if (file.length()>0) {
					try {
						secondPage  = ReadImage.getSmallBitmap(file,key,keyType,pubDate);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}else{
				secondPage =null;
			}
			// combineBitmap is called only when at least one page decoded; otherwise the stub is
			// used.
			if(firstPage!=null || secondPage!=null){
				spread = ReadImage.combineBitmap(firstPage, secondPage, landscapeSpread);
			}
			if(spread ==null){
				spread = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_stub);	
			}
			myView = new com.dorvarix.flip.gallery.widget.MyImageView(context,
					spread.getWidth(),spread.getHeight());
			myView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			myView.setUseHardwareAcc(MyGallery.isUseHardwareAcc );
			myView.setImageBitmap(spread);
		
		}

		return myView;
	}
	
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

}
