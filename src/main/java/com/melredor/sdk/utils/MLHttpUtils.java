/*
 * Builds the SDK request headers, signs params and headers together with the app key, and sends
 * form-encoded POSTs that return the response body as text. The expected order is:
 * getHeaderParams, add caller entries, put Sign's result under X-App-Sign, then sendPost with the
 * same maps. Changing a param or header after signing leaves the signature stale. Failures in Sign
 * and sendPost return an empty string instead of throwing.
 */
package com.melredor.sdk.utils;

import android.util.Log;

import com.melredor.sdk.MLSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signed form POSTs to the game server (HTTPS URLs open as HttpsURLConnection).
 */
public class MLHttpUtils {

    /** The SDK's request headers; every one is covered by Sign. */
    public static Map<String, String> getHeaderParams() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-App-Channel", String.valueOf(MLSDK.getInstance().getCurrChannel()));
        String bid = MLSDK.getInstance().getBid();
        headers.put("X-App-Bid", bid == null ? "" : bid);
        // The time header is in seconds, not milliseconds; for example, 12345678 ms becomes
        // "12345".
        headers.put("X-App-Time", String.valueOf(System.currentTimeMillis() / 1000));
        return headers;
    }

    /**
     * md5hex(k1=v1&k2=v2...&kn=vn + appKey) over all params and headers, keys sorted; header names in
     * lower case, null values as "".
     */
    public static String Sign(Map params, Map headers, String appKey) {
        // The TreeMap sorts keys in natural String order, which fixes the join order. Because
        // headers are added after params, a lowercased header name equal to a param key overwrites
        // that param's value.
        TreeMap<String, String> all = new TreeMap<String, String>();
        if (params != null) {
            for (Object k : params.keySet()) {
                all.put(String.valueOf(k), str(params.get(k)));
            }
        }
        if (headers != null) {
            for (Object k : headers.keySet()) {
                // Only the signing copy is lowercased; sendPost still sends the caller's original
                // header names.
                all.put(String.valueOf(k).toLowerCase(Locale.ROOT), str(headers.get(k)));
            }
        }
        StringBuilder sb = new StringBuilder();
        // Example: params {b=2, a=1} with header X-App-Time=9 join as "a=1&b=2&x-app-time=9"
        // before the key is appended.
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        // The key is appended with no separator, directly after the last value; a null key adds
        // nothing.
        sb.append(appKey == null ? "" : appKey);
        try {
            // Values enter the digest unencoded, as UTF-8 bytes, unlike the URL-encoded body that
            // sendPost writes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 and formatting with %02x gives two lowercase hex digits per
                // byte, so a 16-byte digest gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // If the digest or charset is unavailable, the signature is empty rather than an
            // exception.
            return "";
        }
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** Returns the response body, or "" when the request fails or the status is not 200. */
    public static String sendPost(String url, Map params, Map headers) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // The body follows the params map's own iteration order, not the sorted signing order.
            // Each key and value is URL-encoded as UTF-8, and null values become empty.
            if (params != null) {
                for (Object k : params.keySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(String.valueOf(k), "UTF-8")).append('=')
                            .append(URLEncoder.encode(str(params.get(k)), "UTF-8"));
                }
            }
            // The cast holds for http and https URLs; any other scheme throws and ends in the
            // catch.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                for (Object k : headers.keySet()) {
                    // Caller headers are set after Content-Type, so a caller entry named
                    // Content-Type replaces it.
                    conn.setRequestProperty(String.valueOf(k), str(headers.get(k)));
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, counts as failure and the body
            // is not read.
            if (conn.getResponseCode() != 200) {
                Log.e("MLSDK", "POST " + url + " status " + conn.getResponseCode());
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Reads in 4 KB chunks until end of stream, then decodes the whole buffer at once so
            // multi-byte characters split across chunks stay intact.
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            Log.e("MLSDK", "POST " + url + " failed: " + e);
            return "";
        } finally {
            // disconnect runs on every path, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
