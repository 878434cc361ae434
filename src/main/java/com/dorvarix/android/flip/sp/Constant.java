/*
 * Holds app-wide constants: server base paths and the endpoint URLs joined from them, integer
 * codes for download states and setting entries, preference keys, and the Yes/No status strings.
 * Every value is a compile-time constant, so the joined URLs are fixed when the class is compiled,
 * and changing a base path changes every URL built from it.
 */
package com.dorvarix.android.flip.sp;

public class Constant {
	
	public static final String APPID = "flip-sp-android";
	/**
	 * Base for the static contact pages below, while URL_API_CONTEXT_PATH is the base for the API
	 * endpoints; both end in a slash, so the suffixes are appended without adding one.
	 */
	public static final String URL_CONTEXT_PATH = "http://service.example/flip-sp/";
	public static final String URL_API_CONTEXT_PATH = "http://service.example/flip-api-sp/";
	
	public static final String SP = "sp";
	/**
	 * The download-state codes 301 to 304 and the setting codes 121 to 124 do not overlap, so one
	 * int can be tested against both sets without ambiguity.
	 */
	public static final int DOWNLOAD_NOT = 301;
	public static final int DOWNLOAD_RUNNING = 302;
	public static final int DOWNLOAD_PAUSE = 303;
	public static final int DOWNLOAD_COMPLETE = 304;
	public static final int SETTING_PAGE_SIZE = 121;
	public static final int SETTING_ZOOM_LIMIT = 122;
	public static final int SETTING_LIMIT_DOWNLOAD = 123;
	public static final int SETTING_CLEAR_ALL_DOWNLOADS = 124;
	public static final String STATUS_YES = "Yes";
	public static final String STATUS_NO = "No";
	public static final String SHOW_BANNER = "showBanner";
	public static final String URL_MAIN_SITE = URL_CONTEXT_PATH + "contact/main_site.html";
	public static final String URL_MOBILE_SITE = URL_CONTEXT_PATH + "contact/mobile_site.html";
	public static final String URL_FORGET_PASSWORD = URL_CONTEXT_PATH + "contact/forget_password.html";
	public static final String URL_CONTACT_US = URL_CONTEXT_PATH + "contact/contact_us.html";
	public static final String GA_TRACKING_ID = "UA-XXXXXXXX-X";
	public static final String URL_PRIVACY = "https://portal.example/footer/privacy";
	public static final String URL_TERMS = "https://portal.example/footer/terms";
	
	public static final String GET_INFO =
			URL_API_CONTEXT_PATH + "content/SP";
	public static final String POST_FEEDBACK =
			URL_API_CONTEXT_PATH + "feedback/SP";
	public static final String PUSH_DEVICE =
			URL_API_CONTEXT_PATH + "pushDevice/";
	public static final String POST_SCHEDULE_DOWNLOAD =
			URL_API_CONTEXT_PATH + "pushDevice/scheduleDownload";
	public static final String MENU_HEADER = "menuHeader";
	public static final String GET_VERSION =
			URL_API_CONTEXT_PATH + "version/";

	public static final String SMALL_IMAGE_PATH = "small";
	public static final String LARGE_IMAGE_PATH = "large";
	public static final String NEW_URL_CONTEXT_PATH = "http://content.example/iet-app/";
	/**
	 * All four ad constants resolve to the same endpoint, URL_API_CONTEXT_PATH + "ad", and differ
	 * only in name.
	 */
	public final static String GETAD_OPENING = URL_API_CONTEXT_PATH + "ad";
	public final static String GETAD_BOOKSELF = URL_API_CONTEXT_PATH + "ad";
	public final static String GETAD_CONTENT_SPLASH = URL_API_CONTEXT_PATH + "ad";
	public final static String GETAD_THUMB = URL_API_CONTEXT_PATH + "ad";
	/**
	 * The leading "?" and "&" make these query-string fragments, for example URL_VIS_ID +
	 * VIS_ID_DEVICEID + id + VIS_ID_BU.
	 */
	public static final String VIS_ID_BU = "&bu=iet";
	public static final String VIS_ID_DEVICEID = "?deviceid=";
	public static final String URL_VIS_ID = "http://visitor.example:8180/mobileVID/VIDControl";
	public static final String URL_AD_CAMPAIGNS = "http://campaign.example:8180/tacs/front/campaign.do?vid=";
	
}
