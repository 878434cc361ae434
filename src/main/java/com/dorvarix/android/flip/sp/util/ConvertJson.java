/*
 * Fetches text over HTTP and turns JSON into plain Java maps and lists. makeServiceCall builds a
 * GET or POST request with short timeouts and returns the body, or an empty string on any
 * exception. GetArticles runs that call on a background thread using the instance's url field. For
 * that reason jsonToString, jsonToMap and jsonToList each store the url first, then start the task
 * and block on get() for its result. toMap and toList call each other, so nested objects and
 * arrays become nested Map and List values.
 */
package com.dorvarix.android.flip.sp.util;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//for web service
public class ConvertJson {

    private static final String TAG = "jsonhelper";

    /**
     * Read by GetArticles.doInBackground instead of its varargs argument, so each fetch method
     * writes it before starting the task; the task sees whatever was written last.
     */
    String url;

    /**
     * Values for makeServiceCall's method argument; any other value sends no request and ends in
     * the catch branch, which returns an empty string.
     */
    public static final int GET = 1;
    public static final int POST = 2;

    /**
     * Static and shared by every instance; makeServiceCall keeps each answer in a local of the same
     * name, so that concurrent calls do not return each other's response.
     */
    static String response;

    /**
     * Returns an empty map when given JSONObject.NULL, otherwise the recursive conversion from
     * toMap.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();
        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Copies each key into a HashMap, replacing nested JSONArray values with lists and nested
     * JSONObject values with maps. Other values, including JSONObject.NULL for a JSON null, are
     * stored as get returns them. Example: {"a":[1,{"b":2}]} becomes a map with a -> [1, {b=2}].
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Applies the same conversion as toMap to an array and keeps element order by index; recursion
     * goes as deep as the JSON nesting.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Starts GetArticles through AsyncTaskCompat.executeParallel and waits on get(). An exception
     * while waiting is logged and leaves the empty string, and a failed request also yields an
     * empty string from makeServiceCall.
     */
    public String jsonToString(String url) throws JSONException{
        this.url = url;

        String jsonStr = "";
        try {
            jsonStr = AsyncTaskCompat.executeParallel(new GetArticles()).get();
        } catch (Exception e) {
            Log.e(TAG, "error: ", e);
        }
        return jsonStr;
    }

    public String makeServiceCall(String url, int method) {
        return this.makeServiceCall(url, method, null);
    }

    /**
     * Sends one request with a fresh client and returns the body as a string. The connection
     * timeout is 400 ms and the read timeout 5000 ms. Any exception is caught and turns into an
     * empty string.
     */
    public String makeServiceCall(String url, int method,
                                  List<NameValuePair> params) {
        Log.d(TAG, "makeServiceCall");
        String response;
        try {
            // http client
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = null;
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 400);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            httpClient.setParams(httpParameters);
            // checking http request method type
            if (method == POST) {
                HttpPost httpPost = new HttpPost(url);

                // adding post params
                if (params != null) {
                    // POST parameters go in the body as form-encoded pairs.
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                }

                httpResponse = httpClient.execute(httpPost);

            } else if (method == GET) {
                // appending params to url
                if (params != null) {
                    // For GET the pairs are UTF-8 encoded into a query string, so [q=a b, n=1]
                    // gives url?q=a+b&n=1; the url is expected to have no query of its own.
                    String paramString = URLEncodedUtils
                            .format(params, "utf-8");
                    url += "?" + paramString;
                }
                HttpGet httpGet = new HttpGet(url);

                httpResponse = httpClient.execute(httpGet);

            }
            // With a method other than GET or POST, httpResponse is still null here, and the
            // resulting exception lands in the catch below.
            response = EntityUtils.toString(httpResponse.getEntity());
            // Runs after the body has been read into a string, because the entity is streamed from
            // the connection being shut down.
            httpClient.getConnectionManager().shutdown();

        } catch (Exception e) {
            e.printStackTrace();
            response = "";
        }

        return response;
    }

    // AsyncTask
    public class GetArticles extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... url) {
            // Uses the outer url field because callers start the task with no arguments.
            String response = makeServiceCall(ConvertJson.this.url, GET);

            Log.d(TAG, "Response: " + response);
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

    }

    /**
     * Fetches with execute(), waits, then parses the body as a JSON object. If waiting fails,
     * jsonStr stays null and an empty map is returned. An empty or non-object body makes the
     * JSONObject constructor throw JSONException to the caller.
     */
    public Map<String, Object> jsonToMap(String url) throws JSONException {
        this.url = url;
        String jsonStr = null;
        try {
            jsonStr = new GetArticles().execute().get();
        } catch (Exception e) {
            Log.e(TAG, "error: ", e);
        }

        Log.d(TAG, "Section jsonStr=" + jsonStr);
        Map<String, Object> retMap = new HashMap<String, Object>();
        if (jsonStr != null) {
            JSONObject json = new JSONObject(jsonStr);
            if(json != JSONObject.NULL) {
                retMap = toMap(json);
            }
        }
        return retMap;
    }

    /**
     * Same flow as jsonToMap(String), but the body is parsed as a JSON array, so an empty body or
     * an object body throws JSONException.
     */
    public List<Object> jsonToList(String url) throws JSONException {
        this.url = url;
        String jsonStr = null;
        try {
            jsonStr = new GetArticles().execute().get();
        } catch (Exception e) {
            Log.e(TAG, "error: ", e);
        }

        Log.d(TAG, "Section jsonStr=" + jsonStr);
        List<Object> retList = new ArrayList<Object>();
        if (jsonStr != null) {
            JSONArray json = new JSONArray(jsonStr);
            if(json != JSONObject.NULL) {
                retList = toList(json);
            }
        }
        return retList;
    }
}
