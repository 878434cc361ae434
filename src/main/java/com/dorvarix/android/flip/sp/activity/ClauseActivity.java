/*
 * Dialog-styled activity that shows the terms text and returns the user's choice to its caller.
 * Cancel returns enable "false". Accept, when online, runs ScheduleDownloadTask, which registers
 * scheduled downloads for this device in the background, then stores the enabled flag in
 * preferences and returns "true". Without a network, Accept only shows an alert and the activity
 * stays open.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarix.android.flip.sp.Constant;
import com.dorvarix.android.flip.sp.dao.ScheduleDownloadDao;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.flip.gallery.widget.LoadingLayer;
import com.dorvarix.android.flip.util.NetworkStateUtils;
import com.dorvarix.android.skypost.R;

public class ClauseActivity extends Activity {

	private ImageView dialogIcon, dialogClose;
	private TextView dialogName;
	private String appId;
	/**
	 * Written on the background thread in doInBackground and not read anywhere else in this class.
	 */
	private String deviceId;
	EditText contentEt;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clause);

		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_17));
		dialogIcon.setVisibility(View.VISIBLE);

		dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dialogName = (TextView) findViewById(R.id.dialog_name);
		dialogName.setText(getResources().getString(R.string.setting_clause));

		TextView explain = (TextView) findViewById(R.id.explain);
		// The clause string resource is parsed as HTML, so its markup renders as styled text.
		explain.setText(Html.fromHtml(getResources().getString(R.string.clause_content)));

		LinearLayout cancel = (LinearLayout) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult("false");
				finish();
			}
		});

		LinearLayout accept = (LinearLayout) findViewById(R.id.accept);
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, the alert's OK button only dismisses the alert, so the activity
				// stays open for another try.
				if (!NetworkStateUtils.isInternetConnected(ClauseActivity.this)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ClauseActivity.this);

					builder.setMessage(getResources().getString(R.string.no_network_title));
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				} else {
					new ScheduleDownloadTask().execute();
				}
			}
		});
	}

	/**
	 * RESULT_OK is set for both choices, so the caller must read the "enable" extra, "true" or
	 * "false", to learn the choice.
	 */
	public void returnResult(String enable) {
		Intent result = new Intent();
		result.putExtra("enable", enable);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Any touch that reaches the activity because no view consumed it closes the activity. No
	 * setResult call is made, so the caller receives the default RESULT_CANCELED, the same as with
	 * the close icon.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	private class ScheduleDownloadTask extends AsyncTask<Void, Void, String> {

		View loadingLayer;

		@Override
		protected void onPreExecute() {
			loadingLayer =
					LoadingLayer.show(ClauseActivity.this);
		}

		@Override
		protected String doInBackground(Void... params) {
			PreferencesUtils preferencesUtils =
					PreferencesUtils.getInstance(ClauseActivity.this);
			deviceId = preferencesUtils.getDeviceId();

			ScheduleDownloadDao.getInstance(ClauseActivity.this).scheduleDownload(deviceId, Constant.APPID, "true");
			// Returns null and onPostExecute does not look at the result, so the toast, the stored
			// "true" flag and the returned result follow whenever the task completes.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The loading layer is hidden and its reference cleared before the toast is shown and
			// the activity finishes.
			if (loadingLayer != null) {
				LoadingLayer.hide(ClauseActivity.this, loadingLayer);
				loadingLayer = null;
			}

			Toast.makeText(ClauseActivity.this, getResources().getString(R.string.success_submit), Toast.LENGTH_SHORT).show();
			PreferencesUtils.getInstance(ClauseActivity.this).setScheduleDownloadEnable("true");
			returnResult("true");
		}
	}
}
