/*
 * XStream maps a set element here. The year, month, date and name children become strings. Because
 * items is implicit, the group elements sit directly inside set with no wrapping list element.
 */
package com.dorvarix.android.flip.sp.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("set")
public class SetItem {

	@XStreamAlias("year")
	private String year;
	
	@XStreamAlias("month")
	private String month;
	
	@XStreamAlias("date")
	private String date;
	
	@XStreamAlias("name")
	private String name;
	
	@XStreamImplicit
	private List<GroupItem> items;
	
	public String getYear() {
		return year;
	}

	public String getMonth() {
		return month;
	}

	public String getDate() {
		return date;
	}

	public String getName() {
		return name;
	}

	public List<GroupItem> getItems() {
		return items;
	}

}
