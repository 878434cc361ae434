package com.dorvarix.android.flip.model;

import java.util.List;

/** The authors of a bookmarked article. */
public class Authors {

	private List<String> authorName;

	public List<String> getAuthorName() {
		return authorName;
	}

	public void setAuthorName(List<String> authorName) {
		this.authorName = authorName;
	}
}
