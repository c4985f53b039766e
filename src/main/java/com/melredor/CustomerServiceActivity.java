package com.melredor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.JSEditBoxUtils;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import org.json.JSONObject;

public class CustomerServiceActivity extends Activity {
    final String TAG = CustomerServiceActivity.class.getSimpleName();
    /**
     * Request code passed by openImageChooserActivity and checked in onActivityResult. Results
     * with any other code are ignored.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10001;
    private WebView webView;
    private Button pay_cancel;
    private TextView ml_pay_title_tips;
    private CookieManager cookieManager;
    /**
     * Built only for the "kf" and "forum" types. It stays null otherwise, and then nothing is
     * loaded at the end of onCreate.
     */
    private String csUrl;
    private DownloadCompleteReceiver mDownloadCompleteReceiver;
    // 页面类型：kf-客服，forum-社区
    String type;

    /**
     * Holds the saved tribune cookie string, which syncCookie reads and saveCookies writes. It is
     * opened in onCreate, so neither method may run before that.
     */
    private SharedPreferences preferences;

    /**
     * Inflated lazily by showErrorPage and set back to null by hideErrorPage.
     */
    private View mErrorView;
    /**
     * Set true by showErrorPage. Only hideErrorPage clears it, after its early-return checks.
     */
    boolean loadError;

    /**
     * When false, both showErrorPage and hideErrorPage return at once, and load errors leave the
     * WebView as it is.
     */
    private boolean customizeErrorPage = true;// 是否自定义加载页面
    /**
     * Set only in onPageFinished, on API levels below 21.
     */
    boolean pageIsFinished;
    private LinearLayout webParentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏

