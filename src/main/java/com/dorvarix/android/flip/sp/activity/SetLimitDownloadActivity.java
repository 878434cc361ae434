/*
 * Lets the user pick the download network limit between a Wi-Fi only row and a Wi-Fi and 3G row.
 * The current stored choice is marked with an arrow. Tapping a row logs an analytics event with
 * its "toggle" value, returns that row's visible text as the "limitDownload" extra with result
 * code SETTING_LIMIT_DOWNLOAD, and closes. The screen does not write preferences itself.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvarix.android.flip.sp.Constant;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.skypost.R;

public class SetLimitDownloadActivity extends Activity implements View.OnClickListener{
	private ImageView dialogIcon;
	private ImageView dialogClose;
	private TextView dialogName;
	private TextView wifi;
	private TextView wifi3g;
	private SpApp appState;

	private FirebaseAnalytics firebaseAnalytics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setlimitdownload);
		appState = (SpApp)getApplicationContext();
		initView();

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

	}
	
	private void initView() {
		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_03));
		dialogIcon.setVisibility(View.VISIBLE);
		dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialogName = (TextView) findViewById(R.id.dialog_name);
		dialogName.setText(getResources().getString(R.string.setting_limit_download));
		
		PreferencesUtils prefs = PreferencesUtils.getInstance(SetLimitDownloadActivity.this);
		String limitDownload = prefs.getLimitDownload();
		ImageView wifiRightArrow = (ImageView) findViewById(R.id.wifi_right_arrow);
		ImageView wifi3gRightArrow = (ImageView) findViewById(R.id.wifi_3g_right_arrow);
		// getLimitDownload must not return null here. A value equal to the setting_wifi string,
		// ignoring case, marks the Wi-Fi row; every other value, including unexpected text, marks
		// the Wi-Fi and 3G row instead.
		if(limitDownload.equalsIgnoreCase(getResources().getString(R.string.setting_wifi))){
			wifiRightArrow.setVisibility(View.VISIBLE); 
		}else{
			wifi3gRightArrow.setVisibility(View.VISIBLE); 
		}
		wifi = (TextView)findViewById(R.id.select_wifi);
		wifi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("screen_name", "setting");
				bundle.putString("toggle", "WIFI");
				// Both rows log the same event name; only the "toggle" parameter, "WIFI" or "3G",
				// tells them apart.
				firebaseAnalytics.logEvent("限制下載", bundle);
				
				Intent data = new Intent();
				// The row's displayed text, a CharSequence, is what gets returned. The arrow check
				// above only recognises it as Wi-Fi if that text equals setting_wifi, ignoring
				// case.
				data.putExtra("limitDownload", wifi.getText());
				setResult(Constant.SETTING_LIMIT_DOWNLOAD, data);
				finish();
			}
		});
		wifi3g = (TextView)findViewById(R.id.select_wifi_3g);
		wifi3g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("screen_name", "setting");
				bundle.putString("toggle", "3G");
				firebaseAnalytics.logEvent("限制下載", bundle);

				Intent data = new Intent();
				data.putExtra("limitDownload", wifi3g.getText());
				setResult(Constant.SETTING_LIMIT_DOWNLOAD, data);
				finish();
			}
		});
	}

	/**
	 * Any touch that no child view consumes closes the picker without setting a result.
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
