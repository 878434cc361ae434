/*
 * Shows a message list on the sliding-menu base activity. On creation it cancels the notification
 * posted under GcmIntentService.NOTIFICATION_ID, wires the back button and starts
 * BaseActivity.UpdateAsyncTask. The overridden hooks load messages from EmailDao in
 * updateWithConnection and bind them in setData. setData shows whatever emailLists holds when it
 * runs, so the stored messages appear only if updateWithConnection ran first.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvarix.android.flip.base.BaseActivity;
import com.dorvarix.android.flip.sp.adapter.EmailAdapter;
import com.dorvarix.android.flip.sp.base.BaseSlidingMenuFragmentActivity;
import com.dorvarix.android.flip.sp.dao.EmailDao;
import com.dorvarix.android.flip.sp.model.Email;
import com.dorvarix.android.flip.sp.service.GcmIntentService;
import com.dorvarix.android.skypost.R;

import java.util.ArrayList;
import java.util.List;

public class EmailActivity extends BaseSlidingMenuFragmentActivity {
	private ListView emailListView;
	/**
	 * Starts as an empty list, so binding before any load shows no rows instead of failing on
	 * null.
	 */
	private List<Email> emailLists = new ArrayList<Email>();
	private FirebaseAnalytics firebaseAnalytics;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Opening this screen clears the notification that used NOTIFICATION_ID.
		nm.cancel(GcmIntentService.NOTIFICATION_ID);
		// Defaults to false when the extra is missing, so back then simply finishes.
		final boolean toMain = getIntent().getBooleanExtra("toMain", false);

		((ImageView) findViewById(R.id.header_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// When toMain is set, back opens MainActivity with isGetInfo false before
						// finishing, so the user lands on the main screen instead of leaving the
						// task.
						if (toMain) {
							Intent intent = new Intent();
							intent.setClass(EmailActivity.this, MainActivity.class);
							intent.putExtra("isGetInfo", false);
							startActivity(intent);
							finish();
						} else {
							finish();
						}
					}
				});

		// Must be assigned before setData runs, because setData attaches the adapter to this view.
		emailListView = (ListView) findViewById(R.id.email_listView);

		new BaseActivity.UpdateAsyncTask().execute();
	}

	@Override
	public void setContentView() {
		super.setContentView(R.layout.activity_email);
	}

	@Override
	public void updateWithConnection(boolean isConnected) {
		// Reads the stored messages whether or not a connection is available; the isConnected flag
		// is ignored.
		emailLists = EmailDao.getInstance(this).getEmail();
	}

	@Override
	protected void onResume() {
		Bundle bundle = new Bundle();
		bundle.putString("screen_name",
				"\u500b\u4eba\u8a0a\u606f\u4e2d\u5fc3");
		firebaseAnalytics.logEvent("sv", bundle);
		super.onResume();
	}

	@Override
	public void setData() {
		// A new adapter is built on each call, so calling setData again replaces the displayed
		// list.
		EmailAdapter adapter = new EmailAdapter(this, emailLists);
		emailListView.setAdapter(adapter);

	}

	@Override
	public void headerBackEventFirebase() {
		Bundle bundle = new Bundle();
		bundle.putString("screen_name",
				"\u500b\u4eba\u8a0a\u606f\u4e2d\u5fc3");
		firebaseAnalytics.logEvent("back", bundle);
	}
	@Override
	public void footerFacebookFirebase() {
		Bundle bundle = new Bundle();
		bundle.putString("screen_name",
				"\u500b\u4eba\u8a0a\u606f\u4e2d\u5fc3");
		firebaseAnalytics.logEvent("Facebook_bottom", bundle);
	}

}
