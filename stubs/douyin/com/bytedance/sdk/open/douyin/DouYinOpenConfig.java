/* Stand-in for the DouYin open SDK (not served): the client key the app registers. */
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    public String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
