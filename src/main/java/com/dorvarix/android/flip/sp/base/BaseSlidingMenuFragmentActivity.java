/*
 * Builds a base screen that attaches a left SlidingMenu drawer to the activity, fills it with
 * fixed entries, and wires the header buttons and footer links, logging taps to Firebase
 * Analytics. onCreate reads the showBanner and menuHeader extras and starts a VSIDAsyncTask when
 * no VSID is stored. It then builds the drawer, its adapter and its listeners. setHeader chooses
 * between a menu-button header and a back-button header, and the static position field is written
 * by the drawer's scroll listener and applied by restoreDrawerPosition across all instances.
 * Subclasses override getUrl and the empty Firebase hooks to supply link targets and events.
 */
package com.dorvarix.android.flip.sp.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvarix.android.flip.AppManager;
import com.dorvarix.android.flip.R;
import com.dorvarix.android.flip.base.BaseActivity;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.activity.BookMarksActivity;
import com.dorvarix.android.flip.sp.activity.EmailActivity;
import com.dorvarix.android.flip.sp.activity.FacebookSettingActivity;
import com.dorvarix.android.flip.sp.activity.SettingActivity;
import com.dorvarix.android.flip.sp.adapter.DrawerArrayAdapter;
import com.dorvarix.android.flip.sp.model.SocialItem;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.flip.sp.widget.DrawerHeader;
import com.dorvarix.android.flip.sp.widget.DrawerItem;
import com.dorvarix.android.flip.sp.widget.DrawerSection;
import com.dorvarix.android.flip.util.NetworkStateUtils;
import com.dorvarix.android.flip.util.NotificationUtils;
import com.dorvarix.android.flip.util.StringUtils;
import com.dorvarix.android.flip.util.SystemUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * Subclasses inherit the drawer, header and back-key behaviour. menuHeader true marks a top-level
 * screen where back asks to exit, and false marks a pushed screen where back simply finishes.
 */
public class BaseSlidingMenuFragmentActivity extends BaseActivity {
    private static final String TAG = BaseSlidingMenuFragmentActivity.class.getSimpleName();
    /**
     * Assigned in setHeader. The setHeaderRightButton methods dereference it without a check, so
     * they must run only after setHeader has found header_right_button in the layout.
     */
    private ImageView mHeaderRightButton;

    private SlidingMenu drawerMenu;
    private ListView drawerList;
    private DrawerArrayAdapter drawerAdapter;

    /**
     * The same list is handed to drawerAdapter before any entries are added. The menu button calls
     * notifyDataSetChanged before showing the drawer, so later additions are picked up on the next
     * open.
     */
    private ArrayList<DrawerSection> drawerItems;

    private FirebaseAnalytics firebaseAnalytics;
    protected SpApp appState;
    protected boolean isShowBanner;

    public static final String OSTYPE = "A";
    /**
     * Starts at 0, so the first drawer ever shown opens at the top.
     */
    private static int position;
    /**
     * True on top-level screens, where the header shows the menu button and back asks to exit. It
     * is overwritten from the menuHeader extra in onCreate and again by every setHeader call.
     */
    protected boolean menuHeader = false;

    /**
     * Set to true by HomeKeyEventBroadCastReceiver when the Home key closes system dialogs;
     * nothing in this class resets it to false.
     */
    protected boolean posterBannerStart = false;

    /**
     * Created only by registerHomeButtonReceiver; unregisterHomeButtonReceiver skips unregistering
     * while it is still null.
     */
    protected HomeKeyEventBroadCastReceiver homeReceiver;

    /**
     * Overrides the BaseActivity hook with an empty body, so this class sets no layout itself.
     */
    @Override
    public void setContentView() {
    }

