/*
 * Feeds a fixed array of drawable ids to a Gallery. The item for each position is the resource id
 * itself, and getView reuses an ImageView when one is passed back.
 */
package com.dorvarix.android.flip.sp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dorvarix.android.skypost.R;

/**
 * The guide's pages: one full-screen image per page, in order.
 */
public class GalleryAdapter extends BaseAdapter {
	private static final int[] PAGES = {
			R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3 };

	private Context context;

	public GalleryAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public Integer getItem(int position) {
		return PAGES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// FIT_XY stretches each page to the view's full width and height without keeping its
			// aspect ratio. The MATCH_PARENT params make the view fill the gallery.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		imageView.setImageResource(PAGES[position]);
		return imageView;
	}
}
