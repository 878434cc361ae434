// Stand-in for the Facebook Android SDK's AccessTokenTracker (the SDK is not served here). Like
// the real one it tracks from construction until stopTracking. No token is ever issued here, so
// the current token never changes and onCurrentAccessTokenChanged is never called.
package com.facebook;

public abstract class AccessTokenTracker {
    private boolean tracking;

    public AccessTokenTracker() {
        tracking = true;
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        tracking = false;
    }
}
