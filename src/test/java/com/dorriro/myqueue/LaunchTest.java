/*
 * Starts the app from its launch intent and checks the first screen: the home tab with its page
 * loaded, the web view's mixed-content setting, the tab and toolbar menus, and the permissions
 * requested at start.
 */
package com.dorriro.myqueue;

import android.Manifest;
import android.view.Menu;
import android.webkit.WebSettings;

import androidx.appcompat.widget.Toolbar;

import com.dorriro.myqueue.utils.Constants;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestCase {
    @Test
    public void launcherOpensHomeTabWithToolbarAndTabs() {
        MainActivity activity = launch();

        assertEquals(R.id.navigation_home, activity.getCurrentFragment().getId());
        assertEquals(Constants.URL_HOME, loadedUrl(activity));
        // MIXED_CONTENT_NEVER_ALLOW stops an HTTPS page from loading plain-HTTP resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(activity).getSettings().getMixedContentMode());
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(5, tabs.size());
        Menu toolbar = ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
        assertNotNull(toolbar.findItem(R.id.action_search));
        assertNotNull(toolbar.findItem(R.id.action_login));
        // Lists compare in order, so the last permission request must hold exactly these three
        // permissions in this order.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }
}
