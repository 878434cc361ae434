// Stand-in for the Facebook Android SDK's ShareDialog (the SDK is not served here and neither its
// service nor its app can be reached). No content can be shown, so canShow is false; a share
// attempt anyway reports onError, on the activity's UI thread, with a FacebookException saying
// sign-in is not available.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    private final Activity activity;
    private CallbackManagerImpl callbackManager;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Nothing can present a share here, whatever the content. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callbackManager.registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE, callback);
    }

    public void show(ShareContent content) {
        final CallbackManagerImpl manager = callbackManager;
        if (manager == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                manager.reportError(CallbackManagerImpl.SHARE_REQUEST_CODE,
                        new FacebookException(FacebookSdk.SIGN_IN_NOT_AVAILABLE + ": nothing can be shared"));
            }
        });
    }
}
