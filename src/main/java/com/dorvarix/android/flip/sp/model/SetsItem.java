/*
 * Root sets element: id and prefix children, followed directly by the set elements that fill the
 * implicit items list.
 */
package com.dorvarix.android.flip.sp.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("sets")
public class SetsItem {

	@XStreamAlias("id")
	private String id;
	
	@XStreamAlias("prefix")
	private String prefix;
	
	@XStreamImplicit
	private List<SetItem> items;
	
	public String getId() {
		return id;
	}

	public String getPrefix() {
		return prefix;
	}

	public List<SetItem> getItems() {
		return items;
	}

}
