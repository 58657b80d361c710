/*
 * Loads a page in an embedded WebView, taking its address from the targetUrl argument and falling
 * back to the home URL when none is given; LoginFragment's sign-up link supplies the register URL
 * this way. The stored session, or null when none is saved, goes to the activity's WebView helper
 * together with the URL. Nothing is loaded if the fragment has no activity.
 */
package com.dorriro.myqueue.ui.person;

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

public class RegisterFragment extends Fragment {


    private String targetUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.webview_fragment, container, false);
        final WebView webView = root.findViewById(R.id.view_webview);
        MainActivity mainActivity = (MainActivity) getActivity();

        if (getArguments() != null) {
            targetUrl = getArguments().getString("targetUrl");
        }

        if (mainActivity != null) {
            String session = mainActivity.getMySharedPreferences().getString(Constants.SESSION, null);
            WebViewHelper webViewHelper = mainActivity.getWebViewHelper();
            if (targetUrl == null) {
                targetUrl = Constants.URL_HOME;
            }

            webViewHelper.execWebView(webView, targetUrl, session);
        }

        return root;
    }
}
