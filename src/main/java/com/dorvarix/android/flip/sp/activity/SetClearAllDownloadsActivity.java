/*
 * Confirms and performs the removal of all downloaded content. The screen shows the current size
 * of the download root directory from preferences. Confirming clears stored bookmarks and
 * last-viewed records, cancels every large and small image download service held by the
 * application object, and deletes the whole root directory tree. It then returns result code
 * SETTING_CLEAR_ALL_DOWNLOADS with "clearAll" set to true. Cancel, the close icon or a touch on an
 * unused area just finish with no result set.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.android.flip.sp.Constant;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.dao.BookLastViewDao;
import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.flip.util.FileUtils;
import com.dorvarix.android.skypost.R;

import java.io.File;
import java.util.Map;

public class SetClearAllDownloadsActivity extends Activity implements View.OnClickListener{
	private ImageView dialogIcon;
	private ImageView dialogClose;
	private TextView dialogName;
	private LinearLayout settingDetermine;
	private LinearLayout settingCancel;
	private SpApp appState;

	private FirebaseAnalytics firebaseAnalytics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setclearalldownloads);
		appState = (SpApp)getApplicationContext();
		initView();
		
		// This is created after initView, which works because firebaseAnalytics is only read
		// inside the confirm click handler, and that cannot run before onCreate returns.
		firebaseAnalytics = FirebaseAnalytics.getInstance(SetClearAllDownloadsActivity.this);
		
	}
	
	private void initView() {
		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_04));
		dialogIcon.setVisibility(View.VISIBLE);
		dialogClose = (ImageView) findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		dialogName = (TextView) findViewById(R.id.dialog_name);
		dialogName.setText(getResources().getString(R.string.setting_clear_all_downloads));
		
		TextView clearTab1 = (TextView)findViewById(R.id.clear_tab1);
		TextView clearTab2 = (TextView)findViewById(R.id.clear_tab2);
		clearTab2.setText(Html.fromHtml(getResources().getString(R.string.setting_clear_tab2)));
		PreferencesUtils prefs = PreferencesUtils.getInstance(this);
		
		// If reading the root path or sizing the directory throws, the label falls back to a bare
		// "0" with no unit.
		String total = "0";
		try {
			total = FileUtils.formatFileSize(FileUtils.getDirSize(new File(prefs.getRootpath())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearTab1.setText(Html.fromHtml(getResources().getString(R.string.setting_clear_tab1) + " " + total));
		
		settingDetermine = (LinearLayout)findViewById(R.id.setting_determine);
		settingDetermine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//firebase analytics
				Bundle bundle = new Bundle();
				bundle.putString("screen_name", "setting");
				firebaseAnalytics.logEvent("刪除全部下載內容", bundle);
				
				BookMarksDao.getInstance(SetClearAllDownloadsActivity.this).clearBookMarks();
				BookLastViewDao.getInstance(SetClearAllDownloadsActivity.this).clearBookLastView();
				Map<String, ImageDownloadService> largeDownloadServices = appState.getLargeImageDownloadServices();
				Map<String, ImageDownloadService> smallDownloadServices = appState.getSmallImageDownloadServices();
				// Downloads are cancelled before the delete below, so running services are told to
				// stop before the files they write are removed.
				for(final ImageDownloadService downloadService : largeDownloadServices.values()) {
					downloadService.cancelDownload();
				}
				for(final ImageDownloadService downloadService : smallDownloadServices.values()) {
					downloadService.cancelDownload();
				}
				// The root path is read again at click time through the same prefs instance
				// captured in initView.
				String path= prefs.getRootpath();
				File file = new File(path);
				deleteRecursively(file);
				Intent data = new Intent();
				data.putExtra("clearAll", true);
				// The result code is this custom constant rather than RESULT_OK, so the caller
				// must compare against SETTING_CLEAR_ALL_DOWNLOADS.
				setResult(Constant.SETTING_CLEAR_ALL_DOWNLOADS, data);
				finish();
			}
		});
		
		settingCancel = (LinearLayout)findViewById(R.id.setting_cancel);
		settingCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Deletes depth-first. A plain file is deleted directly, while a directory has each child
	 * deleted first and then itself, since File.delete fails on a non-empty directory. A null
	 * listFiles result is handled like an empty directory, a path that is neither a file nor a
	 * directory is left alone, and delete failures are ignored. For root/a/b.jpg the order is
	 * b.jpg, then a, then root, so the root directory itself is removed too.
	 */
	public void deleteRecursively(File file) { 
	    if (file.isFile()) { 
	        file.delete(); 
	        return; 
	    } 
	    
	    if(file.isDirectory()){ 
	        File[] childFile = file.listFiles(); 
	        if (childFile == null || childFile.length == 0) { 
	            file.delete(); 
	            return; 
	        } 
	        for (File f : childFile) { 
	            deleteRecursively(f); 
	        } 
	        file.delete(); 
	    } 
	} 
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	
}
