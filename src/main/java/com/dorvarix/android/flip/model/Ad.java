/*
 * Data holder for one ad entry read from or written to XML by XStream. Each field maps to the
 * child element named in its alias, and the getters and setters do nothing but read and write the
 * fields. The string constants are placement names kept alongside the fields.
 */
package com.dorvarix.android.flip.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Root element alias. XStream matches child elements by these aliases rather than by field names,
 * so renaming a field keeps the XML format, but changing an alias breaks it.
 */
@XStreamAlias("ad")
public class Ad {

	@XStreamAlias("url")
	private String url;
	@XStreamAlias("target_url")
	private String targetUrl;
	@XStreamAlias("time_interval")
	private Integer timeInterval;
	@XStreamAlias("display_time")
	private Integer displayTime;
	@XStreamAlias("type")
	private String type;
	/**
	 * Held as raw text, not parsed into a boolean.
	 */
	@XStreamAlias("enable")
	private String enable;
	
	/**
	 * Numeric fields use Integer, so an element missing from the XML leaves them null instead of
	 * 0.
	 */
	@XStreamAlias("height")
	private Integer height;
	@XStreamAlias("width")
	private Integer width;
	/**
	 * Unlike the other aliases, this one is camelCase, and the element must be spelled exactly
	 * this way.
	 */
	@XStreamAlias("adPath")
	private String adPath;
	
	@XStreamAlias("error")
	private String error;

	/**
	 * Left out of toString below.
	 */
	@XStreamAlias("size")
	private String size;

	public String getAdPath() {
		return adPath;
	}
	public void setAdPath(String adPath) {
		this.adPath = adPath;
	}
	
	public String getSize() { return size;}
	public void setSize(String size) {this.size = size;}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public Integer getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(Integer timeInterval) {
		this.timeInterval = timeInterval;
	}

	public Integer getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(Integer displayTime) {
		this.displayTime = displayTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	/**
	 * Static final fields are skipped by XStream, so these constants never appear in the XML.
	 */
	public static final String HOME_BOTTOM="home_bottom";
	public static final String MOBILE_HOME_BOTTOM="mobile_home_bottom";
	public static final String TRIAL_BOTTOM="trial_bottom";
	public static final String MOBILE_SPLASH="mobile_splash";
	public static final String TABLET_SPLASH="tablet_splash";
	public static final String THUMBNAIL_SLIDING="thumbnail_sliding";
	public static final String MOBILE_THUMBNAIL_SLIDING="mobile_thumbnail_sliding";
	public static final String HOME_FLOATING="home_floating";
	public static final String HOME_LREC = "home_lrec";
	public static final String CONTENT_SPLASH = "content_splash";
	
	
	/**
	 * Lists every field except size, and reads adPath through its getter.
	 */
	@Override
	public String toString() {
		return "Ad [url=" + url + ", targetUrl=" + targetUrl + ", timeInterval=" + timeInterval + ", displayTime="
				+ displayTime + ", type=" + type + ", enable=" + enable+ ", height=" + height+ ", width=" + width+ ", adPath=" + getAdPath()+ ", error=" + error+ "]";
	}
	
}
