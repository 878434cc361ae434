/*
 * Downloads a list of image URLs one after another on a new thread, saving each to a file under
 * downloadPath named from the URL's last path segment. Each success goes through statDownloadNum,
 * which counts under a static lock, reports the running count to the listener and calls onFinish
 * once the count equals the list size. Pause and cancel flags are checked after each URL.
 * setDownloadContinue restarts on the URLs not yet in finishURL. deleteFiles relies on
 * startDownload having run first, because that call sets downloadDirectory.
 */
package com.dorvarix.android.flip.service;

import android.util.Log;

import com.dorvarix.flip.gallery.TLSSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class ImageDownloadService {
	private String downloadPath;
	/**
	 * Volatile because callers set it while the download thread reads it.
	 */
	private volatile boolean isPause=false;
	private static String TAG="DownloadService";
	public static final int IO_BUFFER_SIZE = 8 * 1024;
	private List<String> images;
	private int size;
	private volatile boolean isCancel=false;
	private File downloadDirectory;
	DownloadStateListener listener;
	/**
	 * Static, so the counters of all instances are updated under one shared lock.
	 */
	private static Object lock=new Object();
	/**
	 * Each URL is added before its download starts and removed on every failure path, so the list
	 * holds only URLs that succeeded or are in progress.
	 */
	private List<String> finishURL=Collections.synchronizedList(new ArrayList<String>());
	private List<String> remainlistURL;
	public ImageDownloadService(){}
	public ImageDownloadService(String path,List<String> images,DownloadStateListener listener){
		this.downloadPath=path;
		this.size=0;
		this.images=images;
		this.listener=listener;
		// A separate copy, so the removeAll call in setDownloadContinue leaves images untouched.
		this.remainlistURL=new ArrayList<String>(images);
	}
	public void startDownload(){
		startDownload(images);
	}
	public void startDownload(final List<String> listUrl) {
		downloadDirectory = new File(downloadPath);
		if (!downloadDirectory.exists())
			downloadDirectory.mkdirs();

		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < listUrl.size(); i++) {
						URL url = new URL(listUrl.get(i));
						if (!listUrl.get(i).toLowerCase().startsWith("https")) {
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setConnectTimeout(5 * 1000);
							conn.setRequestMethod("GET");
							conn.setDoInput(true);
							downloadBitmapByUrl(listUrl.get(i),conn,null);
						} else {
							HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
								try {
									// If the TLS factory cannot be built, the exception is dropped
									// and the connection keeps its default socket factory.
									conn.setSSLSocketFactory(new TLSSocketFactory());
								} catch (KeyManagementException | NoSuchAlgorithmException e) {
								}
							conn.setConnectTimeout(5 * 1000);
							conn.setRequestMethod("GET");
							conn.setDoInput(true);
							downloadBitmapByUrl(listUrl.get(i),null,conn);
						}
						// Checked only after a file completes, so a pause or cancel lets the
						// current download finish first.
						if (isPause || isCancel) {
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailed();
				}
			}
		};
		new Thread(task).start();
	}
	
	private File downloadBitmapByUrl(String urlstring,HttpURLConnection httpConn,HttpsURLConnection httpsConn){
			Log.d("downloadurl", urlstring);
			finishURL.add(urlstring);
			String filename = urlstring.substring(urlstring.lastIndexOf("/") + 1);
			File file = new File(createFilePath(new File(downloadPath),filename));
			try {
				if (httpConn != null) {
					if (httpConn.getResponseCode() == 200) {
						InputStream inputStream = httpConn.getInputStream();
						OutputStream outputStream = new FileOutputStream(file);
						int fileSize = httpConn.getContentLength();
						// When the length is known, 1 KB chunks are gathered into an array of that
						// size and written in one call. A length of -1 streams each chunk straight
						// to the file.
						if (fileSize != -1) {
							byte[] read_data = new byte[fileSize];
							byte[] temp = new byte[1024];
							int index = 0;
							int read_num = 0;
							do {
								read_num = inputStream.read(temp);
								if (read_num > 0) {
									System.arraycopy(temp, 0, read_data, index, read_num);
									index = index + read_num;
								} else {
									break;
								}
							} while (read_num > 0);
							outputStream.write(read_data, 0, read_data.length);
						} else {
							byte[] temp = new byte[1024];
							int read_num;
							while ((read_num = inputStream.read(temp)) > 0) {
								outputStream.write(temp, 0, read_num);
							}
						}
						try {
							inputStream.close();
							outputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Counted only after both streams are closed.
						statDownloadNum();
					} else {
							Log.d("downloadBitmap", "请求资源不存在");
							finishURL.remove(urlstring);
							listener.onFailed();
					}
				} else if (httpsConn != null && httpsConn.getResponseCode() == 200) {
					InputStream inputStream = httpsConn.getInputStream();
					OutputStream outputStream = new FileOutputStream(file);
					int fileSize = httpsConn.getContentLength();
					if (fileSize != -1) {
						byte[] read_data = new byte[fileSize];
						byte[] temp = new byte[1024];
						int index = 0;
						int read_num = 0;
						do {
							read_num = inputStream.read(temp);
							if (read_num > 0) {
								System.arraycopy(temp, 0, read_data, index, read_num);
								index = index + read_num;
							} else {
								break;
							}
						} while (read_num > 0);
						outputStream.write(read_data, 0, read_data.length);
					} else {
						byte[] temp = new byte[1024];
						int read_num;
						while ((read_num = inputStream.read(temp)) > 0) {
							outputStream.write(temp, 0, read_num);
						}
					}
					try {
						inputStream.close();
						outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					statDownloadNum();
				} else {
					Log.d("downloadBitmap", "请求资源不存在");
					finishURL.remove(urlstring);
					listener.onFailed();
				}
			} catch (IOException e) {
				e.printStackTrace();
				finishURL.remove(urlstring);
				listener.onFailed();
			}finally{
				if (httpConn != null) {
					httpConn.disconnect();
				}
				if (httpsConn != null) {
					httpsConn.disconnect();
				}
			}
			
			return file;
	}
	
	/**
	 * HTTP-only loop that returns the last file it created. It copies data only when the content
	 * length is known.
	 */
	private File downloadBitmap(List<String> listUrl) {
		File file=null;
		for(int i=0;i<listUrl.size();i++){
			String urlString = listUrl.get(i);
			finishURL.add(urlString);
			Log.d("downloadurl", urlString);
			HttpURLConnection urlConnection = null;
			try {
				String filename = urlString.substring(urlString.lastIndexOf("/") + 1);
				file = new File(createFilePath(new File(downloadPath),filename));
				final URL url = new URL(urlString);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(5 * 1000);
				urlConnection.setRequestMethod("GET");

				urlConnection.setDoInput(true);
				if (urlConnection.getResponseCode() == 200) {
					InputStream inputStream = urlConnection.getInputStream();
					OutputStream outputStream = new FileOutputStream(file);
					int fileSize = urlConnection.getContentLength();
					if (fileSize != -1) {
						byte[] read_data = new byte[fileSize];
						byte[] temp = new byte[1024];
						int index = 0;
						int read_num = 0;
						do {
							read_num = inputStream.read(temp);
							if (read_num > 0) {
								System.arraycopy(temp, 0, read_data, index, read_num);
								index = index + read_num;
							} else {
								break;
							}
						} while (read_num > 0);
						outputStream.write(read_data, 0, read_data.length);
					}
					try {
						inputStream.close();
						outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					statDownloadNum();
					if(isPause||isCancel){
						return file;
					}
				} else {
					Log.d("downloadBitmap", "请求资源不存在");
				}
			} catch (IOException e) {
				e.printStackTrace();
				listener.onFailed();
			}finally{
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			
		}
		return file;
	}
	/**
	 * Strips '*' and then URL-encodes in UTF-8, so the name contains no path separator:
	 * "a*b/c.png" becomes "ab%2Fc.png". Returns null only if UTF-8 is unsupported.
	 */
	public static String createFilePath(File cacheDir, String url) {
		try {
			return cacheDir.getAbsolutePath() + File.separator
					+ URLEncoder.encode(url.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "createFilePath - " + e);
		}

		return null;
	}
	
	public void deleteFiles(){
		File[] files=downloadDirectory.listFiles();
		for(File file:files){
			file.delete();
		}
	}
	
	private void statDownloadNum(){
		// Example with three images: addAFile(1), addAFile(2) and addAFile(3) fire, then onFinish.
		// Only successes count, so onFinish never fires if any URL fails.
		synchronized(lock){
			size++;
			listener.addAFile(size);
			if(size==images.size()){
				// From here on, images and finishURL point to the same list object.
				images=finishURL;
				Log.d(TAG, "download finished total "+size);
				listener.onFinish();		
			}
		}
	}
	
	public boolean isPause() {
		return isPause;
	}
	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}
	
	/**
	 * size is not reset, so onFinish still compares the combined count against the full list size.
	 */
	public void setDownloadContinue(){
		this.isPause=false;
		remainlistURL.removeAll(finishURL);
		startDownload(remainlistURL);
	}
	
	public interface DownloadStateListener{
		void onFinish();
		void onFailed();
		void addAFile(int num);
		void onCancel();
	}
	public void cancelDownload(){
		this.isCancel=true;
		// Afterwards the list size is 0, and the count, which is at least 1 after any success, can
		// no longer match it.
		images.clear();
		listener.onCancel();
	}
}
