package com.dorriro.myqueue;

import android.os.Bundle;
import android.webkit.WebView;

import com.dorriro.myqueue.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageRoutingTest extends AppTestCase {
    @Test
    public void siteLoginLinkOpensLoginScreenRememberingHome() {
        MainActivity activity = launch();
        WebView webView = webView(activity);

        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Constants.URL_LOGIN));

        assertEquals(R.id.action_login, activity.getCurrentFragment().getId());
        Bundle arguments = shownFragment(activity).getArguments();
        assertEquals(R.id.navigation_home, arguments.getInt("FragmentId"));
        assertEquals(Constants.URL_HOME, arguments.getString("Url"));
    }
}
