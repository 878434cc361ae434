/*
 * Shows Google Mobile Ads ads in three ways: a fullscreen interstitial, a banner inside a modal
 * dialog, and banners placed into a caller's LinearLayout. The interstitial path keeps its state
 * in static fields. showFullscreenAd builds the ad, then showInterstitial, startAdRequest and a
 * one-second CountDownTimer loop until the ad has loaded and is shown, or until a load failure
 * cancels the timer. showAd keeps one dialog in adsDialog, replacing any earlier one, and hideAd
 * closes it. setThumbAd and showBottomAd parse "WxH" size strings, add campaign targeting when pid
 * is non-empty, and attach the ad view only after a load succeeds; showBottomAd also removes its
 * banner again after the slot's display time.
 */
package com.dorvarix.android.flip.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.dorvarix.android.flip.R;
import com.dorvarix.android.flip.model.Ad;

import java.util.ArrayList;
import java.util.List;

public class AdUtil {
    private static String TAG = "AdUtil";
    /**
     * Delay in milliseconds between checks of whether the interstitial has loaded; each check that
     * finds it unloaded restarts a countdown of this length.
     */
    private static final long INTERSTITIAL_RETRY_DELAY = 1000;
    /**
     * Custom-targeting key under which a non-empty pid is sent with banner requests.
     */
    private static final String CAMPAIGNS = "campaigns";

    public static boolean hasShownAd = false;

    public static PublisherInterstitialAd mInterstitialAd;
    /**
     * True from loadAd until onAdLoaded or onAdFailedToLoad, so repeated checks don't start a
     * second request while one is in flight.
     */
    private static boolean mAdIsLoading;

    /**
     * Remaining time of the current countdown, refreshed on every 50 ms tick.
     */
    private static long mTimerMilliseconds;
    private static CountDownTimer mCountDownTimer;

    /**
     * The single ad dialog kept at a time; showAd cancels the previous one before building a new
     * one, and hideAd clears it.
     */
    public static Dialog adsDialog;

    /**
     * Builds a fresh interstitial on the application context for the ad unit path and starts the
     * show loop at once; a new instance has not loaded yet, so the first pass goes to
     * startAdRequest.
     */
    public static void showFullscreenAd(Activity activity, String path) {
        Context applicationContext = activity.getApplicationContext();
        mInterstitialAd = new PublisherInterstitialAd(
                applicationContext);

        TelephonyManager tm = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        Log.i(TAG, "check your Tablet " + tm.getPhoneType());
        mInterstitialAd.setAdUnitId(path);
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                if (mInterstitialAd != null) {
                    // Drops the closed ad; the next showFullscreenAd builds a new instance.
                    mInterstitialAd = null;
                }
            }

