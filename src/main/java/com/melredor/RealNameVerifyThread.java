package com.melredor;

import com.solnomex.utils.HttpProxy;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.solnomex.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

final class RealNameVerifyThread extends Thread {
   RealNameVerifyThread(RealNameActivity activity, String fullName, String idCard) {
      this.activity = activity;
      this.fullName = fullName;
      this.idCard = idCard;
   }

   @Override
   public final void run() {
      HashMap params = new HashMap();
      params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
      params.put("fullName", this.fullName);
      params.put("idCard", this.idCard);
      params.put("accessToken", MLSDK.getInstance().getAccessToken());
      Map headerParams = MLHttpUtils.getHeaderParams();
      headerParams.put("X-App-Sign", MLHttpUtils.Sign(params, headerParams, MLSDK.getInstance().getAppKey()));
      this.activity.sendMessage(11, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.ml_RealNameActivity_4")));
      if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/RealName", params, headerParams)) {
         this.activity.sendMessage(19, HttpProxy.getResult());
      } else {
         this.activity.sendMessage(10, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.ml_RealNameActivity_5")));
      }

      this.activity.sendMessage(12, null);
   }

   final RealNameActivity activity;
   final String fullName;
   final String idCard;
}
