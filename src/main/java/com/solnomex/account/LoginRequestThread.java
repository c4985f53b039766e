/*
 * Runs one password login request off the UI thread for the owning Login activity. It RSA-encrypts
 * the password, signs the form and posts it to the login URL. Results go back through
 * owner.SendToHandler: 11, then 13 with the reply or 10 with an error text, then 12.
 */
package com.solnomex.account;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登陆请求
 */
class LoginRequestThread extends Thread {
	private final String password;
	private final String username;
  final Login owner;

  LoginRequestThread(Login login, String username, String password) {
    this.owner = login;
      this.username = username;
      this.password = password;
  }

public void run() {
	      Map map = new HashMap();
	      map.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
	      map.put("userName", username);
	      map.put("password", RSAUtils.encrypt(password,MLSDK.getInstance().getPublicKey(),"utf-8"));

	      Map headerParams = MLHttpUtils.getHeaderParams();
	      headerParams.put("X-App-Sign", MLHttpUtils.Sign(map, headerParams, MLSDK.getInstance().getAppKey()));

	      this.owner.SendToHandler(11, this.owner.getString(ResourceHelper.getIdentifier(this.owner,
	                "R.string.ml_tt_login_1")));
	  if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Login", map, headerParams)) {
	        this.owner.SendToHandler(13, HttpProxy.getResult());
	      }
	      else {
	        // Unlike Login.doLogin, a failed post here sends no onFailure to MelreDor's callback;
	        // only the toast message is posted.
	        this.owner.SendToHandler(10, this.owner.getString(ResourceHelper.getIdentifier(this.owner,
	                  "R.string.ml_tt_login_7")));
	      }
	      this.owner.SendToHandler(12, null);
	    }
	  }
