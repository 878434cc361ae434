/*
 * Holds the images child of a group. The class has no alias of its own, so XStream reaches it
 * through GroupItem's field type. Each child element fills the field named in its alias, so
 * large_width sets largeWidth. All values stay strings, so widths, heights, start and end must be
 * parsed before use.
 */
package com.dorvarix.android.flip.sp.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

public class ImagesItem {

	@XStreamAlias("start")
	private String start;
	
	@XStreamAlias("end")
	private String end;
	
	@XStreamAlias("large")
	private String large;
	
	@XStreamAlias("small")
	private String small;
	
	@XStreamAlias("extension")
	private String extension;
	
	@XStreamAlias("large_width")
	private String largeWidth;
	
	@XStreamAlias("large_height")
	private String largeHeight;
	
	@XStreamAlias("small_width")
	private String smallWidth;
	
	@XStreamAlias("small_height")
	private String smallHeight;
	
	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getLarge() {
		return large;
	}

	public String getSmall() {
		return small;
	}

	public String getExtension() {
		return extension;
	}

	public String getLargeWidth() {
		return largeWidth;
	}

	public String getLargeHeight() {
		return largeHeight;
	}

	public String getSmallWidth() {
		return smallWidth;
	}

	public String getSmallHeight() {
		return smallHeight;
	}

}
