/*
 * An ORMLite row class: each field marked DatabaseField becomes a column of book_info.
 * SupplementInfoItem extends it, so adding or renaming a field here changes the schema of both
 * tables. ORMLite builds instances through the implicit no-argument constructor and sets the
 * fields directly, so the accessors serve only the app's own code.
 */
package com.dorvarix.android.flip.sp.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One issue of the paper on the shelf. Pages are stored under rootpath/setsId/date/code/large|small;
 * key stays null (pages unencrypted) since nothing sets it. downloadstate is one of
 * Constant.DOWNLOAD_* (301-304).
 */
@DatabaseTable(tableName="book_info")
public class BookInfoItem {
	/**
	 * Assigned by the database on insert. Only ORMLite touches it, since the class has no getter
	 * or setter for it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String setsId;
	@DatabaseField
	private String prefix;
	@DatabaseField
	private String year;
	@DatabaseField
	private String month;
	@DatabaseField
	private String date;
	@DatabaseField
	private String name;
	@DatabaseField
	private String code;
	@DatabaseField
	private String cover;
	/**
	 * size, start, end and the width and height fields are all strings, so code doing arithmetic
	 * on them must parse them first.
	 */
	@DatabaseField
	private String size;
	@DatabaseField
	private String large;
	@DatabaseField
	private String small;
	@DatabaseField
	private String start;
	@DatabaseField
	private String end;
	@DatabaseField
	private String extension;
	@DatabaseField
	private String largeWidth;
	@DatabaseField
	private String largeHeight;
	@DatabaseField
	private String smallWidth;
	@DatabaseField
	private String smallHeight;
	@DatabaseField
	private String key;
	/**
	 * A primitive int, so a row that is never set starts at 0, which is not one of the DOWNLOAD_*
	 * values.
	 */
	@DatabaseField
	private int downloadstate;

	public String getSetsId() {
		return setsId;
	}

	public void setSetsId(String setsId) {
		this.setsId = setsId;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * year, month, extension and the four width and height fields have setters but no getters
	 * here. They can be stored through an object but not read back from one.
	 */
	public void setYear(String year) {
		this.year = year;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getLarge() {
		return large;
	}

	public void setLarge(String large) {
		this.large = large;
	}

	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setLargeWidth(String largeWidth) {
		this.largeWidth = largeWidth;
	}

	public void setLargeHeight(String largeHeight) {
		this.largeHeight = largeHeight;
	}

	public void setSmallWidth(String smallWidth) {
		this.smallWidth = smallWidth;
	}

	public void setSmallHeight(String smallHeight) {
		this.smallHeight = smallHeight;
	}

	public String getKey() {
		return key;
	}

	public int getDownloadstate() {
		return downloadstate;
	}

	public void setDownloadstate(int downloadstate) {
		this.downloadstate = downloadstate;
	}
}
