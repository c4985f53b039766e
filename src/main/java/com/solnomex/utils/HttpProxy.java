/*
 * Sends form-encoded POST requests over HTTPS and keeps the latest response body. sendPost encodes
 * postData with buildQuery, applies the caller's headers plus content type and language, writes
 * the body and reads the whole reply into the static result field. It returns true only when no
 * exception occurred. Callers read the body with getResult after a true return, and all calls
 * share that one field.
 */
package com.solnomex.utils;

import com.melredor.sdk.MLSDK;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpProxy {
    private static int timeout = 1000 * 10;// 10秒 超时时间

    /**
     * Built once when the class loads, from the SDK main URL plus "/v2/".
     */
    private static String baseUrl = MLSDK.getInstance().getMainURL() + "/v2/";
    private static String userPath = "User";

    /**
     * Holds the body from the latest successful sendPost; a failed call leaves the previous value
     * in place.
     */
    private static String result;

    /**
     * url must be an https address, since the connection is cast to HttpsURLConnection, and
     * requestHead must be non-null because its keys are iterated unchecked.
     */
    public static boolean sendPost(String url, Map postData, Map requestHead) {
        String body = "";
        if (postData != null) {
            body = buildQuery(postData);
        }
        Locale locale = Locale.getDefault();
        // Joins language and country, e.g. "en-US"; with no country set it becomes "en-".
        String language = locale.getLanguage() + "-" + locale.getCountry();
        HttpsURLConnection url_con = null;
        InputStreamReader in = null;
        try {
            url_con = (HttpsURLConnection)new URL(url).openConnection();// 连接
            for (Iterator iterator = requestHead.keySet().iterator(); iterator.hasNext(); ) {
                String key = (String)iterator.next();
                // Caller headers go in first, so the Content-Type and Accept-Language set below
                // replace any the caller gave under those names.
                url_con.setRequestProperty(key, (String)requestHead.get(key));
            }
            // 配置服务器连接属性
            url_con.setDoInput(true);
            url_con.setDoOutput(true);
            url_con.setUseCaches(false);
            // Connect timeout of 12 s; a stalled response fails after timeout (10 s).
            url_con.setConnectTimeout(1000 * 12);
            url_con.setReadTimeout(timeout);
            url_con.setRequestMethod("POST");
            // 设置连接的请求头
            url_con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            url_con.setRequestProperty("Accept-Language", language);
            // 设置HTTP请求正文。向服务器写数据，
            DataOutputStream out = new DataOutputStream(url_con.getOutputStream());
            // 请求参数传递
            out.writeBytes(body);
            out.flush();
            out.close(); // flush and close
            in = new InputStreamReader(url_con.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(in);
            StringBuffer strBuffer = new StringBuffer();
            String line = null;
            // 将每行数据都存入到strBuffer中
            while ((line = bufferedReader.readLine()) != null) {
                strBuffer.append(line);
            }
            result = strBuffer.toString();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (url_con != null) {
                url_con.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins entries as key=value with "&", in the map's iteration order; values are UTF-8
     * URL-encoded and keys are not. Example: {a="x y", b=null} gives "a=x+y&b=".
     */
    private static String buildQuery(Map postData) {
        if (postData == null) {
            return "";
        }
        StringBuffer buf = null;
        try {
            buf = new StringBuffer();
            for (Iterator iterator = postData.keySet().iterator(); iterator.hasNext(); ) {
                String key = (String)iterator.next();
                if (buf.length() != 0) {
                    buf.append("&");
                }
                if (postData.get(key) != null) {
                    buf.append(key);
                    buf.append("=");
                    buf.append(URLEncoder.encode(((String)postData.get(key)), "utf-8"));
                } else {
                    buf.append(key);
                    buf.append("=");
                }
            }
            System.out.print(buf.toString());
            return buf.toString();
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this empty-body path should not be reached.
            return "";
        }
    }

    public static String getResult() {
        return result;
    }

    /**
     * Yields the main URL followed by "/v2/User".
     */
    public static String getLoginUrl() {
        return baseUrl + userPath;
    }
}
