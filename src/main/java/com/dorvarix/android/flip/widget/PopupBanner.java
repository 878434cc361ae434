/*
 * Shows an ad popup (a PopupWebview) as soon as the constructor runs, and schedules its own
 * dismissal. The banner type picks the placement. "tablet_splash" is centred, shifted down by the
 * status bar height and given a working close button. The three bottom types sit at the bottom
 * with the given offsets and a hidden close button. In both cases a Runnable posted to a Handler
 * dismisses the popup after the ad's display time. The dismiss listener clears the show flag
 * however the popup closes: by timer, close button or dismissAndStopHandler.
 */
package com.dorvarix.android.flip.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dorvarix.android.flip.model.Ad;

public class PopupBanner{
	
	public PopupWebview popupWebview;
	/**
	 * True from construction; only the dismiss listener sets it false, unless setShow is called.
	 */
	private boolean show = true;
	private String[] adSizeList;
	private Integer duration;
	/**
	 * xOffSet and yOffSet start as the constructor's offsets; changing them later does not move a
	 * popup already shown.
	 */
	private int xOffSet;
	private Handler bannerHandler;
	private Runnable dismissBannerRunnable;
	private int yOffSet;
	private final static String TAG = PopupBanner.class.getSimpleName();
	
	public boolean isShow() {
		return show;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
	public void setDuration(Integer duration) {
		this.duration = duration;
	}
	public Integer getDuration() {
		return duration;
	}
	public int getxOffSet() {
		return xOffSet;
	}
	public void setxOffSet(int xOffSet) {
		this.xOffSet = xOffSet;
	}

	public int getyOffSet() {
		return yOffSet;
	}
	public void setyOffSet(int yOffSet) {
		this.yOffSet = yOffSet;
	}

	
	public PopupBanner(final String bannerType, final Ad ad, Context context, View rootView, int _xOffSet, int _yOffSet, int animationStyle){
		
		xOffSet = _xOffSet;
		yOffSet = _yOffSet;
		// For example, a size of "320x50,728x90" gives two entries, each parsed by PopupWebview as
		// width x height.
		adSizeList = ad.getSize().split(",");
		// bannerType must be one of the four values handled here, otherwise popupWebview is still
		// null when the dismiss listener is set below.
		if(bannerType.equals("tablet_splash")){
			Log.i(TAG, "TABLET_SPLASH Path :"+ad.getAdPath());
			Integer width = ad.getWidth();
			Integer height = ad.getHeight();
			if (width == null) width = 768;
			if (height == null) height = 1024;
			
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			Rect rectangle= new Rect();
			// The context must be an Activity here, or this cast throws ClassCastException.
			Window window= ((Activity) context).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			// The top of the visible frame is the status bar height, used below as the y offset of
			// the centred popup.
			int statusBarHeight= rectangle.top;
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
	
			popupWebview =new PopupWebview(context, true, true, ad, adSizeList);
			popupWebview.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			// An animationStyle of -1 keeps the popup's default animation.
			if(animationStyle != -1){
				popupWebview.setAnimationStyle(animationStyle);
			}
            popupWebview.showAtLocation(rootView, Gravity.CENTER, _xOffSet, statusBarHeight);
            // A Handler made with no Looper uses the calling thread's, so the constructor must run
            // on a thread with a Looper, such as the main thread.
            bannerHandler = new Handler();
            dismissBannerRunnable = new Runnable() {
				@Override
				public void run() {
					// The check makes the timer do nothing when the popup was already closed by
					// its close button or by dismissAndStopHandler.
					if(popupWebview.isShowing()){
						popupWebview.dismiss();
					}
				}
			};
			// The delay is in milliseconds, as postDelayed expects.
			bannerHandler.postDelayed(dismissBannerRunnable, ad.getDisplayTime());

		}else if(bannerType.equals("home_bottom") 
				|| bannerType.equals("trial_bottom")
				|| bannerType.equals("home_floating")
		){
			Log.i(TAG, bannerType +" url :"+ad.getAdPath());
			Integer width = ad.getWidth();
			Integer height = ad.getHeight();
			if (width == null) width = 1080;
			if (height == null) height = 133;
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
	
			// Not closeable and with a hidden close button, so in this class only the timer or
			// dismissAndStopHandler closes this popup.
			popupWebview = new PopupWebview(context, false, false, ad, adSizeList);
			popupWebview.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			if(animationStyle != -1){
				popupWebview.setAnimationStyle(animationStyle);
			}
            popupWebview.showAtLocation(rootView, Gravity.BOTTOM, _xOffSet, _yOffSet);
            bannerHandler = new Handler();
            Log.i(TAG, bannerType+" DisplayTime :" + ad.getDisplayTime());
            dismissBannerRunnable = new Runnable() {
				@Override
				public void run() {
					if(popupWebview.isShowing()){
						Log.i(TAG, bannerType +" dismiss ");
						popupWebview.dismiss();
					}
				}
			};
			bannerHandler.postDelayed(dismissBannerRunnable, ad.getDisplayTime());
		}

		popupWebview.setOnDismissListener(new PopupWindow.OnDismissListener() {  
			@Override
			public void onDismiss() {
				show=false;
				
			}
		});
		
	}
	
	/**
	 * Closes the popup early and removes the pending dismiss Runnable so it does not run later;
	 * any exception is logged, not thrown.
	 */
	public void dismissAndStopHandler(){
		try {
			if(popupWebview.isShowing()){
				popupWebview.dismiss();
			}
			if(bannerHandler!=null){
				bannerHandler.removeCallbacks(dismissBannerRunnable);
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}
	
}
