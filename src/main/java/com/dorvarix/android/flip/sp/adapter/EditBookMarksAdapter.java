/*
 * Adapts bookmarks for an edit list whose rows show date, weekday, one-based page and thumbnail,
 * plus a delete control switched by showDelButton(). A delete removes the bookmark from the shared
 * list and from BookMarksDao. A thumbnail tap finishes the hosting activity and returns, as its
 * RESULT_OK data, an intent aimed at GalleryActivity and filled with the bookmark's fields.
 */
package com.dorvarix.android.flip.sp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.flip.sp.activity.GalleryActivity;
import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.flip.util.DateUtils;
import com.dorvarix.android.skypost.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EditBookMarksAdapter extends BaseAdapter {
	private List<BookMarks> marksLists;
	private Context context;
	private Boolean showDelButton;
	LayoutInflater layoutInflater;
	
	/**
	 * Only flips the flag; rows change the next time getView runs, for example after
	 * notifyDataSetChanged.
	 */
	public void showDelButton() {
		if(!showDelButton)
			showDelButton = true;
		else
			showDelButton = false;
	}

	/**
	 * Stores the caller's list itself, so a delete here also shrinks the caller's list.
	 */
	public EditBookMarksAdapter(Context context, List<BookMarks> lists){
		this.context = context;
		this.marksLists = lists;
		showDelButton = false;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	 * When a row is recycled, the holder comes from its tag. The texts, image, delete visibility
	 * and both listeners are then set again for this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//获取当前的项
		final BookMarks bookMarks = marksLists.get(position);

		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_editbookmarks_layout, null);
			holder.bookMarks_date = (TextView) convertView.findViewById(R.id.marks_date);
			holder.bookMarks_page = (TextView) convertView.findViewById(R.id.marks_page);
			holder.bookMarks_week = (TextView) convertView.findViewById(R.id.marks_week);
			holder.marks_delete = (TextView) convertView.findViewById(R.id.marks_delete);
			holder.bookMarks_image = (ImageView) convertView.findViewById(R.id.marks_imageview);
			//保存到convertView
			convertView.setTag(holder);
		}else{
			holder =  (ViewHolder) convertView.getTag();
		}
		
		if(bookMarks != null){

			int page = bookMarks.getMarksPosition() + 1;
			// Rows whose thumbnail file is missing or empty (length 0) show the placeholder.
			File imgPath = new File(bookMarks.getImageTNPath());
			
			// The yyyyMMdd text is shown as dd.MM.yyyy. A failed parse prints the trace and leaves
			// date and weekOfDate null.
			if(bookMarks.getDate() != null && !"".equals(bookMarks.getDate())){
				SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String weekOfDay = null;
				String date = null;
				Date weekOfDate = null;
				try {
					date = format.format(sdf.parse(bookMarks.getDate()));
					weekOfDate = sdf.parse(bookMarks.getDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The weekday label comes from DateUtils for the parsed date.
				weekOfDay = DateUtils.getWeekOfDate(weekOfDate);
				holder.bookMarks_date.setText(date);
				holder.bookMarks_week.setText(weekOfDay);
			}else {
				// Undated rows clear the weekday so that a recycled row does not keep the previous
				// item's label, and they show the bookmark's name in place of a date.
				holder.bookMarks_week.setText("");
				holder.bookMarks_date.setText(bookMarks.getName());
			}
			holder.bookMarks_page.setText("第" + page + "頁");
			if(imgPath.length() > 0)
				holder.bookMarks_image.setImageURI(Uri.fromFile(imgPath));
			else
				holder.bookMarks_image.setImageResource(R.drawable.ic_stub);
			if(showDelButton) {
				holder.marks_delete.setVisibility(View.VISIBLE);
			}else{
				holder.marks_delete.setVisibility(View.GONE);
			}
			// Removes the first equal bookmark from the shared list and deletes it through the
			// DAO. It then refreshes so that getCount reflects the shorter list.
			holder.marks_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					marksLists.remove(bookMarks);
					BookMarksDao.getInstance(context).deleteBookMarks(bookMarks);
					notifyDataSetChanged();
				}
			});

			holder.bookMarks_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The context must be an Activity. The intent is handed back with RESULT_OK
					// and the activity finishes, so a screen that started it for a result receives
					// the bookmark's fields, including the zero-based marksPosition.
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
					((Activity) context).setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();
				}
			});
		}

		return convertView;
	}
	
	/**
	 * Views are looked up once per inflated row and kept as its tag.
	 */
	private final class ViewHolder{
		public TextView bookMarks_date;
		public TextView bookMarks_page;
		public TextView bookMarks_week;
		public TextView marks_delete;
		public ImageView bookMarks_image;
	}
}
