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
    public void execWebView(final WebView webView, final String url, final String cookie) {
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
        // https pages may not load http content.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setSaveFormData(false);

        /** Set User Agent 確認是否由 App 發起 */
        webSettings.setUserAgentString("MQ_ANDROID " + webSettings.getUserAgentString());

        /** Set WebView Client <-- */
        webView.setWebChromeClient(((MainActivity) mContext).getWebChromeClient());
        // Both clients come from the activity, so page events are handled there.
        webView.setWebViewClient(((MainActivity) mContext).getWebViewClient());

        /** Set Cookie */
        final CookieManager manager = CookieManager.getInstance();
        // Remove All Cookie
        manager.removeAllCookies(new ValueCallback<Boolean>() {
            // Removal runs asynchronously, so the cookie is set and the page loaded once it is done.
            @Override public void onReceiveValue(Boolean value) {
                // Sets each cookie of the stored "a=1; b=2" string for this url only.
                if (cookie != null) {
                    for (String each : cookie.split("; ")) {
                        manager.setCookie(url, each);
                    }
                }
                webView.loadUrl(url);
            } });
        // Set Cookie Manger
        manager.setAcceptCookie(true);
        manager.setAcceptThirdPartyCookies(webView, true);
    }
}
