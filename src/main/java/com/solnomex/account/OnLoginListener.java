package com.solnomex.account;

import org.json.JSONObject;

/**
 * Result of a login screen or auto-login.
 */
public interface OnLoginListener {
    void onSuccess(JSONObject result);

    void onFailure(int code);
}