        hideBottomUIMenu();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View rootView = getWindow().getDecorView();
            // Installs a listener that reacts when the system bars come back. Guarded to API 21+,
            // like hideBottomUIMenu.
            rootView.setOnSystemUiVisibilityChangeListener(new FullScreenUiListener(getWindow()));
        }

        // ResourceHelper resolves resource ids from string names, and every findViewById below
        // relies on this layout being set first.
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.activity_customservice"));
        Window window = this.getWindow();
        if (window != null) {
            // Both calls are guarded to API 23+. The light-status-bar flag draws dark icons so
            // they stay readable on the light grey bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(Color.parseColor("#F5F5F5"));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        JSEditBoxUtils.assistActivity(this);
        preferences = getSharedPreferences("AccountVists", Context.MODE_PRIVATE);

        webView = (WebView) findViewById(ResourceHelper.getIdentifier(this, "R.id.net_webview"));
        ml_pay_title_tips = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_pay_title_tips"));
        pay_cancel = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_btn_pay_cancel"));

        ml_pay_title_tips.setText(ResourceHelper.getIdentifier(this, "R.string.ml_tt_customerService"));
        LinearLayout marginLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this, "R.id.web_layout_margin"));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) marginLayout.getLayoutParams();
        // Only the bottom margin changes. It is set to the status bar height, which is 0 if the
        // platform dimen is not found.
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, getStatusBarHeight(this));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 允许JavaScript开启新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBuiltInZoomControls(false);// 设置显示缩放按钮
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);

        // Fixed at 100% so the system font size does not rescale the page text.
        webSettings.setTextZoom(100);

        String userAgentString = webSettings.getUserAgentString();
        if (!TextUtils.isEmpty(userAgentString)) {
            // Appends " Mobile " only when the token is missing, so the user agent never gets it
            // twice.
            if (!userAgentString.contains("Mobile")) {
                webSettings.setUserAgentString(userAgentString + " Mobile ");
            }
        }

        // Page scripts reach these methods as window.JavaBind. Of them, only returnGame has a
        // body.
        webView.addJavascriptInterface(new JavaBind(), "JavaBind");
        webView.setWebViewClient(new NetWebViewClient());
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        pay_cancel.setOnClickListener(new CancelClickListener(this));

        Intent intent = this.getIntent();
        if (intent != null) {
            String xfUrl = intent.getStringExtra("xf_url");
            String xfTitle = intent.getStringExtra("xf_title");
            // Any xf_url that starts with "http" takes priority. The title comes from xf_title,
            // the page loads, and the early return skips the type handling and the cookie sync
            // below.
            if (xfUrl != null) {
                if (xfUrl.startsWith("http")) {
                    if (xfUrl != null && xfUrl.length() > 0) {
                        ml_pay_title_tips.setText(xfTitle);
                    }
                    webView.loadUrl(xfUrl);
                    return;
                }
            }

            type = intent.getStringExtra("type");
            if (type != null && type.equals("kf")) {
                // String.replace turns every "sdk" in the base literal into "kf", then the
                // extContentUrl extra is appended as the query. If that extra is missing, the
                // query becomes the text "null".
                csUrl = "https://sdk.service.example".replace("sdk", "kf") + "/?" + intent.getStringExtra("extContentUrl");
            } else if (type != null && type.equals("forum")) {
                ml_pay_title_tips.setText("社区");
                String channelId = MLSDK.getInstance().getCurrChannel() + "";
                if (ThirdGetParamsTool.isContainExtSdk()) {
                    // When an external SDK is present, its channel id replaces the MLSDK one.
                    channelId = ThirdGetParamsTool.getExtChannelId() + "";
                }

                // Only ids longer than five characters build the forum URL, using the first five
                // as the plate path segment; for example "1234567" gives "12345". A shorter id
                // leaves csUrl null, so no page loads.
                if (channelId != null && channelId.length() > 5) {
                    csUrl = "https://forum.service.example/plate/index/" + channelId.substring(0, 5) + "?" + intent.getStringExtra("extContentUrl");
                    syncCookie(csUrl);
                }
            }
        }


        LogUtil.d("csUrl:" + csUrl);
        if (csUrl != null && !csUrl.equals("")) {
            webView.loadUrl(csUrl);
        }
    }

    public class JavaBind {

        @JavascriptInterface
        public void pay(String rmb, String goodsId, String goodsName, String callbackfun, String appid, String serverid) {


        }

        @JavascriptInterface
        public void startPlugins(String clsName, String arg0, String arg1, String arg2) {

        }

        /**
         * Lets the page close this activity and return to the game.
         */
        @JavascriptInterface
        public void returnGame() {
            Log.d("sdf", "return");
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }

    @Override
//    监听返回键按钮
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("sdf", "OnKeyDown:" + keyCode);
        // Back always closes the activity instead of stepping back through WebView history. The
        // event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the Uri[] answer for the array-style chooser callback: ClipData items for a
     * multi-select, or a single data string. A cancel or a null intent delivers null, which the
     * callback receives as "nothing chosen". The field is cleared after delivery so one callback
     * is never answered twice.
     */
    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // When both forms are present the data string wins; for example, three clip items plus
            // a data string give a one-element array.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * uploadMessageAboveL takes a Uri[] and uploadMessage a single Uri. Each is set to null once
     * it has received its one result.
     */
    ValueCallback uploadMessageAboveL;
    ValueCallback uploadMessage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With no pending callback, the picked file is dropped.
            if (uploadMessage == null && uploadMessageAboveL == null)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            // The array callback takes priority when both are set.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private class NetWebViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The request form below takes over from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return false;
            }


            if (url.startsWith("http") || url.startsWith("https")) {
                return false;
            } else {
                toDoHttp_https(url);
                return true;
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs on every finished page, so a refreshed tribune cookie is stored each time.
            saveCookies(url);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below API 21 this is the only path that calls hideErrorPage, because the
                // request-based error callback below returns early there.
                hideErrorPage(view);
                pageIsFinished = true;
            }

        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }

            String url = request.getUrl().toString();

            // An http(s) URL with no dot at all is sent to an external app. If none can take it,
            // returning false lets the WebView try to load it.
            if ((url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https"))
                    && (!url.contains("."))
                    ) {
                try { //避免  某些 url  不包含.  且 以 http/https 开 头
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            // The remaining http(s) URLs load inside the WebView.
            if ((url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https"))) {
                return false;
            }
            // Otherwise allow the OS to handle things like tel, mailto, etc.
            toDoHttp_https(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the request, so such a page fails to load and
            // reaches the error callbacks.
            handler.cancel();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures swap in the error page; a failing image or script leaves
            // the page alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !request.isForMainFrame()) {
                return;
            }
            showErrorPage(view);
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback shows the error page for every error it receives.
            showErrorPage(view);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Inflates the error view once, then inserts it at the WebView's own index with the WebView's
     * layout params and hides the WebView. The indexOfChild check keeps repeated errors from
     * adding it twice. The WebView must already have a parent.
     */
    protected void showErrorPage(WebView webView) {
        if (!customizeErrorPage) {
            return;
        }
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (mErrorView == null) {
            mErrorView = View.inflate(this, ResourceHelper.getIdentifier(this, "R.layout.ml_load_layout_error"), null);
            // The click listener is bound to this WebView when the view is first inflated.
            mErrorView.setOnClickListener(new ErrorPageClickListener(this, webView));
        }
        int index = parent.indexOfChild(webView);
        if (parent.indexOfChild(mErrorView) == -1) {
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            webView.setVisibility(View.GONE);
            parent.addView(mErrorView, index, layoutParams);
        }
        loadError = true;
    }

    protected void hideErrorPage(WebView webView) {
        // Carries on only when the error view exists and loadError is false.
        if (!customizeErrorPage || mErrorView == null || loadError) {
            return;
        }
        ViewGroup parent = (ViewGroup) mErrorView.getParent();
        if (parent != null) {
            if (parent.indexOfChild(mErrorView) != -1) {
                //将mErrorView移除parent
                parent.removeView(mErrorView);
            }
        }
        loadError = false;
        mErrorView = null;

        // HideErrorPageRunnable is posted on the WebView's message queue to run 500 ms later.
        webView.postDelayed(new HideErrorPageRunnable(this, webView), 500);
    }

    /**
     * Reads the saved tribune string, or an empty string if none is saved, and sets it as the
     * cookie for the URL, accepting third-party cookies on API 21+. It then flushes on API 21+ or
     * syncs through CookieSyncManager below, so the cookie reaches the store before the page
     * loads. Exceptions are swallowed so the forum page still loads.
     */
    final void syncCookie(String url) {
        try {
            String cookie = preferences.getString("tribune", "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, cookie);
            Log.d(TAG, "syncCookie tribune:" + cookie);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.createInstance(this);
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Splits the cookie header on ";" and stores each piece that contains "tribune". If several
     * match, the last one written is kept. Pieces are not trimmed, so "a=1; tribune=x" stores "
     * tribune=x". commit writes synchronously.
     */
    public void saveCookies(String url) {
        if (cookieManager == null) {
            cookieManager = CookieManager.getInstance();
        }
        String cookieStr = cookieManager.getCookie(url);

        if (cookieStr != null && cookieStr.length() > 0) {
            String[] cookies = cookieStr.split(";");
            for (String cookie : cookies) {
                if (cookie.contains("tribune")) {
                    preferences.edit().putString("tribune", cookie).commit();
                    Log.d(TAG, "tribune11:".concat(cookie));
                }
            }
        }
    }


    /**
     * Opens the URL with ACTION_VIEW. If that throws, for example when no app handles the scheme,
     * the page's webViewErr function is called with the URL as a JavaScript string literal.
     */
    final void toDoHttp_https(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            webView.loadUrl("javascript:webViewErr(" + toJsStringLiteral(url) + ")");
        }
    }


    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }


    /**
     * Opens the gallery picker. The picked image returns through onActivityResult under
     * FILE_CHOOSER_RESULT_CODE.
     */
    final void openImageChooserActivity() {
        Log.d(TAG, "openImageChooserActivity");
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Sets the flags on the window attributes on API 21+ and does nothing on older versions.
     */
    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Registers for download-complete broadcasts, which DownloadCompleteReceiver handles.
     */
    private void registerReciver() {
        mDownloadCompleteReceiver = new DownloadCompleteReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mDownloadCompleteReceiver, filter);
    }

    /**
     * Queues the file with the system DownloadManager into the public Downloads folder, named by
     * URLUtil.guessFileName from the URL, Content-Disposition and MIME type. The returned download
     * id is only logged.
     */
    private void downloadBySystem(final String url, final String contentDisposition, final String mimetype) {
        // 指定下载地址
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner();
        // 设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Metered networks are refused, so the download waits for an unmetered connection.
        request.setAllowedOverMetered(false);
        // 设置是否在系统下载界面中显示
        request.setVisibleInDownloadsUi(false);
        // 允许漫游时下载
        request.setAllowedOverRoaming(true);


        final String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        Log.d(TAG, "fileName:{}".concat(fileName));
        // 设置下载到手机中的位置
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // 获取DownloadManager
        final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // 加入下载队列，把一个下载请求放入下载队列，然后DownloadManager会自动处理并完成它，并返回这个下载的ID，我们可以通过这个ID来获取关于这个下载的信息
        final long downloadId = downloadManager.enqueue(request);
        Log.d(TAG, "downloadId:{}".concat(String.valueOf(downloadId)));

    }

    /**
     * Looks up the platform "status_bar_height" dimen. It returns 0 when the activity is null or
     * the resource is not found.
     */
    private int getStatusBarHeight(Activity activity) {
        if (activity != null) {
            int result = 0;
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                result = activity.getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        }
        return 0;
    }


}
