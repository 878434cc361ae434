// Stand-in for the Facebook Android SDK's ProfilePictureView (the SDK is not served here and its
// picture service can't be reached). It is a real ImageView, so layouts inflate it; since no
// profile's picture can be fetched, it always shows the default picture (blank when none is set).
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ProfilePictureView extends ImageView {
    private Bitmap defaultProfilePicture;

    public ProfilePictureView(Context context) {
        super(context);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
        if (profileId != null) {
            Log.d("ProfilePictureView", "the picture of profile " + profileId + " can't be fetched here");
        }
        showPicture();
    }

    public void setDefaultProfilePicture(Bitmap picture) {
        this.defaultProfilePicture = picture;
        showPicture();
    }

    private void showPicture() {
        setImageBitmap(defaultProfilePicture);
    }
}
