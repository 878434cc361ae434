/*
 * Sends two form posts to fixed HTTP endpoints: getVersion turns the reply into a VersionContent
 * through XStream, while pushDevice sends device details and only logs the reply. Both build their
 * parameter map the same way, leaving out any argument that StringUtils.isEmpty rejects. Both
 * catch AppException themselves, so a failed request just leaves json null. One shared instance
 * comes from getInstance.
 */
package com.dorvarix.android.flip.sp.dao;

import android.content.Context;
import android.util.Log;

import com.dorvarix.android.flip.AppException;
import com.dorvarix.android.flip.sp.model.VersionContent;
import com.dorvarix.android.flip.util.HttpUtils;
import com.dorvarix.android.flip.util.StringUtils;
import com.dorvarix.android.flip.util.XStream;

import java.util.HashMap;

public class GetVersionDao {

	private Context context;
	private static GetVersionDao getVersionDao;
	
	private GetVersionDao(Context context) {
		this.context = context;
	}
	
	/**
	 * The first caller's Context is kept; later calls return that same instance and ignore their
	 * argument.
	 */
	public static synchronized GetVersionDao getInstance(Context context) {
		if (getVersionDao == null) {
			getVersionDao = new GetVersionDao(context);
		}
		return getVersionDao;
	}
	
	public VersionContent getVersion(String appId, String version) {
		VersionContent versionContent = null;
		HashMap<String, String> params = new HashMap<String, String>();
		if (!StringUtils.isEmpty(appId)) {
			params.put("appId", appId);
		}
		if (!StringUtils.isEmpty(version)) {
			params.put("version", version);
		}
		String json = null;
		try {
			json = HttpUtils.post("http://api.example/flip-api-sp/version/", params);
		} catch (AppException e) {
			e.printStackTrace();
		}
		// Null here means the post threw, so getVersion returns null and callers must check for
		// it.
		if (json != null) {
			XStream xStream = new XStream();
			xStream.processAnnotations((VersionContent.class));
			versionContent = (VersionContent) xStream.fromXML(json);
		}
		return versionContent;
	}
	
	public void pushDevice(String userId, String deviceId, String appId) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (!StringUtils.isEmpty(userId)) {
			params.put("userId", userId);
			Log.d("GetVersionDao", userId);
		}
		if (!StringUtils.isEmpty(deviceId)) {
			params.put("deviceId", deviceId);
			Log.d("GetVersionDao", deviceId);
		}
		if (!StringUtils.isEmpty(appId)) {
			params.put("appId", appId);
			Log.d("GetVersionDao", appId);
		}
		String json = null;
		try {
			json = HttpUtils.post("http://api.example/flip-api-sp/pushDevice/", params);
		} catch (AppException e) {
			e.printStackTrace();
		}
		// The reply is only logged and nothing is returned, so callers cannot tell whether the
		// device was recorded.
		if (json != null) {
			Log.d("GetVersionDao", "response====pushDevice=====" + json);
		}
	}
}
