// Stand-in for the Google Mobile Ads SDK's Ad Manager interstitial: the ad service is not served
// here, so nothing ever loads. loadAd reports onAdFailedToLoad(ERROR_CODE_NO_FILL) to the
// listener, posted on the main thread as the real SDK answers asynchronously.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
    private static final String TAG = "PublisherInterstitialAd";

    private final Handler handler;
    private String adUnitId;
    private AdListener adListener;

    public PublisherInterstitialAd(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.d(TAG, "no ad service: " + adUnitId + " " + request + " goes unfilled");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** No ad service answers here, so no interstitial is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Like the real call before a load has finished: there is nothing to show, so it only warns. */
    public void show() {
        Log.w(TAG, "show() called but no interstitial is loaded for " + adUnitId);
    }
}