    @Override
    protected void updateNetworkState() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Keeps the soft keyboard hidden when the screen opens, even if a text field would take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Both extras default to true, so a screen started without extras shows the banner and the
        // menu-button header.
        this.isShowBanner = getIntent().getBooleanExtra("showBanner", true);
        menuHeader = getIntent().getBooleanExtra("menuHeader", true);
        appState = (SpApp) getApplicationContext();
        appState.setInterstitialAdControl(true);
        // setHeader runs before drawerMenu exists, but its menu-button listener reads drawerMenu
        // only when tapped, and by then onCreate has assigned it.
        setHeader(menuHeader);
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
        // A null or empty stored VSID triggers a background fetch whose result is saved later in
        // VSIDAsyncTask.onPostExecute. Until a non-empty value is stored, every screen creation
        // repeats the request.
        if (preferencesUtils.getVSID() == null || preferencesUtils.getVSID().equalsIgnoreCase("")) {
            VSIDAsyncTask vsidAsyncTask = new VSIDAsyncTask(this);
            String deviceID;
            // Prefers the stored device ID and falls back to SystemUtils.getUUID only when the
            // stored one is empty.
            if (preferencesUtils.getDeviceId().equalsIgnoreCase(""))
                deviceID = SystemUtils.getUUID(this);
            else
                deviceID = preferencesUtils.getDeviceId();
            vsidAsyncTask.execute(deviceID);
        }

