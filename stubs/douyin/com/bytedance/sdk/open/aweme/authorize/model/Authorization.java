/* Stand-in for the DouYin open SDK (not served): the authorization (login) request and its
 * response, type 1 and 2. */
package com.bytedance.sdk.open.aweme.authorize.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {

    public static class Request extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public boolean checkArgs() {
            return super.checkArgs() && scope != null && scope.length() > 0;
        }
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;
        public String grantedPermissions;

        public Response() {
        }

        public Response(Bundle bundle) {
            super(bundle);
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            authCode = bundle.getString("douyin.authCode");
            state = bundle.getString("douyin.state");
            grantedPermissions = bundle.getString("douyin.grantedPermissions");
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("douyin.authCode", authCode);
            bundle.putString("douyin.state", state);
            bundle.putString("douyin.grantedPermissions", grantedPermissions);
        }
    }
}
