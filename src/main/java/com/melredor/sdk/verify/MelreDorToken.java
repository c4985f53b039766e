/*
 * Holds the result of a login verify: a success flag, user id, token and a map of extra strings.
 * The full constructor always marks success and keeps the user id, token and extra map. The no-arg
 * form leaves suc false and the strings null.
 */
package com.melredor.sdk.verify;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified login. The empty token (no-arg constructor) means the verify failed.
 */
public class MelreDorToken {
    private boolean suc;
    private String userID, token;
    private boolean bindUserFlag;
    private Map<String, String> extData = new HashMap<String, String>();

    public MelreDorToken() {
    }

    public MelreDorToken(String userID, String chUserId, String token, String extension, int realNameFlag,
                         int guestFlag, Map<String, String> extData) {
        this.suc = true;
        this.userID = userID;
        this.token = token;
        // A null map keeps the empty HashMap, so getExtData never returns null with either
        // constructor.
        if (extData != null) {
            this.extData = extData;
        }
    }

    public boolean isSuc() { return suc; }
    public String getUserID() { return userID; }
    public String getToken() { return token; }
    public void setBindUserFlag(boolean flag) { bindUserFlag = flag; }
    public Map<String, String> getExtData() { return extData; }
}
