/* Stand-in for the DouYin open SDK (not served): a response carried in a Bundle. */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    /** Bundle key of the type that handleIntent dispatches on. */
    public static final String KEY_TYPE = "douyin.type";

    public int errorCode;
    public String errorMsg;
    private int bundleType = -1;

    public BaseResp() {
    }

    public BaseResp(Bundle bundle) {
        fromBundle(bundle);
    }

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }

    /** A response read from a bundle must declare this response's type. */
    public boolean checkArgs() {
        return bundleType == -1 || bundleType == getType();
    }

    public void fromBundle(Bundle bundle) {
        bundleType = bundle.getInt(KEY_TYPE, 0);
        errorCode = bundle.getInt("douyin.errorCode");
        errorMsg = bundle.getString("douyin.errorMsg");
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt("douyin.errorCode", errorCode);
        bundle.putString("douyin.errorMsg", errorMsg);
    }
}
