package com.dorvarix.flip.gallery.widget;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Downloads the pages of one issue that are not on disk yet, one after another, for
 * DownloadService. Pages are numbered from 1; the first downloadCount of totalPages are already
 * saved, so the thread fetches downloadCount + 1 .. totalPages. The URLs are built by
 * GetImageFile.getImagesUrl (prefix + date + "/" + large + NNN + ".jpg") and the files are saved
 * under the folder GetImageFile.getFileCount counts:
 * external storage / fileName / type / date / code. The context (the service) is not needed
 * for the work itself.
 */
public class MyThread extends Thread {

	private String prefix;
	private String date;
	private String large;
	private int totalPages;
	private int downloadCount;
	private String fileName;
	private String code;
	private String type;

	public MyThread(Context context, String prefix, String date, String large,
			int totalPages, int downloadCount, String fileName, String code,
			String type) {
		this.prefix = prefix;
		this.date = date;
		this.large = large;
		this.totalPages = totalPages;
		this.downloadCount = downloadCount;
		this.fileName = fileName;
		this.code = code;
		this.type = type;
	}

	@Override
	public void run() {
		String saveDir = Environment.getExternalStorageDirectory().toString()
				+ File.separator + fileName + File.separator + type
				+ File.separator + date + File.separator + code;
		ArrayList<String> images = GetImageFile.getImagesUrl(downloadCount + 1,
				totalPages, prefix, null, null, date, large);
		for (String imageUrl : images) {
			// A failed page stops the run; the next start resumes from the pages on disk.
			if (!DownloadImage.startDownload(imageUrl, saveDir)) {
				Log.d("MyThread", "download stopped at " + imageUrl);
				return;
			}
		}
	}
}
