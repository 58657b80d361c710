package com.dorriro.myqueue.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorriro.myqueue.MainActivity;

/**
 *
 * 網路 WebView 套用 - 參數與方法
 *
 */

public class WebViewHelper {
    private Context mContext;

    public WebViewHelper(Context context) {
        // Must be a MainActivity; execWebView casts it.
        this.mContext = context;
    }

    /**
     * 網路 WebView 設定
     * @param webView 網路呈現的容器
     * @param url 連結位置
     * @param cookie Cookie 內容
     * */
    public void execWebView(WebView webView, String url, String cookie) {
        WebSettings webSettings = webView.getSettings();
        /** Set var <-- */
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Geolocation data is kept under the app files directory.
        webSettings.setGeolocationDatabasePath(mContext.getApplicationContext().getFilesDir().getPath());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // 0 is MIXED_CONTENT_ALWAYS_ALLOW, so https pages may load http content.
        webSettings.setMixedContentMode(0);
        webSettings.setSaveFormData(false);

        /** Set User Agent 確認是否由 App 發起 */
        webSettings.setUserAgentString("MQ_ANDROID " + webSettings.getUserAgentString());

        /** Set WebView Client <-- */
        webView.setWebChromeClient(((MainActivity) mContext).getWebChromeClient());
        // Both clients come from the activity, so page events are handled there.
        webView.setWebViewClient(((MainActivity) mContext).getWebViewClient());

        /** Set Cookie */
        CookieManager manager = CookieManager.getInstance();
        // Remove All Cookie
        manager.removeAllCookies(new ValueCallback<Boolean>() {
            // Removal runs asynchronously; the callback ignores its result, so it may finish after
            // the setCookie below.
            @Override public void onReceiveValue(Boolean value) { } });
        // Set Cookie Manger
        manager.setAcceptCookie(true);
        manager.setAcceptThirdPartyCookies(webView, true);
        // Sets one cookie for this url only; the full cookie string is passed as given.
        manager.setCookie(url, cookie);

        // Loading happens last, after settings and cookie are in place.
        webView.loadUrl(url);
    }
}
