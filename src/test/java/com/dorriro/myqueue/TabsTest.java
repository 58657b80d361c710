/*
 * Checks the three member tabs both logged out and logged in. TABS and PAGES are parallel arrays,
 * so TABS[2], navigation_favorite, pairs with PAGES[2], URL_FAVOURITE. Logged out, each tab shows
 * the login screen, whose arguments carry the tab ("FragmentId") and its page ("Url"); logging in
 * then returns to the last tab asked for. Logged in, each tab shows itself, loads its page and
 * finds the session in the CookieManager for that page.
 */
package com.dorriro.myqueue;

import android.os.Bundle;
import android.webkit.CookieManager;

import com.dorriro.myqueue.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTestCase {
    private static final int[] TABS = {R.id.navigation_reservation, R.id.navigation_notifications, R.id.navigation_favorite};
    private static final String[] PAGES = {Constants.URL_BOOKING, Constants.URL_NOTICE, Constants.URL_FAVOURITE};

    @Test
    public void loggedOutTabsOpenTheLoginScreenWhichReturnsToThem() throws Exception {
        MainActivity activity = launch();
        for (int i = 0; i < TABS.length; i++) {
            clickTab(activity, TABS[i]);

            assertEquals(R.id.action_login, activity.getCurrentFragment().getId());
            Bundle arguments = shownFragment(activity).getArguments();
            assertEquals(TABS[i], arguments.getInt("FragmentId"));
            assertEquals(PAGES[i], arguments.getString("Url"));
        }

        logIn(activity, EMAIL, PASSWORD);
        // navigation_favorite is the last tab clicked, so logging in returns to the most recent
        // request, not the first.
        waitFor(() -> activity.getCurrentFragment().getId() == R.id.navigation_favorite);
        assertEquals(Constants.URL_FAVOURITE, loadedUrl(activity));
    }

    @Test
    public void loggedInTabsLoadTheirPagesWithTheSession() throws Exception {
        MainActivity activity = launchLoggedIn();
        String session = activity.getMySharedPreferences().getString(Constants.SESSION, null);
        for (int i = 0; i < TABS.length; i++) {
            clickTab(activity, TABS[i]);

            assertEquals(TABS[i], activity.getCurrentFragment().getId());
            assertEquals(PAGES[i], loadedUrl(activity));
            // getCookie gives every cookie for the page joined in one string, so equality means
            // the session is the only cookie there, set in the same form as it is stored.
            assertEquals(session, CookieManager.getInstance().getCookie(PAGES[i]));
        }
    }
}
