/*
 * Fetches one advertisement from the remote ad service with an HTTP GET and turns the XML reply
 * into an Ad. Each getter sends a "type" and an "appId" parameter, then decodes the body with an
 * XStream set up from Ad's annotations. One shared instance comes from getInstance, and the
 * getters can be called in any order.
 */
package com.dorvarix.android.flip.sp.dao;

import android.content.Context;
import android.util.Log;

import com.dorvarix.android.flip.AppException;
import com.dorvarix.android.flip.model.Ad;
import com.dorvarix.android.flip.util.HttpUtils;
import com.dorvarix.android.flip.util.XStream;

import java.util.HashMap;

public class AdDao {
	private Context context;
	private static AdDao adDao;

	private AdDao(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance. Later calls ignore
	 * their context argument and return the instance built from the first one.
	 */
	public static synchronized AdDao getInstance(Context context) {
		if (adDao == null) {
			adDao = new AdDao(context);
		}
		return adDao;
	}

	/**
	 * Returns null when the request throws AppException or gives a null body. Otherwise it returns
	 * whatever the XML decodes to, cast to Ad.
	 */
	public Ad getAdvertiseByType(String requestType) {
		Ad ad = null;
		String response = null;
		HashMap<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("type", requestType);
		requestParam.put("appId", "YOUR_APP_ID");
		Log.d("adDao", "requestParam.get(\"type\")::"
				+ requestParam.get("type"));
		Log.d("adDao", "requestParam.get(\"appId\")::"
				+ requestParam.get("appId"));
		try {
			response = HttpUtils.get(
					"http://api.example/flip-api-sp/ad",
					requestParam);
		} catch (AppException e) {
			// The failure is only printed, so response stays null and the method returns null
			// instead of throwing.
			e.printStackTrace();
		}
		if (response != null) {
			XStream xstream = new XStream();
			// Annotations must be processed before fromXML so that the element names declared on
			// Ad are mapped.
			xstream.processAnnotations(Ad.class);
			ad = (Ad) xstream.fromXML(response);
		}
		return ad;
	}

	public Ad getAdOpening() {
		// Delegates with the TABLET_SPLASH type, so a failed request gives null here too.
		return this.getAdvertiseByType(Ad.TABLET_SPLASH);
	}

	public Ad getAdBookself() {
		return this.getAdvertiseByType(Ad.HOME_BOTTOM);
	}
	/**
	 * Repeats the request and parsing of getAdvertiseByType with the HOME_BOTTOM type, and also
	 * logs the raw response.
	 */
	public Ad getAdHomeFloating() {
		Ad ad = null;
		String response = null;
		HashMap<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("type", Ad.HOME_BOTTOM);
		requestParam.put("appId", "YOUR_APP_ID");
		try {
			response = HttpUtils.get("http://api.example/flip-api-sp/ad",requestParam);

		} catch (AppException e) {
			e.printStackTrace();
		}

		Log.d("AdDao", "response::"+response);
		if (response != null) {
			XStream xstream = new XStream();
			xstream.processAnnotations(Ad.class);
			ad = (Ad) xstream.fromXML(response);
		}
		return ad;
	}

	public Ad getAdThumb(){
		Ad ad = null;
		String response = null;
		HashMap<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("type", Ad.THUMBNAIL_SLIDING);
		requestParam.put("appId", "YOUR_APP_ID");
		try {
			response = HttpUtils.get("http://api.example/flip-api-sp/ad",requestParam);

		} catch (AppException e) {
			e.printStackTrace();
		}

		if (response != null) {
			XStream xstream = new XStream();
			xstream.processAnnotations(Ad.class);
			ad = (Ad) xstream.fromXML(response);
		}
		return ad;
	}

	public Ad getAdContentSplash(){
		Ad ad = null;
		String response = null;

		HashMap<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("type", Ad.CONTENT_SPLASH);
		requestParam.put("appId", "YOUR_APP_ID");

		try {
			response = HttpUtils.get("http://api.example/flip-api-sp/ad",requestParam);

		} catch (AppException e) {
			e.printStackTrace();
		}

		if (response != null) {
			XStream xstream = new XStream();
			xstream.processAnnotations(Ad.class);
			ad = (Ad) xstream.fromXML(response);
		}
		return ad;
	}
}
