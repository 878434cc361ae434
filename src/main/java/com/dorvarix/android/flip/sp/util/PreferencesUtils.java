/*
 * Reads and writes app settings and login details in one SharedPreferences file named by
 * preferencesName. Each string getter reads through getStringProperty, which returns an empty
 * string for an absent key, while the two boolean getters carry their own defaults. Each setter
 * opens the file, puts one or more values and commits them synchronously before returning.
 * getInstance keeps one shared object built from the first Context it receives, and the public
 * constructor allows separate objects that still use the same file.
 */
package com.dorvarix.android.flip.sp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    /**
     * These constants are the key strings stored in the file; renaming one leaves values saved
     * under the old name unread by these methods.
     */
    public static final String TOKEN = "token";
    public static final String DEVICE_ID = "device_id";
    public static final String PAGE_SIZE = "pagesize";
    public static final String ZOOM_LIMIT = "zoomLimit";
    public static final String LIMIT_DOWNLOAD = "limitDownload";
    public static final String FIRST_INIT = "firstInit";
    public static final String MIGRATED = "migrated";
    public static final String USEHARDWAREACC = "useHardwareAcc";

    /**
     * setScheduleDownloadEnable writes this key as a string, and this class has no getter for it,
     * so readers need getStringProperty with this key.
     */
    public static final String SCHEDULEDOWNLOAD_ENABLE = "ScheduleDownloadEnable";

    /**
     * Name of the single preferences file that every method opens.
     */
    private static final String preferencesName = "CTgoodjobs-Prefs";
    /**
     * Used for every file access; the shared instance keeps the Context it was first created with.
     */
    private Context context;

    public static final String USER_ID = "login_id";
    public static final String USERNAME = "username";
    public static final String EMAIL = "email";
    public static final String PHOTO_URL = "photo_url";

    public static final String VSID = "vsid";

    public static final String ROOTPATH = "rootpath";

    public static final String IN_APP_UUID = "in_app_UUID";

    /**
     * Private, so outside code reaches these four values through their getters and setters rather
     * than by key name.
     */
    private static final String DESCRIPTION = "description";
    private static final String WEATHERICON = "weatherIcon";
    private static final String HUMIDITY = "humidity";
    private static final String TEMPERATURE = "temperature";

    private static PreferencesUtils preferencesUtils = null;

    /**
     * Creates the shared instance lazily; synchronized so that two threads calling at once still
     * get the same object. Later calls ignore their context argument.
     */
    public static synchronized PreferencesUtils getInstance(Context context) {
        if (preferencesUtils == null) {
            preferencesUtils = new PreferencesUtils(context);
        }
        return preferencesUtils;
    }

    /**
     * Builds an instance apart from getInstance that still reads and writes the same file.
     */
    public PreferencesUtils(Context context) {
        this.context = context;
    }

    /**
     * Writes the same five keys that removeToken clears.
     */
    public void setLogin(String userIdValue, String tokenValue, String usernameValue, String emailValue, String imageUrl) {
        // Mode 0 is MODE_PRIVATE, the mode the later methods name explicitly.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                preferencesName, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(USER_ID, userIdValue);
        edit.putString(TOKEN, tokenValue);
        edit.putString(USERNAME, usernameValue);
        edit.putString(EMAIL, emailValue);
        edit.putString(PHOTO_URL, imageUrl);
        // commit saves all five values in one write before returning.
        edit.commit();
    }

    public void setVSID(String vsid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                preferencesName, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(VSID, vsid);
        edit.commit();
    }

    public String getVSID() {
        return getStringProperty(VSID);
    }

    /**
     * Updates only id and token, so a username, email or photo from an earlier five-argument login
     * stays stored.
     */
    public void setLogin(String userIdValue, String tokenValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                preferencesName, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(USER_ID, userIdValue);
        edit.putString(TOKEN, tokenValue);
        edit.commit();
    }

    /**
     * Clears all login fields in one commit; device id, page size and other settings stay.
     */
    public void removeToken() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                preferencesName, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(USER_ID);
        edit.remove(TOKEN);
        edit.remove(USERNAME);
        edit.remove(EMAIL);
        edit.remove(PHOTO_URL);
        edit.commit();
    }

    /**
     * Shared reader for string keys. A missing key gives an empty string rather than null, so an
     * unset value looks the same as one saved as empty. Reading a key stored as a boolean, such as
     * FIRST_INIT, makes SharedPreferences throw ClassCastException.
     */
    public String getStringProperty(String paramString) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                preferencesName, 0);
        return sharedPreferences.getString(paramString, "");
    }

    /**
     * Removes a key of any type by name.
     */
    public void removeProperty(String paramString) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                preferencesName, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(paramString);
        edit.commit();
    }

    /**
     * The context parameter is ignored; the read goes through the instance's own context.
     */
    public String getInAppUUID(Context context) {
        return getStringProperty(IN_APP_UUID);
    }

    /**
     * Opens the file through the passed context rather than the stored one, under the same file
     * name.
     */
    public void setInAppUUID(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                preferencesName, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(IN_APP_UUID, value);
        edit.commit();
    }

    public String getDeviceId() {
        return getStringProperty(DEVICE_ID);
    }

    public void setDeviceId(String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                preferencesName, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(DEVICE_ID, value);
        edit.commit();
    }

    /**
     * Page size, zoom limit and download limit are kept as strings, so callers parse them and must
     * handle the empty string returned when unset.
     */
    public String getPageSize() {
        return getStringProperty(PAGE_SIZE);
    }

    public void setPageSize(String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                preferencesName, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(PAGE_SIZE, value);
        edit.commit();
    }

    public String getZoomLimit() {
        return getStringProperty(ZOOM_LIMIT);
    }

    public void setZoomLimit(String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(ZOOM_LIMIT, value);
        edit.commit();
    }

    public String getLimitDownload() {
        return getStringProperty(LIMIT_DOWNLOAD);
    }

    public void setLimitDownload(String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(LIMIT_DOWNLOAD, value);
        edit.commit();
    }

    /**
     * Defaults to true while the key has never been written, so it keeps reading true until
     * setFirstInit(false) is committed.
     */
    public boolean getFirstInit() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(FIRST_INIT, true);
    }

    public void setFirstInit(boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(FIRST_INIT, value);
        edit.commit();
    }

    /**
     * Description, weather icon, humidity and temperature are stored as the last saved strings,
     * and nothing here clears or refreshes them.
     */
    public String getDescription() {
        return getStringProperty(DESCRIPTION);
    }

    public void setDescription(String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(DESCRIPTION, value);
        edit.commit();
    }

    public String getWeatherIcon() {
        return getStringProperty(WEATHERICON);
    }

    public void setWeatherIcon(String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(WEATHERICON, value);
        edit.commit();
    }

    public String getHumidity() {
        return getStringProperty(HUMIDITY);
    }

    public void setHumidity(String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(HUMIDITY, value);
        edit.commit();
    }

    public String getTemperature() {
        return getStringProperty(TEMPERATURE);
    }

    public void setTemperature(String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(TEMPERATURE, value);
        edit.commit();
    }

    /**
     * Stores the path as given; getRootpath returns an empty string until this has been called.
     */
    public void setRootpath(String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(ROOTPATH, value);
        edit.commit();
    }

    public String getRootpath() {
        return getStringProperty(ROOTPATH);
    }

    /**
     * Defaults to false, so it stays off until setUseHardwareAcc(true) is committed.
     */
    public boolean getUseHardwareAcc() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(USEHARDWAREACC, false);
    }

    public void setUseHardwareAcc(boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(USEHARDWAREACC, value);
        edit.commit();
    }

	/**
	 * Stores the flag as a string, not a boolean, so it must be read back with getStringProperty;
	 * getBoolean on this key would throw ClassCastException.
	 */
	public void setScheduleDownloadEnable(String scheduleDownloadEnable) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(SCHEDULEDOWNLOAD_ENABLE, scheduleDownloadEnable);
		edit.commit();
	}
}
