/*
 * XStream fills this from a group element by reflection. The code, cover and size children become
 * strings, and the images child becomes an ImagesItem.
 */
package com.dorvarix.android.flip.sp.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("group")
public class GroupItem {

	@XStreamAlias("code")
	private String code;
	
	@XStreamAlias("cover")
	private String cover;
	
	@XStreamAlias("size")
	private String size;
	
	@XStreamAlias("images")
	private ImagesItem imagesItem;
	
	public String getCode() {
		return code;
	}

	public String getCover() {
		return cover;
	}

	public String getSize() {
		return size;
	}

	public ImagesItem getImagesItem() {
		return imagesItem;
	}

}