        // create SlidingMenu
        drawerMenu = new SlidingMenu(this);
        drawerMenu.setMode(SlidingMenu.LEFT);
        // With margin touch mode, only a swipe starting near the screen edge opens the drawer.
        drawerMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        final int slidingmenuOffset = getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset);
        // The behind offset is the strip of content left visible beside the open menu, so the menu
        // itself is slidingmenu_offset wide. For example, a 1080-pixel screen with a dimension of
        // 800 gives an offset of 280. Math.max clamps the result to 0 when the dimension is wider
        // than the screen.
        final int offset = Math.max(0, getScreenWidthInPixel() - slidingmenuOffset);
        drawerMenu.setBehindOffset(offset);
        drawerMenu.setFadeDegree(0.35f);
        // Only the activity content slides aside when the menu opens; the window decor stays in
        // place.
        drawerMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        View menu = getLayoutInflater().inflate(com.dorvarix.android.skypost.R.layout.menu, null);
        drawerMenu.setMenu(menu);

        drawerList = (ListView) menu.findViewById(com.dorvarix.android.skypost.R.id.left_drawer_child);

        this.drawerItems = new ArrayList<DrawerSection>();
        drawerAdapter = new DrawerArrayAdapter(this, drawerItems);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        drawerList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // remember the scroll position so the menu reopens at the same place
                if (scrollState == SCROLL_STATE_IDLE) {
                    // position is static, so every instance of this class shares it. A newly
                    // opened screen's drawer reopens at the last idle scroll position left by any
                    // other screen; restoreDrawerPosition applies it before each show or toggle.
                    position = drawerList.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Entries in drawer order: three rows that open activities, a section header, and a
        // Facebook row. The Facebook row has no target class, so DrawerItemClickListener handles
        // it as a link through getUrl.
        drawerItems.add(new DrawerItem(
                getResources().getString(com.dorvarix.android.skypost.R.string.email), false, this, EmailActivity.class,
                com.dorvarix.android.skypost.R.drawable.function_09, false));

        drawerItems.add(new DrawerItem(
                "我的精選", false, this, BookMarksActivity.class, com.dorvarix.android.skypost.R.drawable.function_10, false));

        drawerItems.add(new DrawerItem(
                "Facebook分享設定", false, this, FacebookSettingActivity.class,
                com.dorvarix.android.skypost.R.drawable.funtion_13, false));

        drawerItems.add(new DrawerHeader("關注我們", false, null, this, null));
        drawerItems.add(new DrawerItem("Facebook", false, this, null, com.dorvarix.android.skypost.R.drawable.funtion_13, false));
        drawerMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                setLoginView(BaseSlidingMenuFragmentActivity.this);

            }

        });

        // The footer icons may be absent from a subclass layout, so each listener is attached only
        // when its view is found.
        ImageView footer_facebook = (ImageView) findViewById(com.dorvarix.android.skypost.R.id.foot_facebook);
        if (footer_facebook != null) {
            footer_facebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // When offline, shows a dialog whose OK button only closes it, and no link is
                    // opened.
                    if (!NetworkStateUtils.isInternetConnected(BaseSlidingMenuFragmentActivity.this)) {
                        AlertDialog.Builder clickbuilder = new AlertDialog.Builder(BaseSlidingMenuFragmentActivity.this);
                        clickbuilder.setMessage(
                                BaseSlidingMenuFragmentActivity.this.getResources().getString(com.dorvarix.android.skypost.R.string.no_network_title));
                        clickbuilder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        AlertDialog clickDialog = clickbuilder.create();
                        clickDialog.show();
                    } else {
                        footerFacebookFirebase();
                        SocialItem socialItem = ((SpApp) getApplicationContext()).getSocialItem();
                        // A subclass URL from getUrl wins. The base getUrl returns null, so by
                        // default the link comes from the application's SocialItem Facebook entry.
                        String url = getUrl("Facebook");
                        if (StringUtils.isEmpty(url)) {
                            url = socialItem.getFacebookItem().getUrl();
                        }
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                }
            });
        }

        ImageView footer_internet = (ImageView) findViewById(com.dorvarix.android.skypost.R.id.foot_internet);
        if (footer_internet != null) {
            footer_internet.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!NetworkStateUtils.isInternetConnected(BaseSlidingMenuFragmentActivity.this)) {
                        AlertDialog.Builder clickbuilder = new AlertDialog.Builder(BaseSlidingMenuFragmentActivity.this);
                        clickbuilder.setMessage(
                                BaseSlidingMenuFragmentActivity.this.getResources().getString(com.dorvarix.android.skypost.R.string.no_network_title));
                        clickbuilder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        AlertDialog clickdialog = clickbuilder.create();
                        clickdialog.show();
                    } else {
                        footerInternetFirebase();
                        String url = "http://site.example/contact/main_site.html";
                        if (!StringUtils.isEmpty(url)) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    }
                }
            });
        }
    }

    /**
     * Every header view is looked up and skipped when absent. With showMenu true, the menu,
     * refresh and right buttons show and back is gone. With false, menu and refresh are gone and
     * back shows, while the right button turns INVISIBLE so it still holds its space in the
     * header.
     */
    protected void setHeader(boolean showMenu) {
        Log.d("test", "menuHeader : " + showMenu);
        this.menuHeader = showMenu;
        ImageView menuBtn = (ImageView) findViewById(com.dorvarix.android.skypost.R.id.header_menu);
        if (menuBtn != null) {
            menuBtn.setVisibility(showMenu ? View.VISIBLE : View.GONE);
            menuBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Each tap logs two events: an "sv" event for the menu screen and a "menu_tap"
                    // event from the hero screen.
                    Bundle params = new Bundle();
                    params.putString("screen_name", "menu");
                    firebaseAnalytics.logEvent("sv", params);

                    Bundle params2 = new Bundle();
                    params2.putString("screen_name", "hero");
                    firebaseAnalytics.logEvent("menu_tap", params2);
                    // When the drawer is closed, the scroll position is restored and the adapter
                    // refreshed before it slides in. When it is open, the tap closes it by showing
                    // the content.
                    if (!drawerMenu.isMenuShowing()) {
                        restoreDrawerPosition();
                        drawerAdapter.notifyDataSetChanged();
                        drawerMenu.showMenu();
                    } else {

                        drawerMenu.showContent();
                    }
                }
            });
        }

        ImageView logoBtn = (ImageView) findViewById(com.dorvarix.android.skypost.R.id.header_logo_button);

        ImageView backBtn = (ImageView) findViewById(com.dorvarix.android.skypost.R.id.header_back);
        if (backBtn != null) {
            backBtn.setVisibility(showMenu ? View.GONE : View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setBackButtonAction();
                }
            });
        }
        ImageView refreshBtn = (ImageView) findViewById(com.dorvarix.android.skypost.R.id.header_refresh_button);
        if (refreshBtn != null) {
            refreshBtn.setVisibility(showMenu ? View.VISIBLE : View.GONE);
        }

        mHeaderRightButton = (ImageView) findViewById(com.dorvarix.android.skypost.R.id.header_right_button);
        if (mHeaderRightButton != null) {
            mHeaderRightButton.setVisibility(showMenu ? View.VISIBLE : View.INVISIBLE);
            mHeaderRightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("screen_name", "hero");
                    firebaseAnalytics.logEvent("setting", params);
                    Intent intent = new Intent(mHeaderRightButton.getContext(), SettingActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Subclasses may override this; the base version fires the back-event hook and then finishes
     * the screen.
     */
    protected void setBackButtonAction() {
        this.headerBackEventFirebase();
        finish();
    }

    /**
     * Notifications for every id in getNotificationIds are removed before appExit, so none are left behind
     * after the app closes.
     */
    private void exit(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(com.dorvarix.android.skypost.R.string.app_confirm_exist));
        builder.setPositiveButton(com.dorvarix.android.skypost.R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SpApp app = (SpApp) context.getApplicationContext();
                for (Integer notificationId : app.getNotificationIds()) {
                    NotificationUtils.removeNotification(notificationId, context);
                }
                dialog.dismiss();
                // Runs after the notifications are cleared and the dialog is dismissed, so appExit
                // happens last.
                AppManager.getAppManager().appExit(context);
            }
        });
        builder.setNegativeButton(com.dorvarix.android.skypost.R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Only rows whose view tag is "drawer_listItem" react to taps; other rows are ignored. While
     * offline, every tap only shows the no-network dialog.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (NetworkStateUtils.isInternetConnected(BaseSlidingMenuFragmentActivity.this)) {
                if (view.getTag() != null && view.getTag().toString().equalsIgnoreCase("drawer_listItem")) {
                    TextView txt = (TextView) view.findViewById(com.dorvarix.android.skypost.R.id.drawer_listItem_text);

                    // The target Activity class is read from the row text view's tag, and null
                    // marks a link row rather than a screen.
                    Class<?> clazz = (Class<?>) txt.getTag();
                    if (clazz != null) {
                        // Named analytics events are logged only for BookMarksActivity and
                        // EmailActivity, which are matched by simple class name; other classes
                        // open without an event.
                        String cls = clazz.getSimpleName();
                        if (cls.equals("BookMarksActivity")) {
                            Bundle params = new Bundle();
                            params.putString("screen_name", "menu");
                            firebaseAnalytics.logEvent("我的精選", params );
                        } else if (cls.equals("EmailActivity")){
                            Bundle params = new Bundle();
                            params.putString("screen_name", "menu");
                            firebaseAnalytics.logEvent("個人訊息中心", params );
                        }
                        //打開Activity並且設定不顯示menu icon
                        Intent intent = new Intent(BaseSlidingMenuFragmentActivity.this, clazz);
                        // CLEAR_TOP brings an existing instance of the target back to the top
                        // instead of stacking a second copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Opened screens get menuHeader false, so they show the back button, and
                        // back finishes them instead of asking to exit.
                        intent.putExtra("menuHeader", false);

                        // Animates the drawer closed before the new screen starts.
                        drawerMenu.toggle(true);
                        startActivity(intent);
                    } else {
                        // The row's label is used as the getUrl key. With the base getUrl
                        // returning null, the tap does nothing unless a subclass supplies a URL.
                        String url = getUrl(txt.getText() + "");
                        if (!StringUtils.isEmpty(url)) {
                            Bundle params = new Bundle();
                            params.putString("screen_name", "menu");
                            firebaseAnalytics.logEvent("Facebook", params );
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    }

                }
            } else {
                AlertDialog.Builder clickbuilder = new AlertDialog.Builder(BaseSlidingMenuFragmentActivity.this);
                clickbuilder.setMessage(
                        BaseSlidingMenuFragmentActivity.this.getResources().getString(com.dorvarix.android.skypost.R.string.no_network_title));
                clickbuilder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                AlertDialog clickDialog = clickbuilder.create();
                clickDialog.show();
            }
        }

    }

    /**
     * Back closes an open drawer first. Otherwise a pushed screen finishes normally, and a
     * top-level screen shows the exit confirmation.
     */
    public void onBackPressed() {

        if (drawerMenu.isMenuShowing()) {
            restoreDrawerPosition();
            drawerMenu.toggle();
        } else {
            if (!menuHeader) {
                super.onBackPressed();
            } else {
                exit(this);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the drawer and returns true so the key is consumed; every
        // other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            restoreDrawerPosition();
            drawerMenu.toggle();

            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    private void restoreDrawerPosition() {
        // Scrolls the list so that the saved row becomes the first visible one.
        drawerList.setSelection(position);
    }

    @SuppressWarnings("unused")
    private void selectItem(int position) {
        Log.i(TAG, "Select Item " + position);
    }

    public void addIgnoreView(View view) {
        drawerMenu.addIgnoredView(view);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * null hides the button with GONE; any other id shows it and sets that drawable as its
     * background.
     */
    public void setHeaderRightButtonImage(Integer imageId) {
        if (imageId == null) {
            this.mHeaderRightButton.setVisibility(View.GONE);
        } else {
            this.mHeaderRightButton.setVisibility(View.VISIBLE);
            this.mHeaderRightButton.setBackgroundDrawable(getResources().getDrawable(imageId));
        }
    }

    protected void setHeaderRightButtonVisibility(Integer visibility) {
        // Only GONE and VISIBLE are applied; INVISIBLE and any other value leave the button
        // unchanged.
        if (visibility.equals(View.GONE) || visibility.equals(View.VISIBLE)) {
            this.mHeaderRightButton.setVisibility(visibility);
        }
    }

    public void setHeaderRightButtonListener(View.OnClickListener listener) {
        this.mHeaderRightButton.setOnClickListener(listener);
    }

    @SuppressLint("NewApi")
    private int getScreenWidthInPixel() {
        Display display = getWindowManager().getDefaultDisplay();
        // Display.getSize needs API 13 or later; older devices fall back to getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            return size.x;
        } else {
            return display.getWidth(); // deprecated

        }
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends when Home or recent apps is
     * pressed. Each call should be paired with unregisterHomeButtonReceiver.
     */
    protected void registerHomeButtonReceiver() {
        homeReceiver = new HomeKeyEventBroadCastReceiver();
        registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    protected void unregisterHomeButtonReceiver() {
        if (homeReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the exception is caught and only printed.
            try {
                unregisterReceiver(homeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hook that maps a label such as "Facebook" to a link. The base returns null, which callers
     * treat as having no URL.
     */
    protected String getUrl(String key) {
        return null;
    }

    /**
     * Empty analytics hooks; subclasses override them to log back and footer taps.
     */
    public void headerBackEventFirebase() {
    }

    public void footerFacebookFirebase() {
    }

    public void footerInternetFirebase() {
    }


    protected void setBottomBar() {
    }

    public void onClickHandler(){
    }

    /**
     * The "reason" extra of the broadcast tells Home ("homekey") apart from recent apps
     * ("recentapps"). Only Home changes state, by setting posterBannerStart.
     */
    public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        posterBannerStart = true;
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        // recent apps key: nothing to do
                    }

                }
            }

        }
    }

}
