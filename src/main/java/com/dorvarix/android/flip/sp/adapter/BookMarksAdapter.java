/*
 * Adapts a list of bookmarks for a list view. Each row shows the date (or the name when undated),
 * the one-based page, a thumbnail, and either a read or a delete button. Rows are recycled through
 * a ViewHolder kept as the row's tag, and each getView call rebinds the listeners to the row's
 * current bookmark. Read and thumbnail taps log the same analytics event and open GalleryActivity
 * with the bookmark's fields. showDelButton() only flips the flag, so rows change the next time
 * getView runs, for example after notifyDataSetChanged.
 */
package com.dorvarix.android.flip.sp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.activity.GalleryActivity;
import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.skypost.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Bookmark list. Each row offers read or delete, switched by showDelButton. A delete removes the
 * bookmark both from the list passed in and from the DAO.
 */
public class BookMarksAdapter extends BaseAdapter {
	private List<BookMarks> marksLists;
	private Context context;
	/**
	 * Boxed Boolean. The constructor sets it to false so the unboxing in showDelButton and
	 * getView never meets null.
	 */
	private Boolean showDelButton;
	LayoutInflater layoutInflater;
	
	private SpApp appState;
	private FirebaseAnalytics firebaseAnalytics;
	
	/**
	 * Toggles between false and true without refreshing; the caller must call notifyDataSetChanged
	 * for visible rows to switch.
	 */
	public void showDelButton() {
		if(!showDelButton)
			showDelButton = true;
		else
			showDelButton = false;
	}

	/**
	 * Keeps the caller's list reference itself. Deletes made here therefore show in the caller's
	 * list, and the caller's changes show here after notifyDataSetChanged.
	 */
	public BookMarksAdapter(Context context, List<BookMarks> lists){
		this.context = context;
		this.marksLists = lists;
		showDelButton = false;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appState = (SpApp) context.getApplicationContext();
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}
	
	@Override
	public int getCount() {
		return marksLists.size();
	}

