/*
 * Follows the login screen's two links. The sign-up link opens the register screen loading
 * URL_REGISTER. When the login page then finishes loading and its HTML carries status true and
 * member_id M100, the activity logs in and goes home. The forgotten-password link opens the web
 * view screen loading URL_FORGET.
 */
package com.dorriro.myqueue;

import android.webkit.WebView;

import com.dorriro.myqueue.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AppTestCase {
    @Test
    public void afterSignUpTheLoginPagesMemberIdLogsInAndReturnsHome() throws Exception {
        MainActivity activity = launch();
        clickToolbar(activity, R.id.action_login);
        activity.findViewById(R.id.tv_sign_up).performClick();
        shownFragment(activity);
        assertEquals(R.id.action_register, activity.getCurrentFragment().getId());
        assertEquals(Constants.URL_REGISTER, loadedUrl(activity));

        // The site, once signed up, shows its login page; the WebView hands its HTML over as a JSON string.
        WebView webView = webView(activity);
        // The finish is reported for URL_LOGIN, not the register page that was loaded, standing
        // for the site moving on to its login page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, Constants.URL_LOGIN);
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(
                "\"\\u003Chead>\\u003C/head>\\u003Cbody>{\\\"status\\\":true,\\\"member_id\\\":\\\"M100\\\"}\\u003C/body>\"");

        waitFor(() -> activity.getCurrentFragment().getId() == R.id.navigation_home);
        assertTrue(activity.isLogin());
    }

    @Test
    public void forgottenPasswordLinkOpensItsPage() {
        MainActivity activity = launch();
        clickToolbar(activity, R.id.action_login);

        activity.findViewById(R.id.tv_forget_pw).performClick();

        shownFragment(activity);
        assertEquals(R.id.action_webview, activity.getCurrentFragment().getId());
        assertEquals(Constants.URL_FORGET, loadedUrl(activity));
    }
}
