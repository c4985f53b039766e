/*
 * Posts the bid as "source" to the GameDeductAPI path under MLSDK's main URL on a background
 * thread, then hands the raw reply, or null when the URL is missing or the request throws, to
 * ManweiSDK.dealTTData on the main thread.
 */
package com.melredor.sdk.solnomex;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

class RequestTTReporting extends AsyncTask<Void, Void, String> {
	final ManweiSDK sdk;
	RequestTTReporting(ManweiSDK sdk){
		this.sdk = sdk;
	}
	@Override
	protected String doInBackground(Void... params) {
		try {
			Map data = new HashMap();
			// dealPayResult starts this task only while the stored "payReport" flag is empty.
			data.put("source", MLSDK.getInstance().getBid());
			Map<String, String> headers = new HashMap<String, String>();
			Log.d(sdk.TAG, "doInBackground："+MLSDK.getInstance().getBid());
			String url = MLSDK.getInstance().getMainURL();
			if(url == null){
				return null;
			}
			 // No signing headers are sent, unlike the checkorder request.
			 String result = MLHttpUtils.sendPost(url + "/Adm/IData/GameDeduct/GameDeductAPI", data, headers);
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
		sdk.dealTTData(result);
	}
}
