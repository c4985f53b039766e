package com.solnomex.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.solnomex.utils.ResourceHelper;

public class ServiceGame extends MLBaseActivity {
	private WebView webView;
	private Button service_cancel;
	private String url;

	/**
	 * Opens the URL with ACTION_VIEW; if starting the activity throws, for example when no app
	 * handles it, the page's webViewErr script function is called with the URL.
	 */
	final void toDoHttp_https(String url)
	{

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}catch(Exception e) {
			webView.loadUrl("javascript:webViewErr(\"" + url + "\")");
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_service_game"));
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(ResourceHelper.getIdentifier(this, "R.id.service_webview"));
		service_cancel = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_btn_service_cancel"));

		// 为了支持JavaScript就必须设置一下下面这个属性， 默认的是不支持
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 设置支持Javascript
		webSettings.setBuiltInZoomControls(false); // 不显示缩放控件

		webSettings.setSupportZoom(false); // 不支持缩放
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Page scripts reach the bridge object under the name "JavaBind".
		webView.addJavascriptInterface(new ServiceGameJavaBind(this), "JavaBind");
		webView.setWebViewClient(new ServiceGameNetWebViewClient(this));
		webView.setWebChromeClient(new WebChromeClient());
		service_cancel.setOnClickListener(new ServiceGameCancelListener(this));
		// 根据传入的from类型跳转到不同的页面
		url = MLSDK.getInstance().getMainURL() + "/v3/uc/agreement?channelId="+MLSDK.getInstance().getCurrChannel()+"&bar=0";
		Intent intent = getIntent();
		if (intent != null) {
			String fromIntent = intent.getStringExtra("from");
			// Only the exact value "privacy" switches pages; a missing or different extra keeps
			// the agreement.
			if ((fromIntent != null) && fromIntent.equals("privacy") ) {
				url = MLSDK.getInstance().getMainURL() + "/v3/uc/privacy?channelId=" + MLSDK.getInstance().getCurrChannel()  + "&bar=0";
			}
		}
		if (url != null && !url.equals("")){
			webView.loadUrl(url);
		}
	}
}
