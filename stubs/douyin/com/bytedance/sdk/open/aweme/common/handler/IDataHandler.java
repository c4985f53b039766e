/* Stand-in for the DouYin open SDK (not served): a handler for one family of bundle types
 * (the project's com.bytedance.sdk.open.tt.c and d implement it). */
package com.bytedance.sdk.open.aweme.common.handler;

import android.os.Bundle;

public interface IDataHandler {
    boolean handle(int type, Bundle bundle, IApiEventHandler handler);
}
