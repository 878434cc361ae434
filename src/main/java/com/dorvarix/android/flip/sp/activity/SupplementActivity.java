/*
 * Shows the supplement bookshelf. On creation it wires the refresh, bookmarks and two recycle
 * buttons, then starts UpdateAsyncTask. updateWithConnection fills adBookself (only when online)
 * and bookInfoLists from the DAOs, and setData builds a SupplementAdapter from those fields, so it
 * sees only what the last updateWithConnection stored. The recycle buttons toggle delete mode by
 * swapping each item's action layout for its delete layout, found through view tags on the
 * bookshelf. onPause leaves delete mode, and onDestroy cancels the adapter's image downloads.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvarix.android.flip.model.Ad;
import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.android.flip.sp.Constant;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.adapter.SupplementAdapter;
import com.dorvarix.android.flip.sp.base.BaseSlidingMenuFragmentActivity;
import com.dorvarix.android.flip.sp.dao.AdDao;
import com.dorvarix.android.flip.sp.dao.SupplementInfoDao;
import com.dorvarix.android.flip.sp.model.SupplementInfoItem;
import com.dorvarix.android.flip.sp.widget.PredicateLayout;
import com.dorvarix.android.flip.util.AdUtil;
import com.dorvarix.android.flip.util.NetworkStateUtils;
import com.dorvarix.android.flip.widget.PopupBanner;
import com.dorvarix.android.skypost.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bookshelf screen for supplement items. Delete mode is a static flag, so it outlives any one
 * instance; cancelDelete and onDestroy reset it to false.
 */
public class SupplementActivity extends BaseSlidingMenuFragmentActivity {

    /**
     * Recycle button used outside delete mode. A tap enters delete mode, hides this button and
     * shows footRecycleA, whose tap leaves delete mode again.
     */
    private ImageView footRecycle;
    private ImageView footRecycleA;
    public static boolean isDelete;

    /**
     * Starts as an empty list, so setData before any updateWithConnection builds an empty shelf.
     * Index i must match the bookshelf tag key R.id.flags + i that both delete-mode loops use.
     */
    private List<SupplementInfoItem> bookInfoLists = new ArrayList<SupplementInfoItem>();

    private PredicateLayout bookshelf;
    private PopupBanner popupBanner;
    private SupplementAdapter supplementAdapter;

    private Handler mHandler = new Handler();

    /**
     * Set only when a connection is found, so while offline it keeps whatever the last online load
     * returned. showAd skips it when it is null.
     */
    private Ad adBookself;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((SpApp)getApplicationContext()).setFromGallery(false);

        ImageView refreshImageView = (ImageView) findViewById(R.id.header_refresh_button);
		refreshImageView.setVisibility(View.VISIBLE);
		refreshImageView.setOnClickListener(new Refresh());

        bookshelf = (PredicateLayout) findViewById(R.id.supplement_bookshelf);

