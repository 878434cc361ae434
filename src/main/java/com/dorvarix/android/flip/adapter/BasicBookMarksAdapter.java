/*
 * Backs a list view with bookmark rows built from a BookMarks entry and an NBookMark at the same
 * index, plus a delete mode toggled through showDelButton. getView fills a cached ViewHolder with
 * the headline, date, a section line and a background-loaded thumbnail. It then picks the action
 * icons: in delete mode only the delete icon, otherwise the book or global icon, depending on
 * whether publication was within 30 days and on the content-import code. The delete icon opens a
 * confirmation dialog whose OK button removes the row's objects from both shared lists, calls the
 * deleteBookmarks hook and redraws.
 */
package com.dorvarix.android.flip.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.flip.R;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.flip.model.NBookMark;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BasicBookMarksAdapter extends BaseAdapter {
	private static final String TAG = "BookMarksAdapter";
	private Context context;
	private List<BookMarks> marksLists;
	private List<NBookMark> NmarksList;

	LayoutInflater layoutInflater;

	/**
	 * When true, every bound row shows only the delete icon.
	 */
	private Boolean showDelButton;

	/**
	 * Toggles delete mode and returns the new value: false becomes true and returns true, and the
	 * reverse. Rows change only when getView next runs, for example after notifyDataSetChanged.
	 */
	public boolean showDelButton() {
		if (!showDelButton) {
			showDelButton = true;
			return true;
		} else {
			showDelButton = false;
			return false;
		}
	}

	public BasicBookMarksAdapter(Context context,
			List<BookMarks> marksLists, List<NBookMark> NmarksList) {
		this.context = context;
		this.marksLists = marksLists;
		this.NmarksList = NmarksList;
		// Boxed flag, so it must be set before showDelButton unboxes it.
		showDelButton = false;

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The row count comes from marksLists, so NmarksList must hold at least as many entries or
		// getView indexes past its end.
		return marksLists.size();
	}

	@Override
	public Object getItem(int i) {
		return marksLists.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.d(TAG, "Start getView:" + position);

		ViewHolder holder;

		// With no recycled row, the layout is inflated, its child views are looked up once and the
		// holder is kept in the tag for later reuse.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.bookmark_lists,
					null);

			holder.bookMarks_title = (TextView) convertView
					.findViewById(R.id.marks_title);
			holder.bookMarks_date = (TextView) convertView
					.findViewById(R.id.marks_date);
			holder.bookMarks_time = (TextView) convertView
					.findViewById(R.id.bookmark_time);
			holder.bookMarks_section = (TextView) convertView
					.findViewById(R.id.marks_Section);

			holder.bookMarks_image = (ImageView) convertView
					.findViewById(R.id.marks_imageview);

			holder.bookmarks_book = (ImageView) convertView
					.findViewById(R.id.bookmarks_add);
			holder.bookmarks_delete = (ImageView) convertView
					.findViewById(R.id.bookmarks_delete);
			holder.bookmarks_global = (ImageView) convertView
					.findViewById(R.id.bookmarks_global);

			holder.bookMarks_title.setTypeface(Typeface.DEFAULT_BOLD);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		BookMarks marks = marksLists.get(position);
		final NBookMark bkmark = NmarksList.get(position);

		if (bkmark != null) {
			Log.d(TAG, bkmark.getHeadline() + ":" + position);
			if (!(bkmark.getHeadLabel() == null || bkmark.getHeadLabel()
					.isEmpty()))
				holder.bookMarks_title.setText(bkmark.getHeadLabel() + "-"
						+ bkmark.getHeadline());
			else
				holder.bookMarks_title.setText(bkmark.getHeadline());

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			SimpleDateFormat sdf_2 = new SimpleDateFormat("yyyy-MM-dd");
			// The calendar starts at the current time and is moved to the publication date only if
			// parsing succeeds. On failure it stays at now, so the date 30 days on lies in the
			// future and the row takes the recent branch below.
			Calendar c = Calendar.getInstance();

			String date = null;
			try {
				c.setTime(sdf_2.parse(bkmark.getPubDate()));
				// The string is parsed again for the display text, turning yyyy-MM-dd into
				// dd/MM/yyyy. On failure date stays null and both date views receive null.
				date = sdf.format(sdf_2.parse(bkmark.getPubDate()));

			} catch (ParseException e) {
				e.printStackTrace();
			}

			// 30 days after the publication date
			c.add(Calendar.DATE, 30);
			Date dateAft30 = c.getTime();

			holder.bookMarks_date.setText(date);
			// The same text goes into both the date view and the time view.
			holder.bookMarks_time.setText(date);

			// Section joins column, author names and organization with " | ", leaving out the page
			// name; for example column Cricket and author text "[A, B]" give "Cricket | A, B".
			String section = "";
			if (bkmark.getColumn() != null
					&& !bkmark.getColumn().isEmpty()) {
				section = bkmark.getColumn();
			}
			if (bkmark.getAuthors() != null) {
				if (bkmark.getAuthors().getAuthorName() != null
						&& !bkmark.getAuthors().getAuthorName()
								.isEmpty()) {
					// the author list's text form is wrapped in brackets; strip them
					if (!section.isEmpty())
						section = section
								+ " | "
								+ bkmark.getAuthors()
										.getAuthorName()
										.toString()
										.substring(
												1,
												bkmark.getAuthors()
														.getAuthorName()
														.toString()
														.length() - 1);
					else
						section = bkmark
								.getAuthors()
								.getAuthorName()
								.toString()
								.substring(
										1,
										bkmark.getAuthors()
												.getAuthorName()
												.toString()
												.length() - 1);
				}
			}

			if (bkmark.getOrganization() != null) {
				// The organization gets a separator before it only when something precedes it.
				section = (section.isEmpty() ? "" : section + " | ")
						+ bkmark.getOrganization();
			}
			holder.bookMarks_section.setText(section);

			// VISIBLE is set before the download starts, so the view keeps its current image until
			// the task delivers a bitmap.
			if (bkmark.getThumbnail() != null
					&& !bkmark.getThumbnail().isEmpty()) {

				Log.d(TAG, bkmark.getThumbnail());

				holder.bookMarks_image.setVisibility(View.VISIBLE);

				new DownloadImageTask(
						holder.bookMarks_image).execute(bkmark.getThumbnail());

			} else {
				holder.bookMarks_image.setVisibility(View.GONE);
			}

			// Delete mode hides both other icons. Otherwise the delete icon is hidden and exactly
			// one of book or global is shown.
			if (showDelButton) {
				holder.bookmarks_global.setVisibility(View.GONE);
				holder.bookmarks_book.setVisibility(View.GONE);
				holder.bookmarks_delete.setVisibility(View.VISIBLE);

			} else {
				// Within 30 days of publication, global shows only for a non-null, non-empty
				// content-import code other than "001", and book shows otherwise. Past 30 days
				// global always shows. For example, code "001" on a 10-day-old item gives book.
				if (dateAft30.after(new Date())) {
					// The empty-string test comes first and is null-safe; the null check then
					// excludes null before "001" is compared.
					if (!""
							.equals(bkmark
									.getContentImport())
							&& bkmark.getContentImport() != null
							&& !"001".equals(bkmark
									.getContentImport())) {
						holder.bookmarks_global
								.setVisibility(View.VISIBLE);
						holder.bookmarks_book
								.setVisibility(View.GONE);
					} else {
						holder.bookmarks_global
								.setVisibility(View.GONE);
						holder.bookmarks_book
								.setVisibility(View.VISIBLE);
					}

				} else {
					holder.bookmarks_global
							.setVisibility(View.VISIBLE);
					holder.bookmarks_book.setVisibility(View.GONE);
				}
				holder.bookmarks_delete.setVisibility(View.GONE);

			}

		}

		// Listeners capture this row's objects at bind time and replace the recycled view's
		// previous listeners.
		holder.bookmarks_delete.setOnClickListener(new DeleteListener(marks,
				bkmark));

		holder.bookMarks_image.setOnClickListener(new ViewDetailListener(marks,
				bkmark));

		return convertView;
	}

	public final class ViewHolder {
		public TextView bookMarks_title;
		public TextView bookMarks_section;
		public TextView bookMarks_date;
		public TextView bookMarks_time;
		public ImageView bookMarks_image;
		public ImageView bookmarks_book;
		public ImageView bookmarks_delete;
		public ImageView bookmarks_global;

	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// Any exception, such as a bad URL or a failed connection, is logged with the URL and
			// yields null.
			try (InputStream in = new URL(urls[0]).openStream()) {
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e(TAG, "thumbnail " + urls[0], e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap leaves whatever image the view already holds.
			if (result != null)
				bmImage.setImageBitmap(result);
		}

	}

	/**
	 * Holds the row's two objects so the dialog's OK handler removes exactly those.
	 */
	private class DeleteListener implements View.OnClickListener {

		private BookMarks bookMarks;
		private NBookMark bkmark;

		public DeleteListener(BookMarks bookMarks, NBookMark bkmark) {
			this.bookMarks = bookMarks;
			this.bkmark = bkmark;
		}

		@Override
		public void onClick(View arg0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getResources().getString(
					R.string.delete_bookmark_alert));
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// List.remove(Object) drops the first element equal to each captured
							// object, shrinking the lists shared with the caller. Both are removed
							// so the two lists stay paired by index before the hook and redraw
							// run.
							marksLists.remove(DeleteListener.this.bookMarks);
							NmarksList.remove(DeleteListener.this.bkmark);
							deleteBookmarks(DeleteListener.this.bkmark);
							notifyDataSetChanged();

						}
					});
			// Cancel closes the dialog without touching either list.
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// User cancelled the dialog
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();

		}

	}

	/**
	 * Called after the row's objects have already left both lists; it does nothing here and a
	 * subclass can override it.
	 */
	public void deleteBookmarks(NBookMark bkmark) {

	}

	/**
	 * Captures the row's objects for a tap on the thumbnail; onClick has no body.
	 */
	private class ViewDetailListener implements View.OnClickListener {

		private BookMarks bookMarks;
		private NBookMark bkmark;

		public ViewDetailListener(BookMarks bookMarks, NBookMark bkmark) {
			this.bookMarks = bookMarks;
			this.bkmark = bkmark;
		}

		@Override
		public void onClick(View arg0) {

		}

	}

}
