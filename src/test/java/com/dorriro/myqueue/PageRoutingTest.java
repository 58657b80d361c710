/*
 * Calls the web view's WebViewClient directly with URLs and checks where each one goes. The site's
 * login URL opens the app's login screen, outside schemes and hosts start other apps, a web form
 * opens YoyakuActivity, and the profile-change URL is handled per tab. A true return from
 * shouldOverrideUrlLoading means the web view does not load the URL itself.
 */
package com.dorriro.myqueue;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorriro.myqueue.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageRoutingTest extends AppTestCase {
    @Test
    public void siteLoginLinkOpensLoginScreenRememberingHome() {
        MainActivity activity = launch();
        WebView webView = webView(activity);

        // The return is false, yet the login screen still opens, and its arguments keep the tab
        // and page to return to.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Constants.URL_LOGIN));

        assertEquals(R.id.action_login, activity.getCurrentFragment().getId());
        Bundle arguments = shownFragment(activity).getArguments();
        assertEquals(R.id.navigation_home, arguments.getInt("FragmentId"));
        assertEquals(Constants.URL_HOME, arguments.getString("Url"));
    }

    @Test
    public void outsideLinksStartTheirAppsAndAreNotLoaded() {
        MainActivity activity = launch();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Each pair is a link and the action of the intent it must start: mailto uses SENDTO, tel
        // uses DIAL and the web links use VIEW.
        String[][] links = {
                {"https://lineit.line.me/share/ui?url=x", Intent.ACTION_VIEW},
                {"mailto:shop@example.com", Intent.ACTION_SENDTO},
                {"tel:0312345678", Intent.ACTION_DIAL},
                {"https://www.google.com/maps?ll=35.6,139.7", Intent.ACTION_VIEW},
                {"http://www.facebook.com/sharer/sharer.php?u=x", Intent.ACTION_VIEW}};
        for (String[] link : links) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link[0]));

            // getNextStartedActivity takes started intents in order and removes each one, so every
            // pass reads the intent started by its own link.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(link[1], started.getAction());
            assertEquals(link[0], started.getDataString());
        }
        // None of the links reached the web view, which still shows the home page.
        assertEquals(Constants.URL_HOME, loadedUrl(activity));
    }

    @Test
    public void aWebFormOpensTheInAppBrowser() {
        MainActivity activity = launch();
        WebView webView = webView(activity);
        // A form on another host. The whole URL is passed on in the url extra.
        String form = "https://forms.reserve-portal.example/webform/webforms/7";

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, form));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoyakuActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(form, started.getStringExtra("url"));
    }

    @Test
    public void changeProfileIsHandledOnEachTab() throws Exception {
        MainActivity activity = launchLoggedIn();
        // Each pair is the tab clicked and the screen expected after the profile-change URL: home
        // and hot stay on their tab, and the others switch to the login screen.
        int[][] tabs = {{R.id.navigation_home, R.id.navigation_home}, {R.id.navigation_reservation, R.id.action_login},
                {R.id.navigation_notifications, R.id.action_login}, {R.id.navigation_hot, R.id.navigation_hot},
                {R.id.navigation_favorite, R.id.action_login}};
        for (int[] tab : tabs) {
            clickTab(activity, tab[0]);
            WebView webView = webView(activity);

            // The return value is not checked here, only where the app goes.
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Constants.URL_MEMBER_CHANGE);

            assertEquals(tab[1], activity.getCurrentFragment().getId());
            // Whatever screen shows, its FragmentId argument names the tab that was clicked.
            assertEquals(tab[0], shownFragment(activity).getArguments().getInt("FragmentId"));
        }
    }
}
