/*
 * Plain mutable holder with one getter and setter per field and no logic of its own. No
 * annotations tie it to a table or parser, so whatever fills it must keep the status and date
 * formats itself. Every field starts as null until it is set.
 */
package com.dorvarix.android.flip.model;

/**
 * A bookmarked news article. status ends in "A" while the article is marked and is "I" once
 * unmarked; pubDate is "yyyy-MM-dd".
 */
public class NBookMark {

	private String status;
	private String headline;
	private String headLabel;
	/**
	 * Kept as a string. Because this format is zero-padded with the year first, comparing two
	 * values as strings orders them by date.
	 */
	private String pubDate;
	private String pageName;
	private String column;
	private String organization;
	private String thumbnail;
	private String contentImport;
	/**
	 * The one nested object here. It stays null until setAuthors is called, so readers must check
	 * it before asking for names.
	 */
	private Authors authors;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getHeadLabel() {
		return headLabel;
	}

	public void setHeadLabel(String headLabel) {
		this.headLabel = headLabel;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getContentImport() {
		return contentImport;
	}

	public void setContentImport(String contentImport) {
		this.contentImport = contentImport;
	}

	public Authors getAuthors() {
		return authors;
	}

	public void setAuthors(Authors authors) {
		this.authors = authors;
	}
}
