/*
 * A popup window holding one banner ad: the constructor inflates the close-button layout, adds a
 * Publisher ad view centred in its banner area, and starts loading an ad. The ad unit id comes
 * from the ad's path, and the requested sizes come from "WxH" strings. The closeable flag decides
 * at the end whether the popup is focusable and touchable outside. isShowCloseButton decides
 * whether the close button dismisses the popup or is hidden.
 */
package com.dorvarix.android.flip.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dorvarix.android.flip.R;
import com.dorvarix.android.flip.model.Ad;

import java.util.ArrayList;
import java.util.List;

public class PopupWebview extends PopupWindow{

	public RelativeLayout popAdsLayout;
	private View popupView;
	public PublisherAdView mAdView;
	private ImageView closeButton;
	private static final String TAG = PopupWebview.class.getSimpleName();
	public List<AdSize> adSizeList;
	public PopupWebview(Context context) {
		super(context);
	}
	public ImageView getCloseButton(){
		return closeButton;
	}
	
	public PopupWebview(Context context, Boolean closeable, Boolean isShowCloseButton, Ad ad, String[] _adSize){
		this(context);
		setInputMethodMode(INPUT_METHOD_NEEDED); 
		// Both are set again from closeable once the content is in place.
		setFocusable(false);
		setOutsideTouchable(false);
		adSizeList = new ArrayList<AdSize>();
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		// With clipping off, the popup may be placed partly outside the screen.
		setClippingEnabled(false);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
        popupView = layoutInflater.inflate(R.layout.view_banner_with_close, null);

        popAdsLayout = (RelativeLayout) popupView.findViewById(R.id.banner_layout);
        closeButton = (ImageView) popupView.findViewById(R.id.banner_close);

       
        if(isShowCloseButton==true){
        	closeButton.bringToFront();
            closeButton.setOnClickListener(new View.OnClickListener() {  
 			   @Override
 			   public void onClick(View v) {
 				   Log.i(TAG, "close button on click");
 				   dismiss();
 				}
            });  
        }else{
        	// INVISIBLE still keeps the button's space in the layout.
        	closeButton.setVisibility(View.INVISIBLE);
        }
        
        mAdView = new PublisherAdView(context);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mAdView.setAdUnitId(ad.getAdPath());
        // each size is written as "<width>x<height>"
        for(int adsize = 0; _adSize!=null && adsize < _adSize.length ; adsize++){
        	// Example: "320x50" has its 'x' at index 3, so the width is "320" and the height "50".
        	// A string with no 'x' makes substring(0, -1) throw StringIndexOutOfBoundsException. A
        	// null array adds no sizes.
        	adSizeList.add(new AdSize(Integer.parseInt( _adSize[adsize].substring( 0, _adSize[adsize].indexOf('x'))),Integer.parseInt(_adSize[adsize].substring(_adSize[adsize].indexOf('x')+1)))  );
        }
        
        // The unit id and sizes are set before loadAd, which builds the request from them.
        mAdView.setAdSizes(adSizeList.toArray(new AdSize[adSizeList.size()]));
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
        .build();
        mAdView.loadAd(adRequest);
        
        popAdsLayout.addView(mAdView, relativeParams);

        // Only the width is set here, to the full screen width in pixels.
        setWidth(screenWidth);
		setContentView(popupView);
		setOutsideTouchable(closeable);
		setFocusable(closeable);
		
	}

}
