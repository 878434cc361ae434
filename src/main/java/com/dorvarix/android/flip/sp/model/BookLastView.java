/*
 * ORMLite maps each instance to one row of the book_lastview table, storing a set id, date, code,
 * name and last viewed position. lastViewPosition is a primitive int, so a row saved without
 * setting it stores 0.
 */
package com.dorvarix.android.flip.sp.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="book_lastview")
public class BookLastView {
	/**
	 * Assigned by the database when ORMLite creates the row; this class offers no getter or setter
	 * for it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String setsId;
	@DatabaseField
	private String date;
	@DatabaseField
	private String code;
	@DatabaseField
	private int lastViewPosition;
	@DatabaseField
	private String name;
	
	
	public String getSetsId() {
		return setsId;
	}

	public void setSetsId(String setsId) {
		this.setsId = setsId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getLastViewPosition() {
		return lastViewPosition;
	}

	public void setLastViewPosition(int lastViewPosition) {
		this.lastViewPosition = lastViewPosition;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
}
