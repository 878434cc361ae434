package com.dorvarix.android.flip.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * The push registration id of this device. It is kept in the preferences once known; until then
 * it is asked for from GCM, and if that fails a registration request is left with the push
 * service whose answer arrives later as a REGISTRATION intent (handled by GcmIntentService).
 */
public class GcmUtil {

    private static final String TAG = "GcmUtil";
    // The project number the push server sends under.
    private static final String SENDER_ID = "YOUR_SENDER_ID";

    private static GcmUtil gcmUtil = null;
    // Names the app in a registration request whose answer has not come yet.
    private static PendingIntent regCallbackIntent = null;

    private Context context;

    public static synchronized GcmUtil getInstance(Context context) {
        if (gcmUtil == null) {
            gcmUtil = new GcmUtil(context.getApplicationContext());
        }
        return gcmUtil;
    }

    private GcmUtil(Context context) {
        this.context = context;
    }

    /** The stored id, or a newly registered one (stored as well); null if registering failed. */
    public String getDeviceId() {
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(context);
        String deviceId = preferencesUtils.getDeviceId();
        if (!StringUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        try {
            deviceId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
        } catch (IOException e) {
            Log.e(TAG, "GCM register failed", e);
            requestRegistration(context);
            return null;
        }
        preferencesUtils.setDeviceId(deviceId);
        return deviceId;
    }

    /** Asks the push service to register the app and answer with a REGISTRATION intent. */
    private static synchronized void requestRegistration(Context context) {
        if (regCallbackIntent != null) {
            return;
        }
        regCallbackIntent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gms");
        intent.putExtra("app", regCallbackIntent);
        intent.putExtra("sender", SENDER_ID);
        context.startService(intent);
    }

    /** Called once the registration id has arrived: the pending request is done. */
    public static synchronized void cancelRegCallbackIntent() {
        if (regCallbackIntent != null) {
            regCallbackIntent.cancel();
            regCallbackIntent = null;
        }
    }
}
