/*
 * Base for the app's activities. Each instance is added to the AppManager stack in onCreate and
 * removed in onDestroy, and its layout comes from the subclass's setContentView(). Creating an
 * activity also installs a process-wide crash handler that finishes every activity and exits.
 * UpdateAsyncTask runs one of two update hooks on a worker thread while the loading layer is
 * shown, then on the main thread calls setData, setLoginView and updateNetworkState before hiding
 * the layer.
 */
package com.dorvarix.android.flip.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.dorvarix.android.flip.AppManager;
import com.dorvarix.flip.gallery.widget.LoadingLayer;

public abstract class BaseActivity extends FragmentActivity{

	private static final String TAG=BaseActivity.class.getSimpleName();
	
	private View loadingLayer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);

		// On any uncaught crash: close all activities, kill background processes and exit
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			// Each onCreate replaces the default handler, so getSystemService and getPackageName
			// here run against the most recently created activity.
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				Log.e(TAG, "app crash");
		        Log.e(TAG, e.getMessage(), e);
				AppManager.getAppManager().finishAllActivity();
				ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			    mActivityManager.killBackgroundProcesses(getPackageName());
				System.exit(0);
			}
		});
		
		// Runs after registration and after the handler is installed, so a crash while the
		// subclass builds its layout is already caught.
		setContentView();
		Log.d(TAG, "activityStack size :"+AppManager.getActivityStack().size());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		// Also hides the loading layer here, so a task still running when the activity goes away
		// does not leave it attached.
		dialog(false);
		Log.d(TAG, "activityStack size :"+AppManager.getActivityStack().size());
	}
	
	@Override
	protected void onResume(){
		setLoginView(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		dialog(false);
		super.onPause();
	}
	
	protected void setLoginView(Activity activity){
		
	}
	
	public abstract void setContentView();
	
	public void setData(){
		
	}
	
	/**
	 * Both update hooks run on the AsyncTask worker thread, not the main thread; needConnection
	 * picks which one runs.
	 */
	public void updateWithConnection(boolean isUpdate) {
		
	}
	
	public void updateWithoutConnection(boolean isUpdate) {
		
	}
	
	protected void updateNetworkState(){
		
	}
	
	/**
	 * Only the view returned by the latest show is kept, and hide passes that stored view back.
	 */
	public void dialog(boolean show){
		if(show) {
			loadingLayer = LoadingLayer.show(this);
		} else {
			LoadingLayer.hide(this, loadingLayer);
		}
	}
	
	public class UpdateAsyncTask extends AsyncTask<Boolean, String, String> {
		
		/**
		 * Stays true when the no-argument constructor is used, so updateWithConnection is the
		 * default.
		 */
		private boolean needConnection = true;
		
		public UpdateAsyncTask() {
			super();
		}
		
		public UpdateAsyncTask(boolean needConnection) {
			this.needConnection = needConnection;
		}
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "Start to load data.");
			super.onPreExecute();
			dialog(true);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog(false);
		}

		@Override
		protected String doInBackground(Boolean... isUpdate) {
			try {
				Log.d(TAG, "Updating ....");
				if (needConnection) {
					// The flag is true only when exactly one argument is passed and it is true;
					// execute() or execute(true, true) gives false. A single null element throws
					// and is caught below.
					updateWithConnection(isUpdate != null && isUpdate.length == 1 && isUpdate[0].booleanValue());
				} else {
					updateWithoutConnection(isUpdate != null && isUpdate.length == 1 && isUpdate[0].booleanValue());
				}
			} catch (Exception e) {
				Log.e(TAG, "Update failed", e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			Log.d(TAG, values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(TAG, "Update finish");
			setData();
			setLoginView(BaseActivity.this);
			updateNetworkState();
			dialog(false);
		}
		
	}

}
