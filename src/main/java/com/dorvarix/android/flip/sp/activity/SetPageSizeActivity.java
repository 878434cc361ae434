/*
 * Lets the user choose how pages are sized, either full page or page width. The stored choice is
 * marked with an arrow. Tapping an option records a tracking event through the application object,
 * returns the option's visible text as the "pageSize" extra with result code SETTING_PAGE_SIZE,
 * and closes. The screen does not write preferences itself.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.flip.sp.Constant;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.skypost.R;

public class SetPageSizeActivity extends Activity implements View.OnClickListener{
	private ImageView dialogIcon;
	private ImageView dialogClose;
	private TextView dialogName;
	private TextView fullPage;
	private TextView pageWide;
	private SpApp appState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpagesize);
		appState = (SpApp)getApplicationContext();
		initView();
	}

	private void initView() {
		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_01));
		dialogIcon.setVisibility(View.VISIBLE);
		dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialogName = (TextView) findViewById(R.id.dialog_name);
		dialogName.setText(getResources().getString(R.string.setting_page_size));
		
		PreferencesUtils prefs = PreferencesUtils.getInstance(SetPageSizeActivity.this);
		String pageSize = prefs.getPageSize();
		ImageView fullPageRightArrow = (ImageView)findViewById(R.id.full_page_right_arrow);
		ImageView pageWideRightArrow = (ImageView)findViewById(R.id.page_wide_right_arrow);
		// getPageSize must not return null here. Both checks compare against the resource strings,
		// ignoring case. Unlike the limit screen, a stored value matching neither option makes
		// this code show no arrow at all.
		if(pageSize.equalsIgnoreCase(getResources().getString(R.string.setting_full_page))){
			fullPageRightArrow.setVisibility(View.VISIBLE); 
		}else if(pageSize.equalsIgnoreCase(getResources().getString(R.string.setting_page_wide))){
			pageWideRightArrow.setVisibility(View.VISIBLE); 
		}
		fullPage = (TextView)findViewById(R.id.full_page);
		fullPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tracked label is the resource string, while the result carries the view's
				// text; the two agree only if the layout shows that same string.
				appState.trackEvent(getResources().getString(R.string.setting), getResources().getString(R.string.setting_screen_view),
						getResources().getString(R.string.setting_full_page), null);
				Intent data = new Intent();
				data.putExtra("pageSize", fullPage.getText());
				setResult(Constant.SETTING_PAGE_SIZE, data);
				finish();
			}
		});
		pageWide = (TextView)findViewById(R.id.page_wide);
		pageWide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appState.trackEvent(getResources().getString(R.string.setting), getResources().getString(R.string.setting_screen_view),
						getResources().getString(R.string.setting_page_wide), null);
				Intent data = new Intent();
				data.putExtra("pageSize", pageWide.getText());
				setResult(Constant.SETTING_PAGE_SIZE, data);
				finish();
			}
		});
	}

	/**
	 * Touches not consumed by a child view finish the screen with no result set, just as the close
	 * icon does.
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
