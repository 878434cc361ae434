// Stand-in for the Google Mobile Ads SDK's AdListener: the ad service is not served here.
// Subclasses override the events they want; the app's overrides call super, so each event does
// nothing by default, as in the real listener. With no ad service, only onAdFailedToLoad is
// ever reported.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
