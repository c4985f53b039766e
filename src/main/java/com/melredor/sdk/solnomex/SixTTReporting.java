/*
 * Posts MLSDK's access token to the tfuserdata path under the main URL on a background thread, and
 * hands the raw reply, or null when the URL is missing or the request throws, to
 * ManweiSDK.dealSixTTData.
 */
package com.melredor.sdk.solnomex;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

class SixTTReporting extends AsyncTask<Void, Void, String> {
	final ManweiSDK sdk;
	SixTTReporting(ManweiSDK sdk){
		this.sdk = sdk;
	}
	@Override
	protected String doInBackground(Void... params) {
		try {
			Map data = new HashMap();
			data.put("accessToken", MLSDK.getInstance().getAccessToken());
			Map<String, String> headers = new HashMap<String, String>();
			String url = MLSDK.getInstance().getMainURL();
			if(url == null){
				return null;
			}
			 // The reply is expected to carry the user's "Charge" total inside "data", which
			 // dealSixTTData stores and compares with the limit.
			 String result = MLHttpUtils.sendPost(url + "/Adm/IData/API/tfuserdata", data, headers);
			 Log.d(sdk.TAG, result);
			return result;

		} catch (Exception e) {
			Log.e(sdk.TAG, e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		sdk.dealSixTTData(result);
	}
}
