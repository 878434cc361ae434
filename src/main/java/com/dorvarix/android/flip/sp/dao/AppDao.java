/*
 * Downloads the app's content listing with a parameterless HTTP GET and decodes the XML reply into
 * an AppContent, using an XStream set up from that class's annotations; getInstance hands out one
 * shared instance.
 */
package com.dorvarix.android.flip.sp.dao;

import android.content.Context;

import com.dorvarix.android.flip.AppException;
import com.dorvarix.android.flip.sp.model.AppContent;
import com.dorvarix.android.flip.util.HttpUtils;
import com.dorvarix.android.flip.util.XStream;

import java.util.HashMap;

public class AppDao {
	private Context context;
	private static AppDao appDao;

	private DataHelper dataHelper;

	private AppDao(Context context) {
		this.context = context;
		dataHelper = new DataHelper(context);
	}

	public static synchronized AppDao getInstance(Context context) {
		if (appDao == null) {
			appDao = new AppDao(context);
		}
		return appDao;
	}

	public AppContent getInfos() {
		AppContent appContent = null;
		String response = null;
		try {

			response = HttpUtils.get("http://api.example/flip-api-sp/content/SP",
					new HashMap<String, String>());

		} catch (AppException e) {
			// Only printed, so response stays null and null is returned instead of an exception.
			e.printStackTrace();
		}
		if (response != null) {
			XStream xstream = new XStream();
			xstream.processAnnotations(AppContent.class);
			appContent = (AppContent) xstream.fromXML(response);
		}
		return appContent;
	}
}
