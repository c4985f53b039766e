/* Stand-in for the DouYin open SDK (not served): a request carried in a Bundle. */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseReq {
    public String callerLocalEntry;
    /** the bundle's declared type; -1 when built in code */
    private int bundleType = -1;

    public BaseReq() {
    }

    public BaseReq(Bundle bundle) {
        fromBundle(bundle);
    }

    public abstract int getType();

    /** A request read from a bundle must declare this request's type. */
    public boolean checkArgs() {
        return bundleType == -1 || bundleType == getType();
    }

    public void fromBundle(Bundle bundle) {
        bundleType = bundle.getInt(BaseResp.KEY_TYPE, 0);
        callerLocalEntry = bundle.getString("douyin.callerLocalEntry");
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseResp.KEY_TYPE, getType());
        bundle.putString("douyin.callerLocalEntry", callerLocalEntry);
    }
}
