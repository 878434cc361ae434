// Stand-in for Google Cloud Messaging from Play services (play-services-gcm): it is not served
// here and the push service itself is gone. It classifies received intents the way
// GcmIntentService expects, and register() hands out a registration token made on this device,
// since no push service can be reached to issue one.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public final class GoogleCloudMessaging {
    private static final String TAG = "GoogleCloudMessaging";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * For a received message (action RECEIVE): its "message_type" extra, or MESSAGE_TYPE_MESSAGE
     * when it has none. Any other intent (such as a registration reply) is no message: null.
     */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Returns a new registration token for this device. The real call blocks on the network, so
     * like it this refuses to run on the main thread.
     */
    public String register(String... senderIds) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        Log.i(TAG, "registered for senders " + Arrays.toString(senderIds) + " with a token made on this device");
        return token;
    }
}
