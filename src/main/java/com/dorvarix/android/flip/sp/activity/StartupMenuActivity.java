/*
 * Shows a full-screen swipeable guide gallery and closes it by the close button or the back key.
 * Both exits read the getFirstInit flag from PreferencesUtils. When the flag is true they start
 * MainActivity before finishing; otherwise they only finish.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorvarix.android.flip.sp.adapter.GalleryAdapter;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.flip.sp.widget.GuidelineGallery;
import com.dorvarix.android.skypost.R;

public class StartupMenuActivity extends Activity {

	public static int screenWidth;
	public static int screenHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup_menu);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The gallery id comes from the com.dorvarix.flip.gallery R class, not this app's R, so
		// the inflated layout must contain a view with that id.
		GuidelineGallery gallery = ((GuidelineGallery) findViewById(com.dorvarix.flip.gallery.R.id.mygallery));
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(new GalleryAdapter(this));
		
		ImageView closeButton = (ImageView)findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// After the first start the guide just closes, without starting MainActivity.
				boolean showTutorial = PreferencesUtils.getInstance(StartupMenuActivity.this).getFirstInit();
				if(showTutorial){
					// Start main activity
					Intent i = new Intent(StartupMenuActivity.this, MainActivity.class);
					startActivity(i);
				}
				finish();
			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same decision as the close button, with the flag read again on each press, so the
			// two exits need to be changed together.
			boolean showTutorial = PreferencesUtils.getInstance(StartupMenuActivity.this).getFirstInit();
			if(showTutorial){
				// Start main activity
				Intent i = new Intent(StartupMenuActivity.this, MainActivity.class);
				startActivity(i);
			}
			finish();
		} 
		return false;
	}
}
