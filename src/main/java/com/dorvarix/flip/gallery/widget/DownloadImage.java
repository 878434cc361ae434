/*
 * Downloads one file over HTTP or HTTPS into a directory on external storage, names it after the
 * last path segment of the URL, and reports success as a boolean. Both protocol branches run the
 * same steps: connect with a 5-second timeout and require status 200. If Content-Length is known,
 * they fill a buffer of that size before writing; if not, they stream straight to the file. Any
 * exception is logged and turned into false.
 */
package com.dorvarix.flip.gallery.widget;

import android.os.Environment;
import android.util.Log;

import com.dorvarix.flip.gallery.TLSSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class DownloadImage {

	/**
	 * 
	 * @param imageUrl
	 * @param saveDir
	 * @return boolean, True for download sucess
	 */
	public static boolean startDownload(String imageUrl, String saveDir) {

		String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1,
				imageUrl.length());
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			File imageToSave = new File(saveDir + "/" + fileName);

			// Creates saveDir if it is missing; an existing file of the same name is overwritten
			// by FileOutputStream.
			if (!imageToSave.getParentFile().exists()) {
				imageToSave.getParentFile().mkdirs();
			}

			Log.d("DownloadImage", "imageUrl============" + imageUrl);
			try {
				URL fileUrl = new URL(imageUrl);
				// The check ignores case, so only URLs starting with "https" get the TLS socket
				// factory below.
				if (!imageUrl.toLowerCase().startsWith("https")) {
					HttpURLConnection conn = (HttpURLConnection) fileUrl
							.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					// getResponseCode opens the connection. Any status other than 200, including
					// other 2xx codes, returns false before the target file is opened.
					if (conn.getResponseCode() == 200) {
						InputStream is = conn.getInputStream();
						FileOutputStream fileOutput = new FileOutputStream(
								imageToSave);
						byte[] buffer = new byte[1024];
						int bytesRead = 0;
						int totalBytes = conn.getContentLength();

						// getContentLength returns -1 when the server sends no length, and then
						// chunks go straight to the file. A body longer than the declared length
						// overruns imageData and throws, which the outer catch reports as false.
						if (totalBytes != -1) {
							byte[] imageData = new byte[totalBytes];
							int offset = 0;
							while ((bytesRead = is.read(buffer)) > 0) {
								System.arraycopy(buffer, 0, imageData,
										offset, bytesRead);
								offset += bytesRead;
							}
							fileOutput.write(imageData, 0, imageData.length);
						} else {
							while ((bytesRead = is.read(buffer)) > 0) {
								fileOutput.write(buffer, 0, bytesRead);
							}
						}
						is.close();
						fileOutput.close();
						return true;
					} else {
						Log.d("DownloadImage", "请求资源不存在");
						return false;
					}
				} else {
					HttpsURLConnection conn = (HttpsURLConnection) fileUrl
							.openConnection();
					// If the factory cannot be built, the exception is dropped and the connection
					// keeps its default SSL socket factory.
					try {
						SSLSocketFactory factory = new TLSSocketFactory();
						conn.setSSLSocketFactory(factory);
					} catch (KeyManagementException | NoSuchAlgorithmException e) {

					}
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					if (conn.getResponseCode() == 200) {
						InputStream is = conn.getInputStream();
						FileOutputStream fileOutput = new FileOutputStream(
								imageToSave);
						byte[] buffer = new byte[1024];
						int bytesRead = 0;
						int totalBytes = conn.getContentLength();

						if (totalBytes != -1) {
							byte[] imageData = new byte[totalBytes];
							int offset = 0;
							while ((bytesRead = is.read(buffer)) > 0) {
								System.arraycopy(buffer, 0, imageData,
										offset, bytesRead);
								offset += bytesRead;
							}
							fileOutput.write(imageData, 0, imageData.length);
						} else {
							while ((bytesRead = is.read(buffer)) > 0) {
								fileOutput.write(buffer, 0, bytesRead);
							}
						}
						is.close();
						fileOutput.close();
						return true;
					} else {
						Log.d("DownloadImage", "请求资源不存在");
						return false;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			Log.d("DownloadImage", "保存失败，SD卡不存在");
			return false;
		}

	}
}
