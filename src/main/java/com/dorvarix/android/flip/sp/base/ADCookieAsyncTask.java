/*
 * Runs one GET off the main thread. doInBackground builds the address from the first argument,
 * reads the whole body, and returns null on any exception. The callback given to the constructor
 * then runs on the main thread with the result.
 */
package com.dorvarix.android.flip.sp.base;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorvarix.android.flip.sp.Constant;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the ad campaigns of a visitor id and hands the reply to the callback. A failed request
 * is handed over as "".
 */
public class ADCookieAsyncTask extends AsyncTask<String, Void, String> {

    public interface ADCookieAsyncCallback {
        void cookieResponse(String response);
    }

    ADCookieAsyncCallback callback;

    public ADCookieAsyncTask(Context context, ADCookieAsyncCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... vsid) {

        StringBuffer response = new StringBuffer();

        // The first argument is appended as it is, with no URL encoding, so it must already be
        // valid inside a URL.
        String url = Constant.URL_AD_CAMPAIGNS + vsid[0];
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;

        try {
            URL urlToRequest = new URL(url);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            // Waits up to 3 seconds to connect and 10 seconds between reads. A timeout ends in the
            // catch below.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(3000);

            // For an HTTP error status getInputStream throws, so such replies also end in the
            // catch.
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = rd.readLine()) != null) {
                // Line breaks are dropped, so a multi-line body comes back as one joined string.
                response.append(line);
            }
            return response.toString();

        } catch (Exception e) {
            Log.i("test", "Error reading ad campaigns", e);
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
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        callback.cookieResponse(response == null ? "" : response);
    }

}
