/*
 * Shows a dialog-style screen with a fixed title and a close icon that finishes the activity.
 * Touches that reach the activity are consumed without closing it.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.skypost.R;

public class DialogActivity extends Activity implements View.OnClickListener {

	private TextView dialogName;

	private ImageView dialogClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		initView();
	}

	private void initView() {
		dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialogName = (TextView) findViewById(R.id.dialog_name);
		// The title is a literal string rather than a resource, so it does not change with the
		// device locale.
		dialogName.setText("设置横屏时显示页数");
	}

	/**
	 * The close icon uses its own anonymous listener, so this interface method receives no clicks.
	 */
	@Override
	public void onClick(View v) {
	}

	// Consume all touches so the dialog stays open
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
