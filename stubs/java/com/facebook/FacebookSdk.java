// Stand-in for the Facebook Android SDK's entry point: the SDK is not served here and its sign-in
// service can't be reached, so nobody is ever signed in. Initialising only notes (once, in the
// log) that sign-in is not available.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    /** The message of the FacebookException every login or share attempt reports. */
    public static final String SIGN_IN_NOT_AVAILABLE = "Facebook sign-in is not available";

    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        if (!initialized) {
            initialized = true;
            Log.i("FacebookSdk", SIGN_IN_NOT_AVAILABLE + ": nobody is signed in");
        }
    }
}
