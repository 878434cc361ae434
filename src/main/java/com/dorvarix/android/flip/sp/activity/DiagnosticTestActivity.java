/*
 * Shows a dialog-style diagnostic screen with device facts (app version, model, Android release,
 * storage totals) and a feedback email link, then runs three reachability checks when the start
 * button is tapped. Each check is an AsyncTask that sends a GET with a 10000 ms connect timeout
 * and returns "200" only for an HTTP 200 response, otherwise "0". Each task's onPostExecute shows
 * one view of its success/fail pair and then starts the next task whatever the result. This fixes
 * the order as internet, then server, then storage server. All result views are looked up in
 * onCreate, before the start button can be tapped, so the tasks never see null fields.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvarix.android.flip.util.StorageUtils;
import com.dorvarix.android.flip.util.SystemUtils;
import com.dorvarix.android.skypost.R;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DiagnosticTestActivity extends Activity
{
    /**
     * Shared by all three nested tasks to log each response code and exception message.
     */
    private static String TAG = DiagnosticTestActivity.class.getSimpleName();
    private ImageView dialogClose;
    private TextView dialogName;
    private FirebaseAnalytics firebaseAnalytics;
    private LinearLayout startTest, testContent;
    private ImageView dialogIcon;
    /**
     * Paired views: after its check, exactly one view of each success/fail pair is VISIBLE and the
     * other GONE.
     */
    private TextView internetStateFail, internetStateSuccess, serverStateSuccess, serverStateFail, storageServerStateSuccess, storageServerStateFail;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_test);

        // Kept in a field because both the start button listener and onResume log events through
        // it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
        dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_06));
        dialogIcon.setVisibility(View.VISIBLE);

        dialogClose = (ImageView) findViewById(R.id.dialog_close);
        dialogClose.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                finish();
            }
        });
        dialogName = (TextView) findViewById(R.id.dialog_name);
        dialogName.setText(getResources().getString(R.string.setting_diagnostic_test));

        // The storage pair is used only by TestStorageServer, the last task in the chain.
        storageServerStateSuccess = (TextView) findViewById(R.id.sql_network_state_succee);
        storageServerStateFail = (TextView) findViewById(R.id.sql_network_state_fail);

        TextView versionName = (TextView) findViewById(R.id.version_name);
        // app_name is read from the com.dorvarix.flip.gallery R class, not from this app's R.
        versionName.setText(getResources().getString(com.dorvarix.flip.gallery.R.string.app_name) +" "+  SystemUtils.getVersionName(this));


        TextView deviceName = (TextView) findViewById(R.id.device_name);
        deviceName.setText( Build.MODEL);


        TextView operatingSystem = (TextView) findViewById(R.id.operating_system);
        operatingSystem.setText("Android " + Build.VERSION.RELEASE);
        TextView capacity = (TextView) findViewById(R.id.capacity);
        // Both storage lines show preformatted strings returned by StorageUtils for this context.
        capacity.setText(StorageUtils.getSDTotalSize(this));
        TextView surplusCapacity = (TextView) findViewById(R.id.surplus_capacity);
        surplusCapacity.setText(StorageUtils.getSDAvailableSize(this));

        // Declared final because the dialog's positive-button listener reads the address from this
        // view's displayed text when it is tapped.
        final TextView usEmail = (TextView) findViewById(R.id.us_email);
        TextView explain = (TextView) findViewById(R.id.explain);
        // The two HTML breaks appended here take effect because the text is rendered through
        // Html.fromHtml further down.
        String explainText = getResources().getString(R.string.feedback_tips1) + "<br><br>";
         usEmail.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DiagnosticTestActivity.this);
                alertDialog.setTitle(getResources().getString(R.string.email_alert));
                alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:" + usEmail.getText().toString().trim()));
                        // If no app handles ACTION_SENDTO, the exception is only printed and the
                        // user sees no message.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        explain.setText(Html.fromHtml(explainText));





        internetStateSuccess = (TextView) findViewById(R.id.intenet_state_succee);
        internetStateFail = (TextView) findViewById(R.id.intenet_state_fail);

        serverStateSuccess = (TextView) findViewById(R.id.server_network_state_succee);
        serverStateFail = (TextView) findViewById(R.id.server_network_state_fail);

        startTest = (LinearLayout) findViewById(R.id.start);
        testContent = (LinearLayout) findViewById(R.id.test_content);
        startTest.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "network_check");
                // Logs the "feedback_send" event with screen_name "network_check" once per tap,
                // before the checks start.
                firebaseAnalytics.logEvent("feedback_send", bundle);
                testContent.setVisibility(View.VISIBLE);
                // Hiding the start button means the chain can be launched only once per screen
                // instance from this control.
                startTest.setVisibility(View.GONE);
                // Starts the chain with the URL from the tset_network string resource; the next
                // two checks are started from onPostExecute.
                new TestInternetNet().execute(getResources().getString(R.string.tset_network));
            }
        });
    }





    /**
     * First check. The connection is cast to HttpsURLConnection, so an http URL throws
     * ClassCastException, which the catch turns into result "0".
     */
    private class TestInternetNet extends AsyncTask<String, Void, String>
    {
        @Override protected void onPreExecute()
        {
        }

        @Override protected String doInBackground(String... params)
        {
            String url = params[0].trim();
            // "0" stands for every outcome other than 200, so a 301, a 404, a timeout and a
            // malformed URL are all treated alike.
            String result = "0";
            try {
                URL pUrl = new URL(url);
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) pUrl.openConnection();
                // Only the connect phase is bounded at 10000 ms; the request goes out when
                // getResponseCode is first called.
                httpsUrlConnection.setConnectTimeout(10000);
                httpsUrlConnection.setRequestMethod("GET");
                Log.i(TAG, httpsUrlConnection.getResponseCode() + "");
                // The second getResponseCode call reuses the status already read by the log line
                // above and does not send a new request.
                if (httpsUrlConnection.getResponseCode() == 200) {
                    result = "200";
                }
                httpsUrlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
            return result;
        }

        @Override protected void onPostExecute(String result)
        {
            // Runs on the UI thread, so the views can be changed directly here.
            if ("200".equalsIgnoreCase(result)) {
                internetStateSuccess.setVisibility(View.VISIBLE);
                internetStateFail.setVisibility(View.GONE);
            } else {
                internetStateSuccess.setVisibility(View.GONE);
                internetStateFail.setVisibility(View.VISIBLE);
            }
            // Chains the server check against a fixed http address, whether the internet check
            // passed or failed.
            new TestServerNet().execute("http://app-server.example/flip-api-sp/content/SP");
        }
    }

    /**
     * Second check. It uses a plain HttpURLConnection cast, so both http and https URLs are
     * accepted.
     */
    private class TestServerNet extends AsyncTask<String, Void, String>
    {
        @Override protected void onPreExecute()
        {
        }

        @Override protected String doInBackground(String... params)
        {
            String url = params[0].trim();
            String result = "0";
            try {
                URL pUrl = new URL(url);
                HttpURLConnection httpUrlConnection = (HttpURLConnection) pUrl.openConnection();
                httpUrlConnection.setConnectTimeout(10000);
                httpUrlConnection.setRequestMethod("GET");
                Log.i(TAG, httpUrlConnection.getResponseCode() + "");
                if (httpUrlConnection.getResponseCode() == 200) {
                    result = "200";
                }
                httpUrlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
            return result;
        }

        @Override protected void onPostExecute(String result)
        {
            if ("200".equalsIgnoreCase(result)) {
                serverStateSuccess.setVisibility(View.VISIBLE);
                serverStateFail.setVisibility(View.GONE);
            } else {
                serverStateSuccess.setVisibility(View.GONE);
                serverStateFail.setVisibility(View.VISIBLE);
            }
            // The storage server URL comes from the tset_storage_server string resource, unlike
            // the fixed server address above.
            new TestStorageServer().execute(getResources().getString(R.string.tset_storage_server));
        }
    }

    /**
     * Third check, with the same request and result rules as the other two.
     */
    private class TestStorageServer extends AsyncTask<String, Void, String>
    {
        @Override protected void onPreExecute()
        {
        }

        @Override protected String doInBackground(String... params)
        {
            String url = params[0].trim();
            String result = "0";
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setConnectTimeout(10000);
                urlConnection.setRequestMethod("GET");
                Log.i(TAG, urlConnection.getResponseCode() + "");
                if (urlConnection.getResponseCode() == 200) {
                    result = "200";
                }
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
            return result;
        }

        /**
         * End of the chain: it updates only the storage pair and starts nothing further.
         */
        @Override protected void onPostExecute(String result)
        {
            if ("200".equalsIgnoreCase(result)) {
                storageServerStateSuccess.setVisibility(View.VISIBLE);
                storageServerStateFail.setVisibility(View.GONE);
            } else {
                storageServerStateSuccess.setVisibility(View.GONE);
                storageServerStateFail.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override protected void onResume()
    {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "network_check");
        // Logs an "sv" event with screen_name "network_check" every time the screen returns to the
        // foreground, not only on first creation.
        firebaseAnalytics.logEvent("sv", bundle);
        super.onResume();
    }

}
