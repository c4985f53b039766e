/* Stand-in for the DouYin open SDK (not served): keeps the config of init and makes the API. */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static DouYinOpenConfig config;

    public static boolean init(DouYinOpenConfig openConfig) {
        if (openConfig == null || openConfig.clientKey == null || openConfig.clientKey.length() == 0) {
            return false;
        }
        config = openConfig;
        return true;
    }

    /** An entry activity may handle a result before init ran, so the API is made either way. */
    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi(activity, config == null ? null : config.clientKey);
    }
}
