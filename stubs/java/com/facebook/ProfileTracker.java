// Stand-in for the Facebook Android SDK's ProfileTracker (the SDK is not served here). Nobody can
// sign in, so the current profile never changes and onCurrentProfileChanged is never called; the
// tracker only knows whether it is tracking.
package com.facebook;

public abstract class ProfileTracker {
    private boolean tracking;

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }
}
