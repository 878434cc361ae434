// Stand-in for the Facebook Android SDK's LoginButton (the SDK is not served here and its sign-in
// service can't be reached). It is a real Button, so layouts inflate it; nobody is ever signed in,
// so it always offers to log in, and a click reports onError to the registered callback with a
// FacebookException saying sign-in is not available.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = Collections.emptyList();
    private CallbackManagerImpl callbackManager;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackManager != null) {
                    callbackManager.reportError(CallbackManagerImpl.LOGIN_REQUEST_CODE, new FacebookException(
                            FacebookSdk.SIGN_IN_NOT_AVAILABLE + " (asked for " + readPermissions + ")"));
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        this.readPermissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callbackManager.registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, callback);
    }
}
