/*
 * Builds an open-record request or response from the Bundle according to the command code and
 * passes it to the event handler. The return value tells the caller whether the message was
 * dispatched.
 */
package com.bytedance.sdk.open.tt;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.handler.IDataHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

public class c implements IDataHandler {
    @Override
    public boolean handle(int cmd, Bundle bundle, IApiEventHandler handler) {
        // With a null bundle or handler nothing can be built or delivered, so false reports the
        // message as unhandled.
        if (bundle == null) {
            return false;
        }
        if (handler == null) {
            return false;
        }
        // 7: open record request
        if (cmd == 7) {
            OpenRecord.Request request = new OpenRecord.Request(bundle);
            // A request that fails its own argument check is dropped, so the handler never sees
            // it.
            if (!request.checkArgs()) return false;
            handler.onReq(request);
            return true;
        }

        // 8: open record response
        if (cmd == 8) {
            BaseResp response = new OpenRecord.Response(bundle);
            if (!response.checkArgs()) return false;
            handler.onResp(response);
            return true;
        }
        // Any command other than 7 or 8 returns false and is left to other handlers.
        return false;
    }
}
