/*
 * Acts as the settings dialog: it shows the stored page size, zoom limit and download limit, opens
 * a sub-screen for each setting row, and writes back any value those sub-screens return. Rows that
 * edit a value use startActivityForResult. onActivityResult matches the request code, updates the
 * row's summary text and saves the value through PreferencesUtils, so the summaries are read from
 * preferences only once and afterwards kept in step by these results. A clearAll result restarts
 * MainActivity and closes this screen. Unhandled touches close the dialog, and each resume logs an
 * analytics screen event.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvarix.android.flip.sp.Constant;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.flip.util.SystemUtils;
import com.dorvarix.android.skypost.R;

public class SettingActivity extends Activity {

    private RelativeLayout hardwareAcc;
    private RelativeLayout pageSize;
    private RelativeLayout zoomLimit;
    private RelativeLayout limitDownload;
    private RelativeLayout clearAllDownloads;
    private RelativeLayout connectionDoctor;
    private RelativeLayout feedBack;
    private RelativeLayout directions;
    private RelativeLayout version;
    private TextView pageSizeContent;
    private TextView zoomLimitContent;
    private TextView limitDownloadContent;
    private FirebaseAnalytics firebaseAnalytics;
    private RelativeLayout appointmentDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        LinearLayout main_dialog_layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
        if (main_dialog_layout != null) {
            // Taps on the panel's background are consumed here instead of reaching onTouchEvent,
            // which would finish the activity.
            main_dialog_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Prevent the event from flowing to the outer window
                }
            });
        }

        initView();
    }

    private void initView(){

        hardwareAcc = (RelativeLayout) findViewById(R.id.hardware_acc);
        pageSize = (RelativeLayout) findViewById(R.id.page_size);
        zoomLimit = (RelativeLayout) findViewById(R.id.zoom_limit);
        limitDownload = (RelativeLayout) findViewById(R.id.limit_download);
        clearAllDownloads = (RelativeLayout) findViewById(R.id.clear_all_downloads);
        feedBack = (RelativeLayout) findViewById(R.id.feedback);
        connectionDoctor = (RelativeLayout) findViewById(R.id.connection_doctor);
        directions = (RelativeLayout) findViewById(R.id.directions);
        version = (RelativeLayout) findViewById(R.id.version);
        pageSizeContent = (TextView) findViewById(R.id.page_size_content);
        zoomLimitContent = (TextView) findViewById(R.id.zoom_limit_content);
        limitDownloadContent = (TextView) findViewById(R.id.limit_download_content);
        appointmentDownload = (RelativeLayout) findViewById(R.id.appointment_download);

        // These summaries are read from preferences only once, here. Later they change only
        // through onActivityResult, which sets the text and the preference together so the two
        // stay equal.
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SettingActivity.this);
        pageSizeContent.setText(preferencesUtils.getPageSize());
        zoomLimitContent.setText(preferencesUtils.getZoomLimit());
        limitDownloadContent.setText(preferencesUtils.getLimitDownload());

        hardwareAcc.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Started without a request code, so nothing this screen returns comes back to
                // onActivityResult.
                Intent i = new Intent(SettingActivity.this, HardWareAccActivity.class);
                startActivity(i);
            }
        });

        pageSize.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, SetPageSizeActivity.class);
                // onActivityResult branches on this request code. It never examines the
                // sub-screen's result code and reads the new value from the "pageSize" extra.
                startActivityForResult(i, Constant.SETTING_PAGE_SIZE);
            }
        });

        zoomLimit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, SetZoomLimitActivity.class);
                startActivityForResult(i, Constant.SETTING_ZOOM_LIMIT);
            }
        });

        limitDownload.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, SetLimitDownloadActivity.class);
                startActivityForResult(i, Constant.SETTING_LIMIT_DOWNLOAD);

            }
        });

        clearAllDownloads.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent i = new Intent(SettingActivity.this, SetClearAllDownloadsActivity.class);
                startActivityForResult(i, Constant.SETTING_CLEAR_ALL_DOWNLOADS);
            }
        });

        connectionDoctor.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent i = new Intent(SettingActivity.this, DiagnosticTestActivity.class);
                startActivityForResult(i, Constant.SETTING_CLEAR_ALL_DOWNLOADS);
            }
        });


        feedBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent i = new Intent(SettingActivity.this, FeedbackActivity.class);
                startActivityForResult(i, Constant.SETTING_CLEAR_ALL_DOWNLOADS);
            }
        });

        directions.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent i = new Intent(SettingActivity.this, DirectionsActivity.class);
                startActivityForResult(i, Constant.SETTING_CLEAR_ALL_DOWNLOADS);

                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "setting");
                firebaseAnalytics.logEvent("about_us", bundle);
            }
        });

        // The schedule-download row and its divider line are forced visible here, whatever
        // visibility the layout declares for them.
        findViewById(R.id.appointment_download_line).setVisibility(View.VISIBLE);
        appointmentDownload.setVisibility(View.VISIBLE);
        appointmentDownload.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, ScheduleDownloadActivity.class);
                startActivity(i);
                // This screen finishes after launching the schedule screen, so leaving that screen
                // does not return to settings.
                finish();
            }
        });

        TextView appointmentDownloadTextView = (TextView) findViewById(R.id.appointment_download_title);
        // Color resources are int values and are concatenated as signed decimal text; for example,
        // opaque black 0xFF000000 appears as -16777216. Html.fromHtml then turns the markup into
        // styled text for the title.
        String appointmentDownloadTitle = "<font color="+getResources().getColor(R.color.setting_non_active_text_left)+">"+getResources().getString(R.string.setting_schedule_download)+" </font><font color="+getResources().getColor(R.color.red)+"></font>";
        appointmentDownloadTextView.setText(Html.fromHtml(appointmentDownloadTitle));

        TextView versionContent = (TextView) findViewById(R.id.version_content);
        // The version line is the app's English name, a space, then the version name returned by
        // SystemUtils.getVersionName.
        versionContent.setText(getResources().getString(R.string.app_english_name)+" "+SystemUtils.getVersionName(this));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each branch needs non-null data. SetZoomLimitActivity, for one, finishes without
        // setResult when it is closed or touched outside, so data is null and the stored value is
        // left alone.
        if (requestCode == Constant.SETTING_PAGE_SIZE && data != null){
            String pageSizeNew = data.getStringExtra("pageSize");
            pageSizeContent.setText(pageSizeNew);
            PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SettingActivity.this);
            preferencesUtils.setPageSize(pageSizeNew);
        }

        // For example, tapping the 200% row in SetZoomLimitActivity returns that row's text. It is
        // shown in zoomLimitContent and saved as the new zoom limit in the same step.
        if (requestCode == Constant.SETTING_ZOOM_LIMIT && data != null){
            String zoomLimitNew = data.getStringExtra("zoomLimit");
            zoomLimitContent.setText(zoomLimitNew);
            PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SettingActivity.this);
            preferencesUtils.setZoomLimit(zoomLimitNew);
        }

        if (requestCode == Constant.SETTING_LIMIT_DOWNLOAD && data != null){
            String limitDownloadNew = data.getStringExtra("limitDownload");
            limitDownloadContent.setText(limitDownloadNew);
            PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SettingActivity.this);
            preferencesUtils.setLimitDownload(limitDownloadNew);
        }

        if (requestCode == Constant.SETTING_CLEAR_ALL_DOWNLOADS && data != null){
            // A missing extra reads as false, so only an explicit true leads to the toast, a fresh
            // MainActivity and finishing this screen.
            boolean clearAll = data.getBooleanExtra("clearAll", false);
            if(clearAll){
                Toast.makeText(SettingActivity.this, "已經全部刪除！", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, MainActivity.class));
                this.finish();
            }
        }

        // Base handling runs after the branches, and it runs for every request code, including
        // ones that no branch matches.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "setting");
        // Logged on every resume, so returning from any sub-screen logs another "sv" event beyond
        // the first display.
        firebaseAnalytics.logEvent("sv",bundle);
        super.onResume();
    }

}
