/*
 * Shows the URL passed in the "targetUrl" argument in a WebView, handing the page and the stored
 * session to the host activity's WebViewHelper.
 */
package com.dorriro.myqueue.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.dorriro.myqueue.MainActivity;
import com.dorriro.myqueue.R;
import com.dorriro.myqueue.utils.Constants;
import com.dorriro.myqueue.utils.WebViewHelper;

public class WebViewFragment extends Fragment {
  private String targetUrl;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View root = inflater.inflate(R.layout.webview_fragment, container, false);
    final WebView webView = root.findViewById(R.id.view_webview);

    if (this.getArguments() != null) {
        // With no arguments, or no "targetUrl" key, targetUrl stays null and is passed on as null;
        // this screen has no default page.
        targetUrl = this.getArguments().getString("targetUrl");
    }

    // The host must be MainActivity, or the cast throws. If the fragment is not attached, nothing
    // is loaded and the empty view is still returned.
    final MainActivity mainActivity = (MainActivity) getActivity();
    if (mainActivity != null) {
      // session 情報の取得
      String  session       = mainActivity.getMySharedPreferences().getString(Constants.SESSION, null);

      // 各画面表示
      WebViewHelper webViewHelper = mainActivity.getWebViewHelper();
      webViewHelper.execWebView(webView, targetUrl, session);
    }

    return root;
  }

}
