package com.dorvarix.android.flip.sp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

/**
 * File URIs for intents sent to other apps (crop, share). From API 24 a file:// URI may not leave
 * the app, so the file is shared as a content:// URI of the app's FileProvider, with grants.
 */
public class FileUriProvider {
	public static final String AUTHORITY = "com.dorvarix.android.skypost.fileprovider";

	public static Uri getUriForFile(Context context, File file) {
		if (Build.VERSION.SDK_INT >= 24) {
			return FileProvider.getUriForFile(context, AUTHORITY, file);
		}
		return Uri.fromFile(file);
	}

	public static void setIntentDataAndType(Context context, Intent intent, String type,
			File file, boolean writeable) {
		intent.setDataAndType(getUriForFile(context, file), type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (writeable) {
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
	}

	/**
	 * Grants the URI to every activity that can handle the intent, since the flags on the intent
	 * only cover its data URI, not URIs passed as extras.
	 */
	public static void grantPermissions(Context context, Intent intent, Uri uri,
			boolean writeable) {
		int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
		if (writeable) {
			flag |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		}
		intent.addFlags(flag);
		List<ResolveInfo> resInfoList = context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, flag);
		}
	}
}
