/* Stand-in for ByteDance AppLog (ad event collector, not served): the game events, recorded by
 * AppLog as "register" and "purchase". */
package com.bytedance.applog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        try {
            AppLog.onEventV3("register", new JSONObject().put("method", method).put("is_success", isSuccess));
        } catch (JSONException e) {
            AppLog.log("register", e);
        }
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        try {
            AppLog.onEventV3("purchase", new JSONObject().put("content_type", type).put("content_name", name)
                    .put("content_id", id).put("content_num", num).put("payment_channel", channel)
                    .put("currency", currency).put("is_success", isSuccess).put("currency_amount", amount));
        } catch (JSONException e) {
            AppLog.log("purchase", e);
        }
    }
}
