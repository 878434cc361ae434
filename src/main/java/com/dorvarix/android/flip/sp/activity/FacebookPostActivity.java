/*
 * Posts a bitmap to Facebook through the SDK's share dialog, logging in first when the SDK has no
 * current profile. postPhotoToFaceBook stores the bitmap in image and asks performPublish for
 * POST_PHOTO. With no profile, performPublish starts a login, and the login success callback calls
 * performPublish again. Once both a profile and a token exist, it sets pendingAction and calls
 * handlePendingAction, which clears the action and calls postPhoto to show the dialog. Both SDK
 * callbacks fire only because onActivityResult forwards every result to callbackManager.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class FacebookPostActivity extends Activity{
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    AccessToken accessToken;
    private final String TAG=getClass().getName();
    /**
     * Only POST_PHOTO leads to any work; handlePendingAction sends NONE and POST_STATUS_UPDATE to
     * its default branch, which does nothing.
     */
    private static enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
    private PendingAction pendingAction = PendingAction.NONE;
    private boolean canPresentShareDialogWithPhotos;
    /**
     * Stays null until postPhotoToFaceBook runs, so the photo shared on a later retry is always
     * the last bitmap passed in.
     */
    private Bitmap image=null;
    private String message=" ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is initialised before this method creates any SDK object: the callback manager,
        // the share dialog and the login manager callback.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        super.onCreate(savedInstanceState);
        shareDialog = new ShareDialog(this);
        // The share result reaches this callback only through callbackManager, which
        // onActivityResult feeds.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>(){
            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(FacebookPostActivity.this.getApplicationContext(),"上傳成功",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(FacebookPostActivity.this.getApplicationContext(),"取消上傳",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException e) {
                Log.i("test", "permission share error " +e);
            }
        });

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("Success", "Login");
                        accessToken = loginResult.getAccessToken();
                        // Retries the publish after login with the bitmap already stored in image,
                        // so a login started from postPhotoToFaceBook ends in the share dialog
                        // without a second call.
                        performPublish(PendingAction.POST_PHOTO);
                    }

                    @Override
                    public void onCancel() {
                        Log.i("test","facebook login cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.i("test","facebook login error "+exception.getMessage());
                    }
        });
    }


    public void postPhotoToFaceBook(final Bitmap bmp, String description) {
        Log.i("test","into postPhoto");
        Log.i("test","description +" + description);
        image=bmp;

        EditText inputServer = new EditText(this);
        inputServer.setSingleLine(false);
        inputServer.setMaxLines(3);
        inputServer.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

        // The toast below is shown right away, whether the call went to login, to the dialog, or
        // did nothing.
        performPublish(PendingAction.POST_PHOTO);
        Toast.makeText(this,"正上傳至Facebook", Toast.LENGTH_LONG).show();
    }

    private void performPublish(PendingAction action) {
        Log.i(TAG, "canPresentShareDialogWithPhotos: " + canPresentShareDialogWithPhotos);

        // True when the SDK holds a current token; the profile is checked separately below.
        boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
        Profile profile = Profile.getCurrentProfile();

        // If a profile exists but the token is null, neither branch runs and the request is
        // dropped without feedback.
        if (profile == null) {
            Log.e("AccessToken", "null");
            // Only read permissions are requested; the outcome returns through onActivityResult to
            // the login callback registered in onCreate.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile","email"));

        } else if (enableButtons && profile != null) {
            Log.e("Access Token", AccessToken.getCurrentAccessToken().toString() );
            Log.e("TabSocial", profile.getName());
            pendingAction = action;


            Log.i(TAG, "fb session is not null");
            // Either outcome stores the action and handles it immediately, so the photo goes to
            // the share dialog with or without publish_actions.
            if (hasPublishPermission()) {
                Log.i(TAG, "has publish permission");
                // We can do the action right away.
                handlePendingAction();
            } else {
                Log.i(TAG, "do not have permission!!");
                pendingAction = action;
                handlePendingAction();
            }
        }
    }


    private void handlePendingAction() {
        Log.i(TAG, "handle pending action");
        // The action is copied and then reset to NONE before it runs, so a nested call starts from
        // NONE and one request is not handled twice.
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_PHOTO:
                postPhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Called only where the current token is known to be non-null; it reads the permission set of
     * that token, not the accessToken field.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken.getPermissions().contains("publish_actions");
    }


    private void postPhoto() {
        // When the dialog cannot show photo content, nothing is displayed and no message is given;
        // image keeps its bitmap.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);
        }
    }


    public void onResume() {
        super.onResume();

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, neither the login callback nor the share callback from onCreate
        // would ever run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
