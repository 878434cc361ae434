/*
 * An Activity registered as a touch listener whose onTouch returns false, leaving every touch
 * unconsumed.
 */
package com.dorvarix.flip.gallery;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public class GalleryActivity extends Activity implements View.OnTouchListener{

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
