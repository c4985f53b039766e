/*
 * Builds a share-to-contact request or response from the Bundle according to the command code and
 * hands it to the event handler's onReq or onResp. Returning true means the object passed its
 * argument check and was delivered.
 */
package com.bytedance.sdk.open.tt;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.handler.IDataHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.ShareToContact;

public class d implements IDataHandler {

    @Override
    public boolean handle(int cmd, Bundle bundle, IApiEventHandler handler) {
        // Null input returns false before any object is built, so the handler is never called with
        // missing data.
        if (bundle == null) {
            return false;
        }
        if (handler == null) {
            return false;
        }
        // 5: share-to-contact request
        if (cmd == 5) {
            BaseReq request = new ShareToContact.Request(bundle);
            // A request that fails its check is not forwarded, and false lets the caller treat the
            // bundle as unhandled.
            if (!request.checkArgs()) return false;
            handler.onReq(request);
            return true;
        }
        // 6: share-to-contact response
        if (cmd == 6) {
            BaseResp response = new ShareToContact.Response(bundle);
            if (!response.checkArgs()) return false;
            handler.onResp(response);
            return true;
        }

        // Commands other than 5 and 6 fall through to false.
        return false;
    }
}
