/*
 * Settings screen that shows whether a Facebook user is logged in and lets them log in or out with
 * the SDK's LoginButton. A profile tracker, an access token tracker, the login button callback and
 * onResume all call updateUI. updateUI reads the current profile and token from the SDK and sets
 * the two label views and the profile picture to match. onActivityResult forwards results to
 * callbackManager so the login button callback runs. onDestroy stops both trackers.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.dorvarix.android.flip.R;

import java.util.Arrays;

/**
 * View fields are bound in onCreate and used by updateUI, so updateUI must not run before onCreate
 * has found them.
 */
public class FacebookSettingActivity extends Activity {
    CallbackManager callbackManager;
    AccessTokenTracker accessTokenTracker;
    AccessToken accessToken;
    TextView facebook_login_tab1;
    TextView facebook_login_tab2;
    LoginButton loginButton;
    ProfilePictureView selection_profile_pic;
    ProfileTracker profileTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.facebook_setting);
        super.onCreate(savedInstanceState);

        // The header views are looked up through a different R class than the layout; all of them
        // but the back arrow are hidden, and back simply finishes the screen.
        ImageView headerBack = (ImageView) findViewById(com.dorvarix.android.skypost.R.id.header_back);
        ImageView headerMenu = (ImageView) findViewById(com.dorvarix.android.skypost.R.id.header_menu);
        ImageView headerRefresh = (ImageView) findViewById(com.dorvarix.android.skypost.R.id.header_refresh_button);
        ImageView headerRight = (ImageView) findViewById(com.dorvarix.android.skypost.R.id.header_right_button);
        headerMenu.setVisibility(View.GONE);
        headerBack.setVisibility(View.VISIBLE);
        headerRefresh.setVisibility(View.GONE);
        headerRight.setVisibility(View.GONE);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginButton = (LoginButton) findViewById(com.dorvarix.android.skypost.R.id.authButton);
        selection_profile_pic = (ProfilePictureView) findViewById(com.dorvarix.android.skypost.R.id.selection_profile_pic);
        facebook_login_tab1 = (TextView)findViewById(com.dorvarix.android.skypost.R.id.facebook_login_tab1);
        facebook_login_tab2 = (TextView)findViewById(com.dorvarix.android.skypost.R.id.facebook_login_tab2);


        // Runs on every change of the SDK's current profile, for example after login or logout, so
        // the labels follow the account without a resume.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                updateUI();
            }
        };
        profileTracker.startTracking();

        // Kept in a field so onDestroy can stop it.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                updateUI();
            }
        };
        accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
            accessToken = AccessToken.getCurrentAccessToken();
        }

        // The button asks only for the profile and email read permissions; nothing here requests
        // publish permissions.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));


        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                    // The token from the result is stored in the field, but updateUI reads the
                    // SDK's current token and profile instead of this field.
                    accessToken = loginResult.getAccessToken();
                    updateUI();
                    Toast.makeText(FacebookSettingActivity.this.getApplicationContext(),"登入成功",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                // Cancel and error refresh the labels too, so they show whatever session state the
                // SDK still holds.
                updateUI();
                Toast.makeText(FacebookSettingActivity.this.getApplicationContext(),"取消登入",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                updateUI();
                Log.i("test","facebook login error : " +exception);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the trackers here keeps their callbacks from calling updateUI on views of a
        // destroyed activity.
        profileTracker.stopTracking();
        accessTokenTracker.stopTracking();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needed for the LoginButton callback registered in onCreate to receive the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decides from the SDK state, not from fields. No profile: both labels get the not-logged-in
     * strings and the picture is cleared. Profile and token: the first label gets the logged-in
     * string, the second the profile name, and the picture is set from the profile id. Profile
     * without token: nothing changes, so the labels keep their previous text.
     */
    public void updateUI(){
        boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
        Profile profile = Profile.getCurrentProfile();

        if (profile == null) {
            Log.e("Profile", "null");
            facebook_login_tab1.setText(com.dorvarix.android.skypost.R.string.facebook_notlogin_tab1);
            facebook_login_tab2.setText(com.dorvarix.android.skypost.R.string.facebook_notlogin_tab2);
            selection_profile_pic.setProfileId(null);
            selection_profile_pic.setDefaultProfilePicture(null);

        } else if (enableButtons && profile != null) {
             Log.e("Access Token", AccessToken.getCurrentAccessToken().toString() );
             Log.e("TabSocial", profile.getName());

            facebook_login_tab1.setText(com.dorvarix.android.skypost.R.string.facebook_logged_in_tab1);
            facebook_login_tab2.setText(profile.getName());
            selection_profile_pic.setProfileId(profile.getId());
            selection_profile_pic.setDefaultProfilePicture(null);
        }
    }

    /**
     * Looks the label views up again into locals with the same names, so it works on the current
     * layout without relying on the fields. A null name shows the not-logged-in texts, and any
     * other name shows the logged-in state.
     */
    public void updateFacebookName(String name){
        TextView facebook_login_tab1 = (TextView)findViewById(com.dorvarix.android.skypost.R.id.facebook_login_tab1);
        TextView facebook_login_tab2 = (TextView)findViewById(com.dorvarix.android.skypost.R.id.facebook_login_tab2);

        if(name!=null){
            facebook_login_tab2.setText(name);
            facebook_login_tab1.setText(com.dorvarix.android.skypost.R.string.facebook_logged_in_tab1);

        } else {
            facebook_login_tab2.setText(com.dorvarix.android.skypost.R.string.facebook_notlogin_tab2);
            facebook_login_tab1.setText(com.dorvarix.android.skypost.R.string.facebook_notlogin_tab1);
        }
    }
}
