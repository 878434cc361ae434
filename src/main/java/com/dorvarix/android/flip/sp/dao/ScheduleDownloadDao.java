/*
 * Posts a device id, app id and enable value to a fixed endpoint, leaving out any argument that
 * StringUtils.isEmpty rejects; getInstance hands out one shared instance built with the first
 * Context passed.
 */
package com.dorvarix.android.flip.sp.dao;

import android.content.Context;

import com.dorvarix.android.flip.AppException;
import com.dorvarix.android.flip.util.HttpUtils;
import com.dorvarix.android.flip.util.StringUtils;

import java.util.HashMap;

public class ScheduleDownloadDao {


		private Context context;
		private static ScheduleDownloadDao scheduleDownloadDao;
		
		private ScheduleDownloadDao(Context context) {
			this.context = context;
		}
		
		public static synchronized ScheduleDownloadDao getInstance(Context context) {
			if (scheduleDownloadDao == null) {
				scheduleDownloadDao = new ScheduleDownloadDao(context);
			}
			return scheduleDownloadDao;
		}
		
		public void scheduleDownload(String deviceId, String appId, String enable) {
			HashMap<String, String> params = new HashMap<String, String>();
			if (!StringUtils.isEmpty(deviceId)) {
				params.put("deviceId", deviceId);
			}
			if (!StringUtils.isEmpty(appId)) {
				params.put("appId", appId);
			}
			if (!StringUtils.isEmpty(enable)) {
				params.put("enable", enable);
			}
			
			try {
				// The reply is discarded and AppException is only printed, so the caller cannot
				// tell whether the server accepted the change.
				HttpUtils.post("http://api.example/flip-api-sp/pushDevice/scheduleDownload", params);
			} catch (AppException e) {
				e.printStackTrace();
			}

			
		}
		
}
