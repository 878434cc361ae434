// Stand-in for Firebase Analytics: the served firebase-analytics lacks Param.SCREEN_NAME and its
// newer line needs Play-services resources and AndroidX, so it can't be used here. Events are
// written to android.util.Log (name and every bundle entry) instead of being sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /** One instance for the whole app, whatever context asks. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("event ").append(name);
        if (params != null) {
            for (String key : params.keySet()) {
                line.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, line.toString());
    }

    /** Names of the event parameters the app sets. */
    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String SCREEN_NAME = "screen_name";

        private Param() {
        }
    }
}
