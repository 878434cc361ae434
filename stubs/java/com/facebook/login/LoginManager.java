// Stand-in for the Facebook Android SDK's LoginManager (the SDK is not served here and its
// sign-in service can't be reached). A login attempt reports onError, on the activity's UI thread,
// with a FacebookException saying sign-in is not available.
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public final class LoginManager {
    private static LoginManager instance;

    private CallbackManagerImpl callbackManager;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callbackManager.registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookException error = new FacebookException(
                FacebookSdk.SIGN_IN_NOT_AVAILABLE + " (asked for " + permissions + ")");
        final CallbackManagerImpl manager = callbackManager;
        if (manager == null) {
            Log.w("LoginManager", error.getMessage() + "; no callback registered");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                manager.reportError(CallbackManagerImpl.LOGIN_REQUEST_CODE, error);
            }
        });
    }
}