	@Override
	public Object getItem(int position) {
		return marksLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * A recycled convertView still holds the previous row's texts, image, button visibility and
	 * listeners. Each of them is set again below for this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//获取当前的项
		final BookMarks bookMarks = marksLists.get(position);

		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_bookmarks_layout, null);
			holder.bookMarks_date = (TextView) convertView.findViewById(R.id.marks_date);
			holder.bookMarks_page = (TextView) convertView.findViewById(R.id.marks_page);
			holder.bookMarks_image = (ImageView) convertView.findViewById(R.id.marks_imageview);
			holder.bookmarks_read = (Button) convertView.findViewById(R.id.bookmarks_read);
			holder.bookmarks_delete = (Button) convertView.findViewById(R.id.bookmarks_delete);
			//保存到convertView
			convertView.setTag(holder);
		}else{
			holder =  (ViewHolder) convertView.getTag();
		}
		
		if(bookMarks != null){

			// getMarksPosition is zero-based, so position 0 is labelled page 1.
			int page = bookMarks.getMarksPosition() + 1;
			File imgPath = new File(bookMarks.getImageTNPath());
			
			// File.length() is 0 for a missing or empty thumbnail, and such rows show the
			// placeholder.
			if(bookMarks.getDate() != null && !"".equals(bookMarks.getDate())){
				// The stored yyyyMMdd text is reshown as dd.MM.yyyy, day first and dot-separated.
				// If parsing fails, the stack trace is printed and date stays null, which the
				// TextView shows as empty text.
				SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String date = null;
				try {
					date = format.format(sdf.parse(bookMarks.getDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				holder.bookMarks_date.setText(date);
			}else{
				holder.bookMarks_date.setText(bookMarks.getName());
			}
			holder.bookMarks_page.setText("第" + page + "頁");
			if(imgPath.length() > 0)
				holder.bookMarks_image.setImageURI(Uri.fromFile(imgPath));
			else
				holder.bookMarks_image.setImageResource(R.drawable.ic_stub);
			// Each row shows one of the two buttons and hides the other, chosen by showDelButton.
			if(showDelButton) {
				holder.bookmarks_read.setVisibility(View.GONE);
				holder.bookmarks_delete.setVisibility(View.VISIBLE);
			}else{
				holder.bookmarks_delete.setVisibility(View.GONE);
				holder.bookmarks_read.setVisibility(View.VISIBLE);
			}
		}


		// These listeners capture this position's bookmark, so a recycled row never acts on the
		// item it showed before.
		holder.bookmarks_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// List.remove(Object) drops the first bookmark equal to this one. The DAO then
				// deletes it from storage, and notifyDataSetChanged makes the list re-read
				// getCount so the row disappears.
				marksLists.remove(bookMarks);
				BookMarksDao.getInstance(context).deleteBookMarks(bookMarks);
				notifyDataSetChanged();
			}
		});

		holder.bookmarks_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int page = bookMarks.getMarksPosition() + 1;
				String strPage;
				if (page < 10) {
					strPage = "00"+page;
				} else if (page < 100) {
					strPage = "0"+page;
				} else {
					strPage = ""+page;
				}
				
				// Logs a content_tab event whose title is a fixed prefix followed by the
				// bookmark's raw date text.
				Bundle bundle = new Bundle();
				bundle.putString("screen_name", "我的精選");
				bundle.putString("content_type", "flip_book");
				bundle.putString("title", "晴報Skypost - " + bookMarks.getDate());
				firebaseAnalytics.logEvent("content_tab", bundle);
				
				// isMarks is set to true, and className carries the simple name of the starting
				// context's class. The bookmark's paths, sizes, date, name, page count, zero-based
				// position and key go along with them.
				Intent intent = new Intent(context,GalleryActivity.class);
				intent.putExtra("isMarks", true);
				intent.putExtra("className", context.getClass().getSimpleName());
				intent.putExtra("prefix", bookMarks.getPrefix());
				intent.putExtra("largepath", bookMarks.getLargepath());
				intent.putExtra("smallpath", bookMarks.getSmallpath());
				intent.putExtra("date", bookMarks.getDate());
				intent.putExtra("name", bookMarks.getName());
				intent.putExtra("large", bookMarks.getLarge());
				intent.putExtra("small", bookMarks.getSmall());
				intent.putExtra("totalPages", bookMarks.getTotalPages());
				intent.putExtra("marksPosition", bookMarks.getMarksPosition());
				intent.putExtra("key", bookMarks.getKey());
				context.startActivity(intent);
			}
		});

		// A thumbnail tap does the same as the read button: the same event and the same
		// GalleryActivity intent.
		holder.bookMarks_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int page = bookMarks.getMarksPosition() + 1;
				String strPage;
				if (page < 10) {
					strPage = "00"+page;
				} else if (page < 100) {
					strPage = "0"+page;
				} else {
					strPage = ""+page;
				}
				Bundle bundle = new Bundle();
				bundle.putString("screen_name", "我的精選");
				bundle.putString("content_type", "flip_book");
				bundle.putString("title", "晴報Skypost - " + bookMarks.getDate());
				firebaseAnalytics.logEvent("content_tab", bundle);
				
				Intent intent = new Intent(context,GalleryActivity.class);
				intent.putExtra("isMarks", true);
				intent.putExtra("className", context.getClass().getSimpleName());
				intent.putExtra("prefix", bookMarks.getPrefix());
				intent.putExtra("largepath", bookMarks.getLargepath());
				intent.putExtra("smallpath", bookMarks.getSmallpath());
				intent.putExtra("date", bookMarks.getDate());
				intent.putExtra("name", bookMarks.getName());
				intent.putExtra("large", bookMarks.getLarge());
				intent.putExtra("small", bookMarks.getSmall());
				intent.putExtra("totalPages", bookMarks.getTotalPages());
				intent.putExtra("marksPosition", bookMarks.getMarksPosition());
				intent.putExtra("key", bookMarks.getKey());
				context.startActivity(intent);
			}
		});

		return convertView;
	}
	
	/**
	 * Views are found once when a row is inflated and stored as its tag, so recycled rows skip
	 * findViewById.
	 */
	private final class ViewHolder{
		public TextView bookMarks_date;
		public TextView bookMarks_page;
		public ImageView bookMarks_image;
		public Button bookmarks_read;
		public Button bookmarks_delete;
	}
}
