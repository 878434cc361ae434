/*
 * Shows a full-screen gray progress overlay by adding a view straight to the window manager, and
 * removes it again. The View returned by show is the handle that hide needs.
 */
package com.dorvarix.flip.gallery.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class LoadingLayer {
	public static View show(Context context) {
		ProgressBar progressBar = new ProgressBar(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.addView(progressBar, layoutParams);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundColor(Color.GRAY);

		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.width = WindowManager.LayoutParams.FILL_PARENT;
		windowParams.height = WindowManager.LayoutParams.FILL_PARENT;
		// Not focusable, so key and input-method focus stay with the window underneath; alpha 0.5
		// makes the whole overlay half transparent.
		windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		windowParams.alpha = 0.5f;

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(linearLayout, windowParams);

		return linearLayout;
	}

	public static void hide(Context context, View mView) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		try {
			// removeView throws IllegalArgumentException for a view that was never added or was
			// already removed, so calling hide twice is harmless.
			windowManager.removeView(mView);
		} catch (IllegalArgumentException e) {
			// Ignore
		}
	}
}
