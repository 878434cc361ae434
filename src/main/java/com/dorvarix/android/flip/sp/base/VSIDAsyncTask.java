/*
 * Fetches a VSID for a device ID over HTTP on a background thread and saves the response text
 * through PreferencesUtils. doInBackground joins the response lines without separators and returns
 * null on any error. onPostExecute runs on the main thread and passes that result, null included,
 * to setVSID.
 */
package com.dorvarix.android.flip.sp.base;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorvarix.android.flip.sp.util.PreferencesUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VSIDAsyncTask extends AsyncTask<String, Void, String> {

    PreferencesUtils preferencesUtils;
    Context mContext;

    public VSIDAsyncTask(Context context) {
        preferencesUtils = PreferencesUtils.getInstance(context);
        mContext = context;
    }

    @Override
    protected String doInBackground(String... deviceID) {

        StringBuffer response = new StringBuffer();

        // Only the first argument is used, so execute must be given at least one device ID; it is
        // appended to the query as is.
        String url = "http://vid.example:8180/mobileVID/VIDControl?deviceid=" + deviceID[0] + "&bu=iet";
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;

        try {
            URL urlToRequest = new URL(url);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            // Waits up to 3 seconds to connect and 10 seconds between reads before giving up.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(3000);

            try {
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                // readLine strips line terminators, so a multi-line response is stored as one
                // joined string.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                return response.toString();

            } catch (Exception e) {
                // Read failures, including HTTP error statuses raised by getInputStream, return
                // null; the finally block still closes the stream.
                Log.i("test", "Error reading InputStream");
                return null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.i("test", "Error closing InputStream");
                    }
                }
            }

        } catch (Exception e) {
            // Errors from building the URL or opening the connection land here and fall through to
            // return null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        Log.i("test", "test vsid run  : " + response);
        // A failed request passes null here, and onCreate keeps requesting a VSID while the stored
        // value is null or empty.
        preferencesUtils.setVSID(response);
    }

}
