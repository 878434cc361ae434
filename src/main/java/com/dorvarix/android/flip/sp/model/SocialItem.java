/*
 * Holds four links, one for each of the child elements facebook, googleplus, weibo and youtube.
 * XStream leaves a field null when its element is absent, so callers must check each one.
 */
package com.dorvarix.android.flip.sp.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

public class SocialItem {

	@XStreamAlias("facebook")
	private LinkItem facebookItem;
	
	@XStreamAlias("googleplus")
	private LinkItem googlePlusItem;
	
	@XStreamAlias("weibo")
	private LinkItem weiboItem;
	
	@XStreamAlias("youtube")
	private LinkItem youtubeItem;
	
	public LinkItem getFacebookItem() {
		return facebookItem;
	}

	public LinkItem getGooglePlusItem() {
		return googlePlusItem;
	}

	public LinkItem getWeiboItem() {
		return weiboItem;
	}

	public LinkItem getYoutubeItem() {
		return youtubeItem;
	}

}
