/*
 * Shows a web page in an in-app browser, with a title bar and back, forward and close buttons; the
 * page URL comes from the launching Intent's "url" extra. onCreate wires the three buttons to
 * onClick, installs a WebViewClient that inspects each navigation, and only then loads the URL.
 * Some navigations end the screen. A Google Maps auth-success URL returns RESULT_OK to the caller,
 * a maps link with coordinates is handed to another app, and any URL under Constants.HOST simply
 * closes it. After each page finishes, the back and forward icons are tinted to show whether the
 * WebView history allows that move.
 */
package com.dorriro.myqueue;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.dorriro.myqueue.utils.Constants;

public class YoyakuActivity  extends AppCompatActivity implements View.OnClickListener {
    protected WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yoyaku);
        // Find
        final TextView tvTitle      = this.findViewById(R.id.tv_title);
        // The field is assigned here, before any click can arrive, because onClick uses it to go
        // back and forward.
        webView                     = this.findViewById(R.id.view_webview);
        final ImageView btnBack     = this.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        final ImageView btnForward  = this.findViewById(R.id.btn_forward);
        btnForward.setOnClickListener(this);
        final ImageView btnClose    = this.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        // Intent
        Intent intent = this.getIntent();
        // The field keeps the starting URL; the client callbacks below each take a parameter of
        // the same name, which hides this field inside them.
        url = intent.getStringExtra("url");

        // WebView
        webView.setWebViewClient(new WebViewClient(){

            // String-based overload used by older WebView versions; it only checks the site
            // prefix, not the auth or map rules below.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Reaching the main site closes this screen, but the load itself is not
                // cancelled because the super result is returned.
                if (url.startsWith(Constants.HOST)){
                    finish();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returns the default result, so no request is answered locally and every resource
                // loads normally.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Both tests must pass before the caller gets RESULT_OK with an empty data Intent.
                // None of the three checks returns early, so a URL is tested against each of them
                // in turn.
                if (url.startsWith("https://www.google.com/maps/api") && url.contains("ApplicationService.AuthSuccess")) {
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    finish();
                }

                // Mapアプリを起動
                if (url.startsWith("https://www.google.com/maps?ll=") || url.startsWith("https://maps.google.com/maps?ll=")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    finish();
                }

                if (url.startsWith(Constants.HOST)){
                    finish();
                }

                // The default result is returned even after finish(), so the WebView itself still
                // loads the URL.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every completed load, including history moves made by the buttons, so
                // the title and icons follow the page that is shown.
                tvTitle.setText(view.getTitle());
                if (view.canGoBack()) {
                    setTintColor(btnBack, R.color.colorPrimary);
                }
                else {
                    setTintColor(btnBack, R.color.browser_actions_bg_grey);
                }

                if (view.canGoForward()) {
                    setTintColor(btnForward, R.color.colorPrimary);
                }
                else {
                    setTintColor(btnForward, R.color.browser_actions_bg_grey);
                }
            }
        });
        // Scripts and DOM storage are enabled before loadUrl, so the first page loads with them
        // already on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view ID; any view other than the three buttons falls through to
        // default and is ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                webView.goBack();
                break;
            case R.id.btn_forward:
                webView.goForward();
                break;
            case R.id.btn_close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * SRC_IN draws the resource colour only where the icon has pixels, so the icon keeps its shape
     * and takes on the new colour.
     */
    private void setTintColor(final ImageView button, final int colorId) {
        button.setColorFilter(ContextCompat.getColor(this, colorId), PorterDuff.Mode.SRC_IN);
    }
}
