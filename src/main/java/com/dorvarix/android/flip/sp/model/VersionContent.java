package com.dorvarix.android.flip.sp.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The reply of the version check: the latest version of the app and whether the version the
 * device sent is older than it. No caller reads it yet.
 */
@XStreamAlias("version")
public class VersionContent {

	@XStreamAlias("appId")
	private String appId;
	
	@XStreamAlias("latest")
	private String latest;
	
	@XStreamAlias("update")
	private String update;
	
}
