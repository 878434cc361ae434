/*
 * A started service that copies download parameters from the starting Intent's extras into fields
 * and passes them to a new MyThread, one thread per start. It offers no binding.
 */
package com.dorvarix.flip.gallery;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dorvarix.flip.gallery.widget.MyThread;

public class DownloadService extends Service {

	/**
	 * Each start overwrites these fields; a thread already running keeps the values it was given.
	 */
	private String prefix;
	private String date;
	private String large;
	private int totalPages;
	private int downloadCount;
	private String fileName;
	private String code;
	private String type;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * The default onStartCommand still calls this deprecated callback.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("DownloadService", "----------DownloadService    onStart");
		// A sticky restart can deliver a null Intent; in that case no thread is started.
		if (intent == null) {
			return;
		}

		this.prefix = intent.getStringExtra("prefix");
		this.date = intent.getStringExtra("date");
		this.large = intent.getStringExtra("large");
		// Missing int extras default to 0; missing string extras come back null.
		this.totalPages = intent.getIntExtra("totalPages", 0);
		this.downloadCount = intent.getIntExtra("downloadCount", 0);
		this.fileName = intent.getStringExtra("fileName");
		this.code = intent.getStringExtra("code");
		this.type = intent.getStringExtra("type");
		new MyThread(this, this.prefix, this.date, this.large, this.totalPages,
				this.downloadCount, this.fileName, this.code, this.type).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("DownloadService", "----------DownloadService    onDestroy");
	}

}
