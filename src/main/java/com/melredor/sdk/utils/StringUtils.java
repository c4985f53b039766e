/*
 * String checks: whether text is null or empty, and whether it parses as a JSON object.
 */
package com.melredor.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {
    public static boolean isNullorEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True when the text parses as a JSON object. */
    public static boolean isJsonObject(String s) {
        if (isNullorEmpty(s)) {
            return false;
        }
        try {
            // Only an object passes; a JSON array such as "[1]" throws and the method returns
            // false.
            new JSONObject(s);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
