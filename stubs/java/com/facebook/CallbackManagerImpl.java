// Stand-in for the Facebook Android SDK's callback registry (the SDK is not served here). It keeps
// the callbacks registered by the login and share classes, one per request code, and reports to
// them. No sign-in or share screen can be started here, so any outcome is "not available".
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public final class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0x6f10;
    public static final int SHARE_REQUEST_CODE = 0x6f11;

    private final SparseArray<FacebookCallback<?>> callbacks = new SparseArray<FacebookCallback<?>>();

    public void registerCallback(int requestCode, FacebookCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    /** Reports the error to the callback registered for the request code; false if there is none. */
    public boolean reportError(int requestCode, FacebookException error) {
        FacebookCallback<?> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onError(error);
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return reportError(requestCode, new FacebookException(FacebookSdk.SIGN_IN_NOT_AVAILABLE));
    }
}
