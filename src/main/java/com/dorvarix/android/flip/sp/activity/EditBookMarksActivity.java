/*
 * Shows a full-screen list of saved bookmarks read once from BookMarksDao and bound to an
 * EditBookMarksAdapter. A header label switches the adapter in and out of delete mode. Any touch
 * that no view consumes closes the screen.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarix.android.flip.sp.adapter.EditBookMarksAdapter;
import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.skypost.R;

import java.util.List;

public class EditBookMarksActivity extends Activity implements View.OnClickListener {

	private EditBookMarksAdapter mAdapter;
	private List<BookMarks> bookMarksList;
	private TextView bookMarksEdit;
	/**
	 * Holds the "date" intent extra, which is null when the caller does not supply it.
	 */
	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editbookmarks);
		// Full-screen mode hides the status bar for this window.
		this.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		date = getIntent().getStringExtra("date");

		initView();

	}

	private void initView() {
		// The list is read once at creation and is not reloaded while the screen stays open.
		bookMarksList = BookMarksDao.getInstance(this).getBookMarks();
		bookMarksEdit = (TextView) findViewById(R.id.book_marks_edit);
		bookMarksEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header label doubles as the mode state. Each tap flips it between
				// book_marks_edit and book_marks_complete, and showDelButton is called on every
				// tap. The label and the adapter must therefore start in matching states.
				if (bookMarksEdit.getText().equals(
						getResources().getString(
								R.string.book_marks_complete)))
					bookMarksEdit.setText(getResources().getString(
							R.string.book_marks_edit));
				else
					bookMarksEdit.setText(getResources().getString(
							R.string.book_marks_complete));
				mAdapter.showDelButton();
				mAdapter.notifyDataSetChanged();
			}
		});

		ListView editBookMarks = (ListView) findViewById(R.id.edit_bookmarks_list);
		// mAdapter is assigned after the header listener is registered. This is safe because a
		// click cannot be delivered until onCreate has returned on the UI thread.
		mAdapter = new EditBookMarksAdapter(this, bookMarksList);
		editBookMarks.setAdapter(mAdapter);
	}

	/**
	 * Taps that no list row or header consumes finish the activity and return the user to the
	 * previous screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
	}

}
