/*
 * Feedback screen that shows the app name and version, device model, Android release and storage
 * sizes for the user to quote. Tapping the email address asks for confirmation and then opens a
 * mail app addressed to that text. Firebase Analytics records a screen view on every resume and an
 * event on each confirmation.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvarix.android.flip.sp.widget.ClearableEditText;
import com.dorvarix.android.flip.util.StorageUtils;
import com.dorvarix.android.flip.util.SystemUtils;
import com.dorvarix.android.skypost.R;

public class FeedbackActivity extends Activity {
    private ImageView dialogIcon;
    private ImageView dialogClose;
    private TextView dialogName;
    /**
     * These fields are declared here, but onCreate does not bind them.
     */
    ClearableEditText contactEt,phoneEt;
    EditText contentEt;
    private FirebaseAnalytics firebaseAnalytics;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
        dialogIcon.setVisibility(View.VISIBLE);
        dialogClose = (ImageView) findViewById(R.id.dialog_close);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialogName = (TextView) findViewById(R.id.dialog_name);
        dialogName.setText(getResources().getString(R.string.setting_feedback));
        TextView version_name= (TextView) findViewById(R.id.version_name);
        // The app name comes from a different R class than the layout, and SystemUtils adds the
        // installed version after one space.
        version_name.setText(getResources().getString(com.dorvarix.flip.gallery.R.string.app_name) + " "+ SystemUtils.getVersionName(FeedbackActivity.this));
        TextView device_name= (TextView) findViewById(R.id.device_name);
        device_name.setText(Build.MODEL);
        TextView operating_system= (TextView) findViewById(R.id.operating_system);
        operating_system.setText("Android " + android.os.Build.VERSION.RELEASE);
        TextView capacity= (TextView) findViewById(R.id.capacity);
        // Both storage values are strings formatted by StorageUtils and shown as they come.
        capacity.setText(StorageUtils.getSDTotalSize(this));
        TextView surplus_capacity= (TextView) findViewById(R.id.surplus_capacity);
        surplus_capacity.setText(StorageUtils.getSDAvailableSize(this));
        TextView explain= (TextView) findViewById(R.id.explain);
        // The two appended <br> tags become blank lines under the tip once Html.fromHtml renders
        // the text.
        explain.setText(Html.fromHtml(getResources().getString(R.string.feedback_tips1) + "<br>"+"<br>" ));


        // Declared final so the dialog listener can read the address shown on screen.
        final TextView us_email= (TextView) findViewById(R.id.us_email);
        us_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
                builder.setTitle(getResources().getString(R.string.email_alert));
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        // The recipient is the label's trimmed text, and ACTION_SENDTO with a
                        // mailto: URI is answered only by apps that handle email.
                        intent.setData(Uri.parse("mailto:" + us_email.getText().toString().trim()));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // With no mail app installed, the exception is only printed, so the
                            // screen stays open and the user gets no message.
                            e.printStackTrace();
                        }

                        // This event is logged after the intent is started, or found no mail
                        // app, so it counts confirmations, not emails actually sent.
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "feedback");
                        firebaseAnalytics.logEvent("feedback_send", bundle);
                    }
                });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only closes the dialog; no event is logged.
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }


    @Override
    protected void onResume() {
        // Logged on every resume, including a return from the mail app, so one visit can count
        // more than once.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "feedback");
        firebaseAnalytics.logEvent("sv", bundle);
        super.onResume();
    }
}
