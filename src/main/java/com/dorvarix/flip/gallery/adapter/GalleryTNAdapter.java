/*
 * Supplies page thumbnails to a list, one item per path in filepathTN, each labelled with its
 * 1-based page number. Item views are reused through a ViewHolder tag. Each bitmap comes from
 * ReadImage.getCachedBitmapTN, with ic_stub shown when none is returned. Only the full constructor
 * sets the paths and inflater that getCount and getView need, and it first empties ReadImage's two
 * thumbnail caches.
 */
package com.dorvarix.flip.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.flip.gallery.R;
import com.dorvarix.flip.gallery.widget.ReadImage;

import java.io.File;

public class GalleryTNAdapter extends BaseAdapter {

	private Context myContext;
	private String[] filepathTN;
	private String key;
	private String keyType;
	private String pubDate;
    LayoutInflater layoutInflater;

    private final class ViewHolder {
    	public ImageView galleryTNImage;
    	public TextView galleryTNPage;
    }
    
	public GalleryTNAdapter(Context context) {
		this.myContext = context;
	}

	public GalleryTNAdapter(Context context, String[] filepathTN, String key,
			String keyType, String pubDate) {
		//clear Cache
		ReadImage.verticalImageCacheTN.clear();
		ReadImage.horizontalImageCacheTN.clear();
		
		this.myContext = context;
		this.filepathTN = filepathTN;
		this.key = key;
		this.keyType = keyType;
		this.pubDate = pubDate;
		this.layoutInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return filepathTN.length;
	}

	@Override
	public Object getItem(int position) {
		// Items are built from position alone; no item object or stable id is offered.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the item layout and stores its views in a holder; a recycled row
		// reads the holder back from its tag.
		if (convertView == null) {
			    holder = new ViewHolder();
	            convertView = layoutInflater.inflate(R.layout.item_gallery_tn_layout, null);
	            holder.galleryTNPage = (TextView)convertView.findViewById(R.id.gallery_tn_page);
	            holder.galleryTNImage = (ImageView)convertView.findViewById(R.id.gallery_tn_image);
	            convertView.setTag(holder);
	    }else{
	             holder = (ViewHolder)convertView.getTag();
	    }

		Bitmap thumbnail = null;
		
		if (filepathTN.length > 0) {
			File originalFile = new File(filepathTN[position]);
			try {
				// Any exception is printed and leaves thumbnail null, so the stub image is shown.
				thumbnail = ReadImage.getCachedBitmapTN(originalFile, position, key, keyType, pubDate);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Position 0 is labelled "1".
			holder.galleryTNPage.setText(String.valueOf(position + 1));
			if(thumbnail == null){
				holder.galleryTNImage.setImageResource(R.drawable.ic_stub);
			}else{
				holder.galleryTNImage.setImageBitmap(thumbnail);
			}
			
		}
		return convertView;
	}

}
