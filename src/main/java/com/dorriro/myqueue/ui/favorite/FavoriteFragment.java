/*
 * Shows the favourites page in a WebView when the user is logged in; otherwise it navigates to the
 * login screen and records which tab and URL were requested.
 */
package com.dorriro.myqueue.ui.favorite;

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

public class FavoriteFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.webview_fragment, container, false);
        final WebView webView = root.findViewById(R.id.view_webview);

        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Only a logged-in user gets the page loaded together with the stored session, which
            // may be null.
            if (mainActivity.isLogin()) {
                // session 情報の取得
                String session = mainActivity.getMySharedPreferences().getString(Constants.SESSION, null);

                // 各画面表示
                WebViewHelper webViewHelper = mainActivity.getWebViewHelper();
                webViewHelper.execWebView(webView, Constants.URL_FAVOURITE, session);
            }
            else {
                Bundle bundle = new Bundle();
                // The bundle passes the favourite tab ID and its URL along with the navigation
                // action to login.
                bundle.putInt("FragmentId", R.id.navigation_favorite);
                bundle.putString("Url", Constants.URL_FAVOURITE);
                mainActivity.switchFragment(R.id.action_navigation_favorite_to_action_login, bundle);
            }
        }

        // In the logged-out case the inflated layout is still returned, with nothing loaded into
        // its WebView.
        return root;
    }
}
