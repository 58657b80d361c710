/*
 * Loads the page given in the "targetUrl" argument, or the home URL if none is given, into a
 * WebView through the host activity's WebViewHelper, together with the stored session.
 */
package com.dorriro.myqueue.ui.home;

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

public class HomeFragment extends Fragment {
    private String targetUrl;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.webview_fragment, container, false);
        final WebView webView = root.findViewById(R.id.view_webview);

        if (this.getArguments() != null) {
            // A missing key leaves targetUrl null, and the fallback below then supplies the
            // default page.
            targetUrl = this.getArguments().getString("targetUrl");
        }

        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // session 情報の取得
            String  session       = mainActivity.getMySharedPreferences().getString(Constants.SESSION, null);

            // 各画面表示
            WebViewHelper webViewHelper = mainActivity.getWebViewHelper();
            // Applied only when the host is MainActivity. For example, with no arguments the page
            // shown is Constants.URL_HOME.
            if (targetUrl == null) targetUrl = Constants.URL_HOME;
            webViewHelper.execWebView(webView, targetUrl, session);
        }

        return root;
    }
}
