/*
 * One url and description pair read from child elements. SocialItem uses it for each network.
 */
package com.dorvarix.android.flip.sp.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

public class LinkItem {

	@XStreamAlias("url")
	private String url;
	
	@XStreamAlias("description")
	private String description;
	
	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

}
