/*
 * Shows the notice page in an embedded WebView when the user is logged in, passing the stored
 * session to the activity's WebView helper. Otherwise it redirects to the login screen, handing
 * over this tab's navigation id and the notice URL so login can lead back here. The inflated root
 * is returned in both cases.
 */
package com.dorriro.myqueue.ui.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.dorriro.myqueue.MainActivity;
import com.dorriro.myqueue.R;
import com.dorriro.myqueue.utils.Constants;

public class NotificationsFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.webview_fragment, container, false);
        final WebView webView = root.findViewById(R.id.view_webview);
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity != null) {
            if (mainActivity.isLogin()) {
                // getString with a null default yields null when no session was saved, and that
                // null is passed on unchanged.
                String session = mainActivity.getMySharedPreferences().getString(Constants.SESSION, null);
                mainActivity.getWebViewHelper().execWebView(webView, Constants.URL_NOTICE, session);
            } else {
                Bundle bundle = new Bundle();
                // FragmentId and Url are the keys LoginFragment reads from its arguments to know
                // where to return after login.
                bundle.putInt("FragmentId", R.id.navigation_notifications);
                bundle.putString("Url", Constants.URL_NOTICE);
                mainActivity.switchFragment(R.id.action_navigation_notifications_to_action_login, bundle);
            }
        }

        return root;
    }
}