        ImageView bookmarksButton = (ImageView) findViewById(R.id.foot_bookmarks);
        bookmarksButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupplementActivity.this,BookMarksActivity.class);
				intent.putExtra("menuHeader", false);
				startActivity(intent);
            }
        });

        footRecycle = (ImageView) findViewById(R.id.foot_recycle);
        footRecycleA = (ImageView) findViewById(R.id.foot_recycle_a);


        footRecycle.setOnClickListener(new FootRecycleOnClickListener());
        footRecycleA.setOnClickListener(new FootRecyclesAOnClickListener());

		// First load of ads and items; Refresh runs the same task again.
		new UpdateAsyncTask().execute();
    }

    @Override
    public void setContentView() {
        super.setContentView(R.layout.activity_supplement);
    }

    /**
     * Reads from the DAOs without touching views. The ad lookup is skipped offline, but supplement
     * info is read either way.
     */
    @Override
    public void updateWithConnection(boolean isNetworkStateChanged) {
    	if(NetworkStateUtils.isInternetConnected(this)) {
            adBookself = AdDao.getInstance(this).getAdBookself();
    	}

        bookInfoLists = SupplementInfoDao.getInstance(this).getSupplementInfo();
    }

    /**
     * Builds a fresh adapter over bookshelf and bookInfoLists each time it runs. The ad needs a
     * connection now and also an enabled adBookself from the last load.
     */
    @Override
    public void setData() {
    	if(NetworkStateUtils.isInternetConnected(this)) {
            showAd();
    	}

        supplementAdapter =  new SupplementAdapter(SupplementActivity.this, bookshelf, bookInfoLists);
        supplementAdapter.addItem();
        supplementAdapter.getItem();
    }

    // Switches the bookshelf items into delete mode
    private class FootRecycleOnClickListener implements View.OnClickListener{

        /**
         * isDelete is public and static, so code outside this instance can see that delete mode is
         * on.
         */
        public void onClick(View v) {
            Toast.makeText(SupplementActivity.this, getResources().getString(R.string.delete_tips), Toast.LENGTH_LONG).show();
            isDelete = true;
            footRecycle.setVisibility(View.GONE);
            footRecycleA.setVisibility(View.VISIBLE);
            // Only running, paused and complete items swap their action layout for the delete
            // layout. Items in DOWNLOAD_NOT or any other state are left as they are.
            for(int i = 0; i < bookInfoLists.size(); i++){
                SupplementInfoItem info = bookInfoLists.get(i);
                // Each holder is looked up on the bookshelf under key flags + i; the
                // third item is under base + 2. This relies on bookInfoLists keeping the order the
                // items were tagged in.
                SupplementAdapter.ViewHolder holder = (SupplementAdapter.ViewHolder)bookshelf.getTag(R.id.flags + i);
                if(info.getDownloadstate() == Constant.DOWNLOAD_RUNNING){
                    holder.pauseLayout.setVisibility(View.GONE);
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                }else if(info.getDownloadstate() == Constant.DOWNLOAD_PAUSE){
                    holder.continueLayout.setVisibility(View.GONE);
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                }else if(info.getDownloadstate() == Constant.DOWNLOAD_COMPLETE){
                	holder.readLayout.setVisibility(View.GONE);
                	holder.deleteLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Second recycle button, made visible when delete mode starts; its tap hands off to
     * cancelDelete.
     */
    private class FootRecyclesAOnClickListener implements View.OnClickListener{

        public void onClick(View v) {
            cancelDelete();
        }
    }


    /**
     * Offline, a tap only shows an alert. Online, it logs a refresh event, empties the bookshelf
     * and reloads through UpdateAsyncTask.
     */
    private class Refresh implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(!NetworkStateUtils.isInternetConnected(SupplementActivity.this)) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(SupplementActivity.this);
            	builder.setMessage(getResources().getString(R.string.no_network_title));    
            	// The listener body is empty; the positive button dismisses the alert on its own.
            	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            	public void onClick(DialogInterface dialog, int id) {
		            		
		            	}
            	});
            	
            	AlertDialog alert = builder.create();
            	alert.show();
			} else {
				appState.trackEvent(getResources().getString(R.string.conrent_update), getResources().getString(R.string.refresh), null, null);
				
				// Emptied first so that the reload rebuilds the shelf from nothing.
				bookshelf.removeAllViews();
				new UpdateAsyncTask().execute();
			}
		}
	
	}
    
    /**
     * Undoes delete mode by clearing the static flag, restoring the recycle buttons and bringing
     * back each item's action layout. It runs from onPause whether or not delete mode was entered,
     * and it looks holders up by the same R.id.flags + i tags.
     */
    private void cancelDelete(){
        isDelete = false;
        footRecycle.setVisibility(View.VISIBLE);
        footRecycleA.setVisibility(View.GONE);

        for(int i = 0; i < bookInfoLists.size(); i++){
            SupplementInfoItem info = bookInfoLists.get(i);
            SupplementAdapter.ViewHolder holder = (SupplementAdapter.ViewHolder)bookshelf.getTag(R.id.flags + i);

            if(info.getDownloadstate() == Constant.DOWNLOAD_RUNNING){
                holder.pauseLayout.setVisibility(View.VISIBLE);
                holder.deleteLayout.setVisibility(View.GONE);
            }else if(info.getDownloadstate() == Constant.DOWNLOAD_PAUSE){
                holder.continueLayout.setVisibility(View.VISIBLE);
                holder.deleteLayout.setVisibility(View.GONE);
            }else if(info.getDownloadstate() == Constant.DOWNLOAD_COMPLETE){
                holder.readLayout.setVisibility(View.VISIBLE);
                holder.deleteLayout.setVisibility(View.GONE);
            }else if(info.getDownloadstate() == Constant.DOWNLOAD_NOT){
                holder.deleteLayout.setVisibility(View.GONE);
                holder.pauseLayout.setVisibility(View.GONE);
                holder.continueLayout.setVisibility(View.GONE);
                holder.readLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shows the footer ad only when the ad exists and getEnable() is exactly "true"; the
     * constant-first equals also copes with a null value. The size text is split on commas, so
     * "320,50" becomes {"320", "50"}, which is passed on with the footer layout and the app's ad
     * campaigns.
     */
    private void showAd(){
    	if (adBookself != null && "true".equals(adBookself.getEnable())) {
    		LinearLayout layout = (LinearLayout) findViewById(R.id.supplement_footer);
			String[] size = adBookself.getSize().split(",");
			AdUtil.showBottomAd(this, layout, adBookself, size, true, appState.getAdCampaigns());
    	} 
    }

    /**
     * Clears the static delete flag so a later instance does not start in delete mode. It then
     * cancels every download in the adapter's two static service maps before the base class is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        isDelete = false;
        Iterator<ImageDownloadService> iter = SupplementAdapter.largeImageDownloadServices.values().iterator();
        while(iter.hasNext()) {
            ImageDownloadService next = iter.next();
            next.cancelDownload();
        }
        Iterator<ImageDownloadService> iter2 = SupplementAdapter.smallImageDownloadServices.values().iterator();
        while(iter2.hasNext()) {
            ImageDownloadService next = iter2.next();
            next.cancelDownload();
        }

        if(popupBanner!=null) {
        	popupBanner.dismissAndStopHandler();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen always ends delete mode, before the base class pauses.
     */
    @Override
    protected void onPause() {
        cancelDelete();
        super.onPause();
    }
}
