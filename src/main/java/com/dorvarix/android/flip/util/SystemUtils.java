package com.dorvarix.android.flip.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dorvarix.android.flip.sp.util.PreferencesUtils;

import java.util.UUID;

public class SystemUtils {

    /** The versionName of the app's own package. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /** A random UUID made on the first call and kept in the preferences from then on. */
    public static synchronized String getUUID(Context context) {
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(context);
        String uuid = preferencesUtils.getInAppUUID(context);
        if (StringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            preferencesUtils.setInAppUUID(context, uuid);
        }
        return uuid;
    }
}