            @Override
            public void onAdLoaded() {
                mAdIsLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdIsLoading = false;
                // Stopping the countdown ends the checking loop, so this code makes no retry after
                // a failed load.
                mCountDownTimer.cancel();
            }
        });
        showInterstitial();
    }

    /**
     * Shows the ad if it has loaded, otherwise requests it and schedules another check; the loop
     * ends once show() runs, because that branch starts no timer.
     */
    private static void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            startAdRequest();
        }
    }

    private static void startAdRequest() {
        // Starts a load only when none is in flight and the ad isn't ready; either way the
        // countdown restarts. Example: if loading takes 2.5 s, loadAd runs at 0 s, the checks at 1
        // s and 2 s find it unloaded and only restart the timer, onAdLoaded clears the flag at 2.5
        // s, and the check at 3 s shows the ad.
        if (!mAdIsLoading && !mInterstitialAd.isLoaded()) {
            mAdIsLoading = true;
            PublisherAdRequest re = new PublisherAdRequest.Builder().build();
            mInterstitialAd.loadAd(re);
        }
        resumeAdRequest(INTERSTITIAL_RETRY_DELAY);
    }

    private static void resumeAdRequest(long remainingTime) {
        mTimerMilliseconds = remainingTime;
        createTimer(remainingTime);
        mCountDownTimer.start();
    }

    private static void createTimer(long millisInFuture) {
        // Cancelling the previous countdown keeps a single timer alive, so only one pending
        // onFinish can call showInterstitial.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        mCountDownTimer = new CountDownTimer(millisInFuture, 50) {

            @Override
            public void onTick(long millisUntilFinished) {
                mTimerMilliseconds = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Re-enters the check; this is what makes the request loop repeat every
                // INTERSTITIAL_RETRY_DELAY ms.
                showInterstitial();
            }

        };
    }

    /**
     * Shows a banner with the ad's width and height in an untitled dialog that has a close image;
     * any exception during setup, including one from a null pid, is logged and no new dialog is
     * shown.
     */
    public static void showAd(final Activity activity, final Ad ad, int multipleOfWidth, int multipleOfHeight, String pid) {
        DisplayMetrics dm = new DisplayMetrics();
           activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        try {

            float dialogWidth = dm.widthPixels;
            float dialogHeight = dm.heightPixels;

          Log.d("showAd", "dialogWidth==" + dialogWidth + "::" + "dialogHeight=" + dialogHeight);

            // Scale that fits a multipleOfWidth x multipleOfHeight box on the screen: 1080x1920
            // pixels with multiples 320x480 gives min(3.375, 4.0) = 3.375. Float division means a
            // zero multiple yields Infinity rather than throwing.
            float dialogTimes = Math.min(dialogWidth / multipleOfWidth, dialogHeight / multipleOfHeight);
            if (adsDialog != null) {
                adsDialog.cancel();
            }

            adsDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog);

            adsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View adsLayout = inflater.inflate(R.layout.ads_layout, null);
            // Outside taps can't close the dialog; only the close image and the back key, both
            // handled below, do.
            adsDialog.setCancelable(false);
            final RelativeLayout adsRelativeLayout = (RelativeLayout) adsLayout.findViewById(R.id.adsRelativeLayout);

            final PublisherAdView mAdView = new PublisherAdView(activity.getApplicationContext());

            // This params object is also used later to add the ad view, so the CENTER_IN_PARENT
            // rule added after setContentView centres the ad inside adsRelativeLayout.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adsDialog.setContentView(adsLayout, layoutParams);

            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            mAdView.setAdUnitId(ad.getAdPath());

            mAdView.setAdSizes(new AdSize(ad.getWidth(), ad.getHeight()));
            PublisherAdRequest.Builder builder = new  PublisherAdRequest.Builder();
            // An empty pid sends no campaign targeting; a null pid throws here and ends in the
            // catch block.
            if(!pid.equalsIgnoreCase("")){
                builder.addCustomTargeting(CAMPAIGNS,pid);
            }

            mAdView.loadAd(builder.build());


            Log.d("showAd", "dialogWidth==" + adsDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth());

            mAdView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adsRelativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    // A view can have only one parent, so this check keeps a later load event from
                    // adding the same ad view twice.
                    if (mAdView.getParent() == null) {
                        adsRelativeLayout.addView(mAdView, layoutParams);
                    }
                }

                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                public void onAdOpened() {
                    super.onAdOpened();
                }

            });

            ImageView closeImageView = (ImageView) adsLayout.findViewById(R.id.closeImageView);
            closeImageView.bringToFront();
            closeImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mAdView.destroy();
                    adsDialog.cancel();
                    return true;
                }
            });

            adsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mAdView.destroy();
                        adsDialog.cancel();
                    }
                    return true;
                }
            });

          adsDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "showAd failed", e);
        }
    }

    /**
     * Cancels the current ad dialog and clears the reference; further calls do nothing while it is
     * null.
     */
    public static void hideAd() {
        if (adsDialog != null) {
            adsDialog.cancel();
            adsDialog = null;
        }
    }


    public static void setWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Requests a banner for the ad unit path in any of the given sizes, and adds it to adLayout,
     * centred horizontally, once an ad loads.
     */
    public static void setThumbAd(final LinearLayout adLayout, String path,
                                  final Activity activity, String[] sizes, String pid) {
        final List<AdSize> adSizeList = new ArrayList<AdSize>();
        final PublisherAdView mAdView = new PublisherAdView(activity.getApplicationContext());

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);



        mAdView.setAdUnitId(path);


        // Each size is "WIDTHxHEIGHT": for "320x50", indexOf('x') is 3, giving width "320" and
        // height "50". A string without 'x', or with non-digits, throws, and nothing here catches
        // it; a null array leaves the size list empty.
        for (int i = 0; sizes != null && i < sizes.length; i++) {
            adSizeList.add(new  AdSize(Integer.parseInt(sizes[i].substring(0, sizes[i].indexOf('x'))),
                    Integer.parseInt(sizes[i].substring(sizes[i].indexOf('x') + 1))));
        }
        mAdView.setAdSizes(adSizeList.toArray(new  AdSize[adSizeList.size()]));
        PublisherAdRequest.Builder builder = new  PublisherAdRequest.Builder();
        // An empty pid skips campaign targeting; a null pid throws a NullPointerException.
        if(!pid.equalsIgnoreCase("")){
            builder.addCustomTargeting(CAMPAIGNS,pid);
        }
        mAdView.loadAd(builder.build());

        mAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                adLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                // Only the first loaded ad attaches the view; later loads reuse the view already
                // in place.
                if (mAdView.getParent() == null) {
                    adLayout.addView(mAdView, layoutParams);
                }
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            public void onAdOpened() {
                super.onAdOpened();

            }

        });
    }

    /**
     * Inserts a banner at index 0 of adLayout after it loads, and removes it again after
     * slot.getDisplayTime() milliseconds, or sooner through the optional close button.
     */
    public static void showBottomAd(final Context context, final LinearLayout adLayout,
                                    final Ad slot, String[] sizes, final boolean hasClose,String pid) {
        List<AdSize> adSizeList = new ArrayList<AdSize>();

        Log.d("AdUtil", adLayout.getChildCount() + "");
        // Guards against stacking banners: when adLayout already holds more than one child, for
        // example its own content plus a banner inserted at index 0 by an earlier call, no new
        // request is made.
        if (adLayout.getChildCount() > 1) {
            return;
        }

        LayoutInflater li = LayoutInflater.from(context);
        final View popupView = li.inflate(R.layout.view_banner_with_close,null);
        final RelativeLayout popAdsLayout = (RelativeLayout) popupView.findViewById(R.id.banner_layout);
        final ImageView closeButton = (ImageView) popupView.findViewById(R.id.banner_close);
        final PublisherAdView banner = new PublisherAdView(context);
        // The Handler is bound to the calling thread's Looper, so the delayed dismissal runs on
        // that thread.
        final Handler bannerHandler = new Handler();
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        banner.setAdUnitId(slot.getAdPath());
        // Parses the "WxH" entries the same way as setThumbAd; "728x90" gives width 728 and height
        // 90.
        for (int i = 0; sizes != null && i < sizes.length; i++) {
            adSizeList.add(new  AdSize(Integer.parseInt(sizes[i].substring(0,
                    sizes[i].indexOf('x'))), Integer.parseInt(sizes[i]
                    .substring(sizes[i].indexOf('x') + 1))));
        }

        banner.setAdSizes(adSizeList.toArray(new  AdSize[adSizeList.size()]));
        PublisherAdRequest.Builder builder = new  PublisherAdRequest.Builder();
        if(!pid.equalsIgnoreCase("")) {
            builder.addCustomTargeting(CAMPAIGNS,pid);
        }
        banner.loadAd(builder.build());
        popAdsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The banner sits in popAdsLayout from the start, but popAdsLayout joins adLayout only in
        // onAdLoaded.
        popAdsLayout.addView(banner, layoutParams);


        Log.i(TAG ,"DisplayTime :" + slot.getDisplayTime());

        final Runnable dismissBannerRunnable = new Runnable() {
            @Override
            public void run() {
                // The visibility check makes the runnable act only once: it sets the layout to
                // GONE, so a second run would not remove another child at index 0.
                if (popAdsLayout.getVisibility() == View.VISIBLE) {
                    popAdsLayout.setVisibility(View.GONE);
                    banner.destroy();
                    // Index 0 is where onAdLoaded inserts popAdsLayout, so this removes the banner
                    // and leaves the layout's other children.
                    adLayout.removeViewAt(0);
                }
            }
        };

        banner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A refresh loads into the banner already in the footer, which stays as it is.
                if (popAdsLayout.getParent() != null) {
                    return;
                }

                if (hasClose) {
                    closeButton.bringToFront();
                    // Closing hides the inflated view, destroys the banner and removes the child
                    // at index 0, the same slot the dismissal runnable clears.
                    closeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Log.i(TAG, "close button on click");
                            popupView.setVisibility(View.GONE);
                            banner.destroy();
                            adLayout.removeViewAt(0);

                        }

                    });

                } else {
                    closeButton.setVisibility(View.INVISIBLE);
                }



                Log.i(TAG, banner.isLoading() + "::" + banner.isShown());
                Log.i(TAG, banner.getAdSize().getHeight() + "::" + banner.getAdSize().getWidth());
                Display display;
                DisplayMetrics dispMetrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                display=wm.getDefaultDisplay();
                display.getMetrics(dispMetrics);

                Log.i(TAG, dispMetrics.xdpi + "::" + dispMetrics.ydpi);
                Log.i(TAG, dispMetrics.densityDpi +"" );


                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Devices that report a phone type get only banners narrower than 728: a 320x50 ad
                // is shown, while a 728x90 one is destroyed and never attached. Devices with no
                // phone radio show any size.
                if(tm.getPhoneType()!=TelephonyManager.PHONE_TYPE_NONE){

                    Log.i(TAG, "check type Mobile " + tm.getPhoneType());
                    if(banner.getAdSize().getWidth() < 728){
                        adLayout.addView(popAdsLayout, 0);
                        // The dismissal is scheduled only when the banner is attached, so a
                        // destroyed wide banner leaves nothing to remove.
                        bannerHandler.postDelayed(dismissBannerRunnable, slot.getDisplayTime());
                    } else {
                        banner.destroy();
                    }
                } else {
                    adLayout.addView(popAdsLayout, 0);
                    bannerHandler.postDelayed(dismissBannerRunnable, slot.getDisplayTime());
                }


            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

}
