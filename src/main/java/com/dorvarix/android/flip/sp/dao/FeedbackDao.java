/*
 * Sends a user feedback form to the remote service as an HTTP POST. One shared instance comes from
 * getInstance and keeps no state between requests.
 */
package com.dorvarix.android.flip.sp.dao;

import android.content.Context;

import com.dorvarix.android.flip.AppException;
import com.dorvarix.android.flip.util.HttpUtils;
import com.dorvarix.android.flip.util.StringUtils;

import java.util.HashMap;

public class FeedbackDao {
	private Context context;
	private static FeedbackDao feedbackDao;

	private FeedbackDao(Context context) {
		this.context = context;
	}

	public static synchronized FeedbackDao getInstance(Context context) {
		if (feedbackDao == null) {
			feedbackDao = new FeedbackDao(context);
		}
		return feedbackDao;
	}
	/**
	 * An argument becomes a form field only when StringUtils.isEmpty rejects it. If only email and
	 * content are filled, the request carries just those two fields.
	 */
	public void postFeedback(String email, String device, String os, String storage, String restStorage, String contact, String phone, String category, String content){
		HashMap<String, String> requestParam = new HashMap<String, String>();
		if(!StringUtils.isEmpty(email))
			requestParam.put("email", email);
		if(!StringUtils.isEmpty(device))
			requestParam.put("device", device);
		if(!StringUtils.isEmpty(os))
			requestParam.put("os", os);
		if(!StringUtils.isEmpty(storage))
			requestParam.put("storage", storage);
		if(!StringUtils.isEmpty(restStorage))
			requestParam.put("restStorage", restStorage);
		if(!StringUtils.isEmpty(contact))
			requestParam.put("contact", contact);
		if(!StringUtils.isEmpty(phone))
			requestParam.put("phone", phone);
		if(!StringUtils.isEmpty(category))
			requestParam.put("category", category);
		if(!StringUtils.isEmpty(content))
			requestParam.put("content", content);

		try {
			HttpUtils.post("http://api.example/flip-api-sp/feedback/SP", requestParam);
		} catch (AppException e) {
			// The exception is only printed and the method returns normally, so callers cannot
			// tell a sent form from a failed one.
			e.printStackTrace();
		}
	}
}
