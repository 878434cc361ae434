/*
 * Application subclass that holds process-wide state for activities and services: maps of image
 * download services keyed by string, notification ids, download flags, the current social item and
 * issue, and ad settings. Analytics go through one lazily created Tracker, which getDefaultTracker
 * builds under the instance lock and trackEvent and trackScreen reuse. getAdCampaigns returns a
 * cached string and, while that string is empty and a visitor id is stored, starts an
 * ADCookieAsyncTask whose callback fills the cache. attachBaseContext installs MultiDex before any
 * other setup.
 */
package com.dorvarix.android.flip.sp;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.android.flip.sp.base.ADCookieAsyncTask;
import com.dorvarix.android.flip.sp.model.SocialItem;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.flip.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpApp extends Application {

	private Tracker v4Tracker;
	private Map<String, ImageDownloadService> largeImageDownloadServices;
	private Map<String, ImageDownloadService> smallImageDownloadServices;
	private boolean onlyWifiDown;
	private boolean fromGallery;
	private List<Integer> notificationIds;
	private SocialItem socialItem;
	private String downloadingIssue;
	/**
	 * A boxed Boolean that starts null, so callers of the getter must handle null as well as true
	 * and false.
	 */
	private Boolean interstitialAdControl;
	private String adCampaigns = "";

	/**
	 * Both service maps and the notificationIds list start non-null and empty, but the setters can replace
	 * them with any map or list.
	 */
	public SpApp() {
		largeImageDownloadServices = new HashMap<String, ImageDownloadService>();
		smallImageDownloadServices = new HashMap<String, ImageDownloadService>();

		notificationIds = new ArrayList<Integer>();
	}

	public String getDownloadingIssue() {
		return downloadingIssue;
	}

	public void setDownloadingIssue(String downloadingIssue) {
		this.downloadingIssue = downloadingIssue;
	}

	public SocialItem getSocialItem() {
		return socialItem;
	}

	public void setSocialItem(SocialItem socialItem) {
		this.socialItem = socialItem;
	}

	public List<Integer> getNotificationIds() {
		return notificationIds;
	}

	public void setNotificationIds(List<Integer> notificationIds) {
		this.notificationIds = notificationIds;
	}

	public boolean isOnlyWifiDown() {
		return onlyWifiDown;
	}

	public void setOnlyWifiDown(boolean onlyWifiDown) {
		this.onlyWifiDown = onlyWifiDown;
	}

	public Map<String, ImageDownloadService> getLargeImageDownloadServices() {
		return largeImageDownloadServices;
	}

	public void setLargeImageDownloadServices(
			Map<String, ImageDownloadService> largeImageDownloadServices) {
		this.largeImageDownloadServices = largeImageDownloadServices;
	}

	public Map<String, ImageDownloadService> getSmallImageDownloadServices() {
		return smallImageDownloadServices;
	}

	public void setSmallImageDownloadServices(
			Map<String, ImageDownloadService> smallImageDownloadServices) {
		this.smallImageDownloadServices = smallImageDownloadServices;
	}

	public boolean isFromGallery() {
		return fromGallery;
	}

	public void setFromGallery(boolean fromGallery) {
		this.fromGallery = fromGallery;
	}

	/**
	 * Synchronized, so two threads calling at once still create only one Tracker; the first call
	 * builds it from GA_TRACKING_ID and later calls return the same instance.
	 */
	public synchronized Tracker getDefaultTracker() {

		if (v4Tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			v4Tracker = analytics.newTracker(Constant.GA_TRACKING_ID);
		}
		return v4Tracker;
	}

	/**
	 * Makes sure the tracker exists, then writes the arguments to the debug log under the tag
	 * "test"; nothing else is done with them here, and any exception is caught and not rethrown.
	 */
	public void trackEvent(String category, String action, String label, String customDimension) {
		try {
			if (v4Tracker == null) {
				v4Tracker = getDefaultTracker();
			}
			Log.d("test", "gaName event category:" + category + " , action:" + action + " , label:" + label + " ,customDimension:" + customDimension);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	public void trackScreen(String screen, String customDimension) {
		String gaName = null;
		// When StringUtils.isEmpty reports the screen empty, gaName stays null; otherwise each
		// hyphen gets a space on both sides, so "home-news" becomes "home - news".
		if (!StringUtils.isEmpty(screen)) gaName = screen.replaceAll("-", " - ");
		try {
			if (v4Tracker == null) {
				v4Tracker = getDefaultTracker();
			}
			Log.d("test", "gaName event screen:" + gaName + " ,customDimension:" + customDimension);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	public void setInterstitialAdControl(Boolean interstitialAdControl) {
		this.interstitialAdControl = interstitialAdControl;
	}

	public Boolean getInterstitialAdControl() {
		return interstitialAdControl;
	}

	public String getAdCampaigns() {
		// The callback keeps a response only when it is neither "Missing VID" nor empty, compared
		// case-insensitively, so a failed lookup leaves adCampaigns empty and a later call tries
		// again.
		ADCookieAsyncTask.ADCookieAsyncCallback callback = new ADCookieAsyncTask.ADCookieAsyncCallback(){
			@Override
			public void cookieResponse(String str) {
				if(!str.equalsIgnoreCase("Missing VID")&&
						!str.equalsIgnoreCase("")){
					adCampaigns = str;
				}
			}
		};
		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
		// The first call returns "" because the task runs asynchronously, and the value only
		// appears on a later call once the callback has run. Each call made while adCampaigns is
		// still empty and a VSID is stored starts another task.
		if(adCampaigns.equalsIgnoreCase("") &&
				!preferencesUtils.getVSID().equalsIgnoreCase("")
				){
			new ADCookieAsyncTask(this,callback).execute(preferencesUtils.getVSID());
		}
		return adCampaigns;
	}


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs after super.attachBaseContext so the base context exists, and
		// before classes from the secondary dex files are loaded.
		MultiDex.install(this);
	}
}
