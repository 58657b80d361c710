/*
 * Checks the toolbar's login item, logo and search item against the screen shown. Logged in, the
 * login item runs openNaviMenu() in the page and stays home. The logo, from any of the eight
 * screens, goes home and loads URL_HOME. Search runs openSearch() in the page, but from the login
 * screen it goes home and loads URL_SEARCH instead.
 */
package com.dorriro.myqueue;

import android.os.Bundle;

import com.dorriro.myqueue.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest extends AppTestCase {
    @Test
    public void loginItemWhenLoggedInOpensTheNaviMenu() throws Exception {
        MainActivity activity = launchLoggedIn();

        clickToolbar(activity, R.id.action_login);

        assertEquals("javascript:openNaviMenu()", loadedUrl(activity));
        assertEquals(R.id.navigation_home, activity.getCurrentFragment().getId());
    }

    @Test
    public void logoReturnsHomeFromEveryScreen() throws Exception {
        MainActivity activity = launchLoggedIn();
        int[] screens = {R.id.navigation_home, R.id.navigation_reservation, R.id.navigation_notifications,
                R.id.navigation_hot, R.id.navigation_favorite, R.id.action_login, R.id.action_register,
                R.id.action_webview};
        for (int screen : screens) {
            // Every screen gets the same bundle with a targetUrl, so screens that load a given
            // address have one to load before the logo is clicked.
            Bundle bundle = new Bundle();
            bundle.putString("targetUrl", Constants.URL_SEARCH);
            activity.switchFragment(screen, bundle);
            shownFragment(activity);
            assertEquals(screen, activity.getCurrentFragment().getId());

            clickLogo(activity);

            assertEquals(R.id.navigation_home, activity.getCurrentFragment().getId());
            // navigation_home is in the list too, so the logo reloads URL_HOME even when home is
            // already shown.
            assertEquals(Constants.URL_HOME, loadedUrl(activity));
        }
    }

    @Test
    public void searchCallsOpenSearchOrFromLoginOpensTheSearchForm() {
        MainActivity activity = launch();
        clickToolbar(activity, R.id.action_search);
        assertEquals("javascript:openSearch()", loadedUrl(activity));

        // Opening the login screen first makes the next search click come from there, the case
        // that loads the search page instead of calling openSearch().
        clickToolbar(activity, R.id.action_login);
        clickToolbar(activity, R.id.action_search);

        assertEquals(R.id.navigation_home, activity.getCurrentFragment().getId());
        assertEquals(Constants.URL_SEARCH, loadedUrl(activity));
    }
}
