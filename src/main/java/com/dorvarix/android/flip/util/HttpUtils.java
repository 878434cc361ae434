/*
 * Wraps HttpURLConnection for form-style GET and POST calls. The params are URL-encoded into
 * key=value pairs, a connection with fixed timeouts is opened, and readBody checks the status and
 * reads the whole reply. Each IOException is wrapped in an AppException that names the method and
 * URL. The connection is disconnected in finally whether the call succeeds or fails.
 */
package com.dorvarix.android.flip.util;

import com.dorvarix.android.flip.AppException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP calls to the app's servers. Both methods return the reply body as UTF-8 text and
 * throw AppException when the request fails or the reply is not 200.
 */
public class HttpUtils {

    /**
     * These are milliseconds: 10 s to connect and 20 s allowed between reads. A timeout surfaces
     * as an IOException and so becomes an AppException.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;
    /**
     * Used for URL encoding, for the POST body bytes and for decoding the reply.
     */
    private static final String CHARSET = "UTF-8";

    /** GET with the params URL-encoded in the query string. */
    public static String get(String url, HashMap<String, String> params) throws AppException {
        HttpURLConnection conn = null;
        try {
            String query = encode(params);
            // An empty map leaves the URL unchanged. Otherwise the query is appended after '?', or
            // after '&' when the URL already has a query, e.g. a?x=1 with {k=v} becomes a?x=1&k=v.
            if (query.length() > 0) {
                url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
            conn = open(url);
            return readBody(conn);
        } catch (IOException e) {
            // By this point url may already include the query, so the message shows the full
            // request.
            throw new AppException("GET " + url + " failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** POST with the params sent as an application/x-www-form-urlencoded form. */
    public static String post(String url, HashMap<String, String> params) throws AppException {
        HttpURLConnection conn = null;
        try {
            // Encoding before opening fixes the exact byte count needed for fixed-length
            // streaming.
            byte[] body = encode(params).getBytes(CHARSET);
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            // Sends this Content-Length and streams the body unbuffered, so the bytes written must
            // match body.length.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            // Closing in finally ends the body even if write fails, and it happens before the
            // reply is read.
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return readBody(conn);
        } catch (IOException e) {
            throw new AppException("POST " + url + " failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    /**
     * HashMap iteration order is not specified, so the pair order in a query or body can differ
     * between calls.
     */
    private static String encode(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), CHARSET));
        }
        return sb.toString();
    }

    private static String readBody(HttpURLConnection conn) throws IOException, AppException {
        // Any code other than 200 becomes an AppException before the body is read, other 2xx codes
        // included.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new AppException("HTTP " + code + " from " + conn.getURL());
        }
        Reader reader = new InputStreamReader(conn.getInputStream(), CHARSET);
        try {
            StringBuilder sb = new StringBuilder();
            // Reads in 4096-char chunks until the end of the stream, so replies of any length are
            // collected.
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }
}
