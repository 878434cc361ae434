/*
 * An ORMLite row class for the table book_marks, with each DatabaseField becoming a column. The
 * generated id is filled on insert and has no accessor. Every other field has a getter and a
 * setter.
 */
package com.dorvarix.android.flip.sp.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A bookmarked page. BookMarksDao queries it by the columns date, name and marksPosition (the
 * 0-based page index).
 */
@DatabaseTable(tableName="book_marks")
public class BookMarks {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String prefix;
	@DatabaseField
	private String date;
	@DatabaseField
	private String name;
	@DatabaseField
	private String large;
	@DatabaseField
	private String small;
	/**
	 * Stored next to the position. For example, the third page of a 20-page set is saved as
	 * marksPosition 2 with totalPages 20, so valid positions run from 0 to totalPages minus 1.
	 */
	@DatabaseField
	private int totalPages;
	/**
	 * A primitive int, so a bookmark saved without setting it points at page index 0.
	 */
	@DatabaseField
	private int marksPosition;
	@DatabaseField
	private String largepath;
	@DatabaseField
	private String smallpath;
	@DatabaseField
	private String key;
	@DatabaseField
	private String imageTNPath;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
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

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getMarksPosition() {
		return marksPosition;
	}

	public void setMarksPosition(int marksPosition) {
		this.marksPosition = marksPosition;
	}

	public String getLargepath() {
		return largepath;
	}

	public void setLargepath(String largepath) {
		this.largepath = largepath;
	}

	public String getSmallpath() {
		return smallpath;
	}

	public void setSmallpath(String smallpath) {
		this.smallpath = smallpath;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getImageTNPath() {
		return imageTNPath;
	}

	public void setImageTNPath(String imageTNPath) {
		this.imageTNPath = imageTNPath;
	}
}
