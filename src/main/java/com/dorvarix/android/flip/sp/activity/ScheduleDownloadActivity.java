/*
 * Shows the scheduled-download settings as a dialog-style screen with a title, the terms text, a
 * support email link and an on/off switch whose start state comes from the stored
 * "ScheduleDownloadEnable" preference. Turning the switch on hands off to ClauseActivity, and the
 * outcome comes back through onActivityResult. Turning it off needs a connection and runs
 * CancelScheduleDownloadTask, which sends "false" for this device off the UI thread and then
 * stores "false" locally. The stored flag, not the switch's checked state, decides which path a
 * click takes, so each path ends by setting the switch to match. Any touch the views don't consume
 * closes the screen.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorvarix.android.flip.sp.Constant;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.dao.ScheduleDownloadDao;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.flip.sp.widget.ClearableEditText;
import com.dorvarix.flip.gallery.widget.LoadingLayer;
import com.dorvarix.android.flip.util.NetworkStateUtils;
import com.dorvarix.android.skypost.R;

public class ScheduleDownloadActivity extends Activity {
	private ImageView dialogIcon;
	private ImageView dialogClose;
	private TextView dialogName;
	private ToggleButton slipButton = null;
	private TextView enableTv;
	private SpApp appState;
	
	private ClearableEditText phoneEt;
	private ClearableEditText contactEt;
	private EditText contentEt;
	private String deviceId;
	private String appId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_download);
		appState = (SpApp)getApplicationContext();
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
		int colorBlack = this.getResources().getColor(com.dorvarix.android.flip.R.color.black);
		int colorRed = this.getResources().getColor(R.color.red);
		// The title is HTML with two font spans; the colours are the int values read from
		// resources, and the second span holds no text.
		String twoColorStr = "<font color="+colorBlack+">" + getResources().getString(R.string.setting_schedule_download)+ " </font><font color="+colorRed+"></font>";
		dialogName.setText(Html.fromHtml(twoColorStr));
		
		
		TextView wifiNotice = (TextView)findViewById(R.id.wifi_notice);
		TextView explain = (TextView)findViewById(R.id.explain);
		final TextView usEmail = (TextView)findViewById(R.id.sheduled_dl_email);
		usEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleDownloadActivity.this);
				builder.setTitle(getResources().getString(R.string.email_alert));
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent data = new Intent(Intent.ACTION_SENDTO);
						// ACTION_SENDTO with a mailto URI opens a mail app addressed to whatever
						// the email view shows, trimmed; nothing is sent from this screen.
						data.setData(Uri.parse("mailto:"+usEmail.getText().toString().trim()));
						try {
							startActivity(data);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
		explain.setText(Html.fromHtml("使用條款︰<br>《晴報Skypost》於每個出報日，均提供預約下載功能，下載時間將不遲於 6:00am (香港時間)。但實際時間將因應不同情況而改變。<br><br>在此段時間前，請勿關掉裝置；若裝置處於休眠狀態，則不受影響。<br><br>預約下載服務將使用大量數據，故僅於 Wi-Fi 連線狀態下方可使用。若使用 3G 等流動數據服務，本功能將暫時停用。請確保本程式的「限制下載」功能設定為「僅限 Wi-Fi」。另外，當處於「飛航模式」時，本功能亦會暫停使用。<br><br>若服務無法操作，或預約內容無法於承諾時間或之前成功下載，使用者不得追究或異議，或作為取消訂閱服務的理由。 若有任何意見或查詢，歡迎與客戶服務部聯絡"));
		slipButton = (ToggleButton) findViewById(R.id.splitbutton);
		enableTv = (TextView) findViewById(R.id.enble_tv);
		PreferencesUtils prefs = PreferencesUtils.getInstance(ScheduleDownloadActivity.this);
		// Only a stored value equal to "true", ignoring case, counts as on. Calling
		// equalsIgnoreCase on the literal keeps a missing (null) value from throwing and shows it
		// as off.
		if("true".equalsIgnoreCase(prefs.getStringProperty("ScheduleDownloadEnable"))){
			enableTv.setText(getResources().getString(R.string.turn_on));
			slipButton.setChecked(true);
		} else {
			enableTv.setText(getResources().getString(R.string.turn_off));
			slipButton.setChecked(false);
		}
		slipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The preference is read again on each click because the cancel task rewrites it
				// after onCreate has run.
				PreferencesUtils prefs = PreferencesUtils.getInstance(ScheduleDownloadActivity.this);
				if("true".equalsIgnoreCase(prefs.getStringProperty("ScheduleDownloadEnable"))){
					appState.trackEvent(getResources().getString(R.string.setting), getResources().getString(R.string.setting_sheduled_dl),
							"Off", null);
					// With no connection the method returns before any request, so the stored flag
					// stays "true" and the switch, already flipped by the click, is set back on.
					if(!NetworkStateUtils.isInternetConnected(ScheduleDownloadActivity.this)) {
						slipButton.setChecked(true);
						AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleDownloadActivity.this);
						builder.setMessage(getResources().getString(R.string.no_network_title));
						// The OK button has no action of its own; the dialog just closes.
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	
			                }
			            });
						builder.create().show();
						return;
					}
					
					new CancelScheduleDownloadTask().execute();
				} else {
					appState.trackEvent(getResources().getString(R.string.setting), getResources().getString(R.string.setting_sheduled_dl),
							"On", null);
					// Request code 100 is not checked in onActivityResult, so any result that
					// reaches this activity is treated as the clause screen's answer.
					Intent goToClause = new Intent(ScheduleDownloadActivity.this, ClauseActivity.class);
					startActivityForResult(goToClause, 100);
				}
			}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK updates the label; a cancelled clause screen leaves it off and sets back
		// the switch the click turned on. With RESULT_OK the returned Intent must be non-null. An
		// "enable" value other than "true" is shown as off.
		if(resultCode == RESULT_OK) {
			if("true".equalsIgnoreCase(data.getStringExtra("enable"))){
				enableTv.setText(getResources().getString(R.string.turn_on));
				slipButton.setChecked(true);
			} else {
				enableTv.setText(getResources().getString(R.string.turn_off));
				slipButton.setChecked(false);
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			slipButton.setChecked(false);
		}
	}

	/**
	 * Touches that no child view consumes, such as taps on empty areas, end up here. Returning
	 * true consumes the event after finishing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	/**
	 * Sends the cancel request for this device in the background while a loading overlay covers
	 * the screen. It then updates the switch, the label and the stored flag on the UI thread. The
	 * task result is always null and is never read.
	 */
	private class CancelScheduleDownloadTask extends AsyncTask<Void, Void, String> {
		View loadingLayer;
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so the overlay is up
			// before the request starts.
			loadingLayer = LoadingLayer.show(ScheduleDownloadActivity.this);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			final PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(ScheduleDownloadActivity.this);
			// The device id comes from preferences and is kept in the activity's deviceId field
			// before the request is made.
			deviceId = preferencesUtils.getDeviceId();
			// Passing "false" asks the DAO to turn scheduling off for this device and app id; the
			// call's outcome is not passed on to onPostExecute.
			ScheduleDownloadDao.getInstance(ScheduleDownloadActivity.this).scheduleDownload(deviceId, Constant.APPID, "false");
			
			return null;
		}

		protected void onPostExecute(final String result) {
			slipButton.setChecked(false);
			enableTv.setText(getResources().getString(R.string.turn_off));
			if (loadingLayer != null) {
				LoadingLayer.hide(ScheduleDownloadActivity.this, loadingLayer);
				loadingLayer = null;
			}
			Toast.makeText(ScheduleDownloadActivity.this, getResources().getString(R.string.success_submit), Toast.LENGTH_SHORT).show();
			// Writing "false" last means the next switch click reads the flag as off and takes the
			// enable path through ClauseActivity.
			PreferencesUtils.getInstance(ScheduleDownloadActivity.this).setScheduleDownloadEnable("false");
		}
	}
}
