// Stand-in for the Google Mobile Ads SDK's Ad Manager banner view: the ad service is not served
// here, so nothing ever loads. It is a real (empty) FrameLayout so it can be added to layouts;
// loadAd reports onAdFailedToLoad(ERROR_CODE_NO_FILL) to the listener, posted on the main thread
// as the real SDK answers asynchronously (the app sets its listener right after loadAd).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

public class PublisherAdView extends FrameLayout {
    private static final String TAG = "PublisherAdView";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;
    private boolean loading;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            loading = false;
            if (adListener != null) {
                adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
            }
        }
    };

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    /** The first size the view was set up for; no ad is ever shown in it here. */
    public AdSize getAdSize() {
        return adSizes == null || adSizes.length == 0 ? null : adSizes[0];
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.d(TAG, "no ad service: " + adUnitId + " " + Arrays.toString(adSizes) + " " + request + " goes unfilled");
        loading = true;
        handler.removeCallbacks(reportNoFill);
        handler.post(reportNoFill);
    }

    public boolean isLoading() {
        return loading;
    }

    /** Drops a pending answer and the listener, so nothing is reported after this. */
    public void destroy() {
        handler.removeCallbacks(reportNoFill);
        loading = false;
        adListener = null;
    }
}
