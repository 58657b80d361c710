/*
 * Checks that MainActivity forgets its login in two ways: when its WebView client is asked to load
 * Constants.URL_LOGOUT, and when a page's evaluated script reports a status of false.
 * assertLoggedOut gathers the three signs of a logged-out activity: isLogin is false, no SESSION
 * is kept in its preferences, and the toolbar's login item shows the profile icon. The second test
 * puts the saved session back before each page, so every page starts logged in.
 */
package com.dorriro.myqueue;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.dorriro.myqueue.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestCase {
    private static void assertLoggedOut(MainActivity activity) {
        assertFalse(activity.isLogin());
        assertFalse(activity.getMySharedPreferences().contains(Constants.SESSION));
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // Robolectric records the drawable resource an icon was created from, so this compares
        // resource ids rather than bitmaps.
        assertEquals(R.drawable.icon_profile,
                shadowOf(toolbar.getMenu().findItem(R.id.action_login).getIcon()).getCreatedFromResId());
    }

    @Test
    public void theSitesLogoutAddressClearsTheSession() throws Exception {
        MainActivity activity = launchLoggedIn();
        WebView webView = webView(activity);

        // The client is called directly, as the WebView would call it when a link is followed, and
        // through the String overload; the logout handling must be in that overload for this test
        // to pass.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Constants.URL_LOGOUT);

        assertLoggedOut(activity);
        assertEquals(R.id.navigation_home, activity.getCurrentFragment().getId());
    }

    @Test
    public void pagesReportingALostSessionClearIt() throws Exception {
        MainActivity activity = launchLoggedIn();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The session and its expiry are saved so the loop can restore them, since each page's
        // false status removes the session.
        String session = activity.getMySharedPreferences().getString(Constants.SESSION, null);
        long expires = activity.getMySharedPreferences().getLong(Constants.EXPIRES, 0);
        for (String page : new String[]{Constants.URL_FAVOURITE, Constants.URL_BOOKING, Constants.URL_NOTICE}) {
            // Without this restore, every page after the first would start with no session, and
            // its true-status check would fail.
            activity.getMySharedPreferences().edit().putString(Constants.SESSION, session)
                    .putLong(Constants.EXPIRES, expires).apply();
            client.onPageFinished(webView, page);
            // Script results arrive JSON-encoded, so the value is a quoted string whose content is
            // {"status":true}.
            shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"status\\\":true}\"");
            assertTrue(activity.isLogin());

            client.onPageFinished(webView, page);
            shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"status\\\":false}\"");
            // The page is passed as the message so a failure names the page that kept the session.
            assertFalse(page, activity.getMySharedPreferences().contains(Constants.SESSION));
        }
        assertLoggedOut(activity);
    }
}
