/*
 * Shows a dialog of seven zoom-limit choices, marks the currently stored one with an arrow, and
 * hands the tapped choice back to the caller instead of saving it. SettingActivity opens it with
 * startActivityForResult and request code SETTING_ZOOM_LIMIT. initView reads the stored value
 * through PreferencesUtils, then attaches one click listener per option. Each listener logs an
 * analytics event, puts the option's displayed text under the "zoomLimit" extra, sets
 * Constant.SETTING_ZOOM_LIMIT as the result code and finishes; the caller's onActivityResult does
 * the storing. Closing by the close icon or by an unhandled touch finishes with no result data.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvarix.android.flip.sp.Constant;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.skypost.R;

public class SetZoomLimitActivity extends Activity implements View.OnClickListener {

    private ImageView dialogIcon;
    private ImageView dialogClose;
    private TextView dialogName;
    private TextView zoom1;
    private TextView zoom1_5;
    private TextView zoom2;
    private TextView zoom2_5;
    private TextView zoom3;
    private TextView zoom3_5;
    private TextView zoom4;
    private SpApp appState;
    /**
     * Assigned in onCreate only after initView has attached the listeners; this order works
     * because the listeners read it only when an option is tapped, after onCreate has returned.
     */
    private FirebaseAnalytics firebaseAnalytics ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setzoomlimit);

        appState =  (SpApp) getApplicationContext();
        initView();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void initView(){
        dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
        dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_02));
        dialogIcon.setVisibility(View.VISIBLE);

        dialogClose = (ImageView) findViewById(R.id.dialog_close);
        // Finishing without setResult leaves the default cancelled result with no Intent, which
        // SettingActivity ignores because each of its branches requires non-null data.
        dialogClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialogName = (TextView) findViewById(R.id.dialog_name);
        dialogName.setText(getResources().getString(R.string.setting_zoom_limit));

        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SetZoomLimitActivity.this);
        String zoomLimitOld = preferencesUtils.getZoomLimit();
        ImageView zoom1RightArrow =(ImageView) findViewById(R.id.zoom_1_right_arrow);
        ImageView zoom1_5RightArrow =(ImageView) findViewById(R.id.zoom_1_5_right_arrow);
        ImageView zoom2RightArrow =(ImageView) findViewById(R.id.zoom_2_right_arrow);
        ImageView zoom2_5RightArrow =(ImageView) findViewById(R.id.zoom_2_5_right_arrow);
        ImageView zoom3RightArrow =(ImageView) findViewById(R.id.zoom_3_right_arrow);
        ImageView zoom3_5RightArrow =(ImageView) findViewById(R.id.zoom_3_5_right_arrow);
        ImageView zoom4RightArrow =(ImageView) findViewById(R.id.zoom_4_right_arrow);

        // At most one arrow is made visible here: the first option string that equals the stored
        // value, ignoring case. If the stored value matches none of the seven strings, this code
        // shows no arrow. For example, a stored value equal to setting_zoom_2_5 fails the first
        // three tests, stops at the fourth and shows only zoom2_5RightArrow.
        if (zoomLimitOld.equalsIgnoreCase(getResources().getString(R.string.setting_zoom_1))){
            zoom1RightArrow.setVisibility(View.VISIBLE);
        }else if (zoomLimitOld.equalsIgnoreCase(getResources().getString(R.string.setting_zoom_1_5))){
            zoom1_5RightArrow.setVisibility(View.VISIBLE);
        }else if (zoomLimitOld.equalsIgnoreCase(getResources().getString(R.string.setting_zoom_2))){
            zoom2RightArrow.setVisibility(View.VISIBLE);
        }else if (zoomLimitOld.equalsIgnoreCase(getResources().getString(R.string.setting_zoom_2_5))){
            zoom2_5RightArrow.setVisibility(View.VISIBLE);
        }else if (zoomLimitOld.equalsIgnoreCase(getResources().getString(R.string.setting_zoom_3))){
            zoom3RightArrow.setVisibility(View.VISIBLE);
        }else if (zoomLimitOld.equalsIgnoreCase(getResources().getString(R.string.setting_zoom_3_5))){
            zoom3_5RightArrow.setVisibility(View.VISIBLE);
        }else if (zoomLimitOld.equalsIgnoreCase(getResources().getString(R.string.setting_zoom_4))){
            zoom4RightArrow.setVisibility(View.VISIBLE);
        }

        zoom1 =(TextView) findViewById(R.id.zoom_1);
        zoom1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every option sends the same event name; the percentage string in the bundle is
                // what tells the seven choices apart in analytics.
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "setting");
                bundle.putString("screen_name", "100%");
                firebaseAnalytics.logEvent("\u653e\u5927\u4e0a\u9650", bundle);
                Intent intent = new Intent();
                // The option's on-screen text becomes the stored preference. For its arrow to
                // appear the next time this dialog opens, that text must equal one of the
                // setting_zoom strings tested in initView, ignoring case.
                intent.putExtra("zoomLimit", zoom1.getText());
                // The result code is this constant rather than RESULT_OK. SettingActivity branches
                // only on the request code and on data being non-null, so this value is not
                // checked there.
                setResult(Constant.SETTING_ZOOM_LIMIT,intent);
                // Finishing right after setResult delivers the result to the caller. The same
                // steps repeat for each option below, with only the label and the logged
                // percentage changing.
                finish();
            }
        });

        zoom1_5 = (TextView) findViewById(R.id.zoom_1_5);
        zoom1_5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "setting");
                bundle.putString("screen_name", "150%");
                firebaseAnalytics.logEvent("\u653e\u5927\u4e0a\u9650", bundle);
                Intent intent = new Intent();
                intent.putExtra("zoomLimit", zoom1_5.getText());
                setResult(Constant.SETTING_ZOOM_LIMIT,intent);
                finish();
            }
        });

        zoom2 = (TextView) findViewById(R.id.zoom_2);
        zoom2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "setting");
                bundle.putString("screen_name", "200%");
                firebaseAnalytics.logEvent("\u653e\u5927\u4e0a\u9650", bundle);
                Intent intent = new Intent();
                intent.putExtra("zoomLimit", zoom2.getText());
                setResult(Constant.SETTING_ZOOM_LIMIT,intent);
                finish();
            }
        });

        zoom2_5 = (TextView) findViewById(R.id.zoom_2_5);
        zoom2_5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "setting");
                bundle.putString("screen_name", "250%");
                firebaseAnalytics.logEvent("\u653e\u5927\u4e0a\u9650", bundle);
                Intent intent = new Intent();
                intent.putExtra("zoomLimit", zoom2_5.getText());
                setResult(Constant.SETTING_ZOOM_LIMIT,intent);
                finish();
            }
        });

        zoom3 = (TextView) findViewById(R.id.zoom_3);
        zoom3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "setting");
                bundle.putString("screen_name", "300%");
                firebaseAnalytics.logEvent("\u653e\u5927\u4e0a\u9650", bundle);
                Intent intent = new Intent();
                intent.putExtra("zoomLimit", zoom3.getText());
                setResult(Constant.SETTING_ZOOM_LIMIT,intent);
                finish();
            }
        });

        zoom3_5 = (TextView) findViewById(R.id.zoom_3_5);
        zoom3_5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "setting");
                bundle.putString("screen_name", "350%");
                firebaseAnalytics.logEvent("\u653e\u5927\u4e0a\u9650", bundle);
                Intent intent = new Intent();
                intent.putExtra("zoomLimit", zoom3_5.getText());
                setResult(Constant.SETTING_ZOOM_LIMIT,intent);
                finish();
            }
        });

        zoom4 = (TextView) findViewById(R.id.zoom_4);
        zoom4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "setting");
                bundle.putString("screen_name", "400%");
                firebaseAnalytics.logEvent("\u653e\u5927\u4e0a\u9650", bundle);
                Intent intent = new Intent();
                intent.putExtra("zoomLimit", zoom4.getText());
                setResult(Constant.SETTING_ZOOM_LIMIT,intent);
                finish();
            }
        });
    }

    /**
     * An Activity receives touches that no view under it handled, such as taps on areas without a
     * click listener. Finishing here dismisses the dialog without a result, so the stored limit
     * stays unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
    }

}
