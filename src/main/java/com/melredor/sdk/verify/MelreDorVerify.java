/*
 * Checks a channel login with the server and turns the JSON reply into a MelreDorToken. auth
 * renames the channel parameters, adds the current channel id, then signs and posts the request,
 * handing the reply to parseToken. On success, parseToken feeds the data object to the
 * loginResponse hooks that support it. It then writes the refresh token, guest state and
 * per-channel user fields into the MLSDK cache before building the token, and every failure path
 * yields an empty token.
 */
package com.melredor.sdk.verify;

import android.text.TextUtils;
import android.util.Log;

import com.melredor.MelreDorUser;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.plugin.MLDataReport;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies a channel login with the server and turns the reply into an MelreDorToken, caching user
 * data per channel.
 */
public class MelreDorVerify {

    /**
     * Never throws: any failure while building or sending the request yields an empty MelreDorToken.
     */
    public static MelreDorToken auth(Map ch_params) {
        String url;
        try {
            MLSDK.getInstance().getContext();

            Map<String, String> params = new HashMap<String, String>();
            // Added before the loop; because other keys get the ch_ prefix, no entry of ch_params
            // can replace channelId.
            params.put("channelId", "" + MLSDK.getInstance().getCurrChannel());
            // Example: {vChannelId=7, token=abc, nick=""} becomes vChannelId=7 and ch_token=abc;
            // the empty nick is dropped, while vChannelId is copied as is even if its value is
            // empty or null.
            for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>) ch_params.entrySet())) {
                if (entry.getKey() != null && entry.getKey().equals("vChannelId")) {
                    params.put(entry.getKey(), entry.getValue());
                } else if (entry.getValue() != null && entry.getValue().length() > 0) {
                    params.put("ch_" + entry.getKey(), entry.getValue());
                }
            }
            url = MLSDK.getInstance().getMainURL() + "/v2/User/VerifyChannel";
            Map<String, String> headers = MLHttpUtils.getHeaderParams();
            // Sign receives the headers before X-App-Sign is put in, so that header is not part of
            // its input.
            String sign = MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey());
            headers.put("X-App-Sign", sign);

            String result = MLHttpUtils.sendPost(url, params, headers);
            return parseToken(result);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return new MelreDorToken();
    }


    /**
     * Returns an empty token for a null or empty reply, a result other than 200, or any
     * JSONException, for example a missing data object.
     */
    private static MelreDorToken parseToken(String res) {
        if (res != null && !TextUtils.isEmpty(res)) {
            try {
                JSONObject json = new JSONObject(res);
                int state = json.getInt("result");
                // When the server's msg is non-empty, it is shown to the user as a tip before the
                // empty token is returned.
                if (state != 200) {
                    Log.d("MLSDK", "auth failed. the state is " + state);
                    String msg = json.optString("msg");
                    if (msg != null && msg.length() > 0) {
                        MLSDK.getInstance().showTips(msg);
                    }

                    return new MelreDorToken();
                }

                JSONObject data = json.getJSONObject("data");

                if (MelreDorUser.getInstance().isSupport("loginResponse")) {
                    MelreDorUser.getInstance().loginResponse(data.toString());
                }

                if (MLDataReport.getInstance().isSupport("loginResponse")) {
                    MLDataReport.getInstance().loginResponse(data.toString());
                }

                int realNameFlag = data.optInt("realNameFlag");

                int guestFlag = data.optInt("guestFlag");
                // Holds the whole data JSON under LoginSuc plus each extData field as a string; an
                // extData key named LoginSuc would overwrite it.
                Map<String, String> map = new HashMap<String, String>();

                map.put("LoginSuc", data.toString());

                // optString gives "" for a missing key and "null" for a JSON null, so both skip
                // this block; extData present but not an object makes getJSONObject throw, giving
                // an empty token.
                if ((data.optString("extData") != null) && !"null".equals(data.optString("extData")) && !"".equals(data.optString("extData"))) {
                    JSONObject json_extData = data.getJSONObject("extData");
                    String childChannelId = json_extData.optString("channelId");
                    if (childChannelId != null && childChannelId.length() > 0) {
                        // Keyed without a separator, so channel 5 gives childId5; the per-channel
                        // block below also writes childId@5.
                        MLSDK.getInstance().setCache("childId" + MLSDK.getInstance().getCurrChannel(),
                                childChannelId);
                    }

                    Iterator<String> it = json_extData.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        map.put(key, json_extData.optString(key));
                    }
                }

                String refreshToken = data.optString("MLRefreshToken");
                if (refreshToken != null && refreshToken.length() > 0) {
                    MLSDK.getInstance().setCache("MLRefreshToken", refreshToken);
                }

                Log.d("MLSDK", "refreshToken received: " + (refreshToken != null && refreshToken.length() > 0));

                // Only guest logins keep the access token under accessToken; any other guestFlag
                // value clears it and stores guestFlag 0.
                if (guestFlag == 1) {
                    MLSDK.getInstance().setCache("accessToken", data.optString("accessToken"));
                    MLSDK.getInstance().setCache("guestFlag", "1");
                } else {
                    MLSDK.getInstance().setCache("accessToken", "");
                    MLSDK.getInstance().setCache("guestFlag", "0");
                }

                // 按渠道缓存用户数据
                try {
                    // Keys end in @ plus the channel, e.g. userInfo.userId@5; the surrounding
                    // catch ignores any error here so the token is still returned.
                    MLSDK.getInstance().setCache("userInfo.accessToken@" + MLSDK.getInstance().getCurrChannel(), data.optString("accessToken"));
                    MLSDK.getInstance().setCache("userInfo.userId@" + MLSDK.getInstance().getCurrChannel(), data.optString("userId"));
                    MLSDK.getInstance().setCache("userInfo.chUserId@" + MLSDK.getInstance().getCurrChannel(), data.optString("chUserId"));
                    JSONObject jextdata = data.optJSONObject("extData");
                    if ((data.optString("extData") != null) && !"null".equals(data.optString("extData")) && !"".equals(data.optString("extData"))) { //childId
                        MLSDK.getInstance().setCache("childId@" + MLSDK.getInstance().getCurrChannel(), jextdata.optString("channelId"));
                    } else {
                        MLSDK.getInstance().setCache("childId@" + MLSDK.getInstance().getCurrChannel(), "");
                    }
                    Log.d("mlcore", "test:" + MLSDK.getInstance().getCache("mlcore@channelId"));
                } catch (Exception e) {

                }
                // Set for guest and non-guest logins alike, unlike the accessToken cache entry
                // above.
                MLSDK.getInstance().setAccessToken(data.optString("accessToken"));
                boolean bindPhoneFlag = data.optBoolean("bindPhoneFlag");
                // extData goes in as its raw string, empty when absent; optBoolean leaves
                // bindPhoneFlag false when missing.
                MelreDorToken token = new MelreDorToken(data.optString("userId"), data.optString("chUserId"), data.optString("userToken"), data.optString("extData"), realNameFlag, guestFlag, map);
                token.setBindUserFlag(bindPhoneFlag);
                return token;
            } catch (JSONException e) {
                e.printStackTrace();
                return new MelreDorToken();
            }
        } else {
            return new MelreDorToken();
        }
    }

}
