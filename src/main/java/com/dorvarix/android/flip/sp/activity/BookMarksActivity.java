/*
 * Shows the saved bookmarks in a grid inside the sliding-menu activity. onCreate wires the footer
 * views and starts the base UpdateAsyncTask. updateWithConnection loads the list from
 * BookMarksDao, and setData wraps that list in a BookMarksAdapter bound to the grid. The two
 * footer recycle icons toggle the adapter's delete buttons, and Firebase logs a screen view on
 * each resume and a back event from the header.
 */
package com.dorvarix.android.flip.sp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvarix.android.flip.base.BaseActivity;
import com.dorvarix.android.flip.sp.adapter.BookMarksAdapter;
import com.dorvarix.android.flip.sp.base.BaseSlidingMenuFragmentActivity;
import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.skypost.R;

import java.util.ArrayList;
import java.util.List;

public class BookMarksActivity extends BaseSlidingMenuFragmentActivity {
	
	private GridView bookMarksGridView;
	private List<BookMarks> marksLists = new ArrayList<BookMarks>();
	private BookMarksAdapter marksListAdapter;
	private ImageView foot_recycle;
	private ImageView foot_recycle_a;

	private FirebaseAnalytics firebaseAnalytics;


	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		
		// Assigned here, before onResume and headerBackEventFirebase can run, so both can log
		// without a null check.
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		ImageView bookmarks = (ImageView) findViewById(R.id.foot_bookmarks);
		bookmarks.setVisibility(View.GONE);
		foot_recycle = (ImageView) findViewById(R.id.foot_recycle);
		foot_recycle_a = (ImageView) findViewById(R.id.foot_recycle_a);
		// The two recycle icons swap places on each tap. Both taps call showDelButton, so the
		// adapter toggles the delete buttons in step with the visible icon.
		foot_recycle.setOnClickListener(new FootRecycleOnClickListener());
		foot_recycle_a.setOnClickListener(new FootRecycleAOnClickListener());

		bookMarksGridView = (GridView) findViewById(R.id.bookmarks_gridview);
		
		BaseActivity.UpdateAsyncTask updateAsyncTask =
				new BaseActivity.UpdateAsyncTask();
		updateAsyncTask.execute();
	}
	
	@Override
	public void setContentView() {
		super.setContentView(R.layout.activity_bookmarks);
	}
	
	@Override
	public void updateWithConnection(boolean isConnected) {
		// The isConnected flag is ignored: bookmarks come from the local DAO either way, and the
		// returned list replaces the initial empty one.
		marksLists = BookMarksDao
				.getInstance(this).getBookMarks();
	}
	
	@Override
	public void setData() {
		// marksListAdapter stays null until this runs, and both recycle listeners dereference it.
		marksListAdapter = new BookMarksAdapter(
				this, marksLists);
		bookMarksGridView.setAdapter(marksListAdapter);
	}
	@Override
	protected void onResume() {
		// Uses the same screen_name as headerBackEventFirebase, so the screen-view and back events
		// for this screen share one name.
		Bundle params = new Bundle();
		params.putString("screen_name", "\u6211\u7684\u7cbe\u9078");
		firebaseAnalytics.logEvent("sv", params);
		super.onResume();
	}

	private class FootRecycleOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			foot_recycle.setVisibility(View.GONE);
			foot_recycle_a.setVisibility(View.VISIBLE);
			marksListAdapter.showDelButton();
			// notifyDataSetChanged makes the grid rebind its cells, so the change to the delete
			// buttons shows at once.
			marksListAdapter.notifyDataSetChanged();
		}
	}


	private class FootRecycleAOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			foot_recycle_a.setVisibility(View.GONE);
			foot_recycle.setVisibility(View.VISIBLE);
			marksListAdapter.showDelButton();
			marksListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void headerBackEventFirebase() {
		Bundle params = new Bundle();
		params.putString("screen_name", "\u6211\u7684\u7cbe\u9078");
		firebaseAnalytics.logEvent("back", params);
	}
}
