/*
 * XStream target for an app element: the info, social and message children map to the fields with
 * those aliases, and SetsItem entries fill items. getInfo and setInfo use the same infoItem field
 * as getInfoItem and setInfoItem.
 */
package com.dorvarix.android.flip.sp.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("app")
public class AppContent {
	
	@XStreamAlias("info")
	private InfoItem infoItem;
	
	@XStreamAlias("social")
	private SocialItem socialItem;
	
	@XStreamAlias("message")
	private String message;
	
	/**
	 * Implicit means the SetsItem entries appear directly under app, with no wrapping list
	 * element.
	 */
	@XStreamImplicit
	private List<SetsItem> items;
	
	public InfoItem getInfoItem() {
		return infoItem;
	}

	public void setInfoItem(InfoItem infoItem) {
		this.infoItem = infoItem;
	}

	public SocialItem getSocialItem() {
		return socialItem;
	}

	public void setSocialItem(SocialItem socialItem) {
		this.socialItem = socialItem;
	}

	public List<SetsItem> getItems() {
		return items;
	}

	public void setItems(List<SetsItem> items) {
		this.items = items;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public InfoItem getInfo(){
		return infoItem;
	}

	public void setInfo(InfoItem infoItem) {
		this.infoItem = infoItem;
	}


}
