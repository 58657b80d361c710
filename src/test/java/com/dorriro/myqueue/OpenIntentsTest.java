/*
 * Launches MainActivity from the two outside ways in: the intent a notification tap carries, with
 * its screen and URL extras, and a VIEW deep link on a site URL that the manifest routes to
 * MainActivity. Each test checks which screen shows and which page the web view loaded.
 */
package com.dorriro.myqueue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dorriro.myqueue.utils.Constants;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OpenIntentsTest extends AppTestCase {
    private MainActivity openFromNotification(String screen, String url) {
        // Carries the same notification_url and notification_screen extras that PushTest finds in
        // a notification's saved intent, with the action set to OPEN_TAB_5.
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction("OPEN_TAB_5")
                .putExtra("notification_url", url).putExtra("notification_screen", screen));
    }

    @Test
    public void aNotificationOpensItsScreenAndPage() {
        MainActivity activity = openFromNotification("reservation", Constants.URL_BOOKING);
        // "reservation" leads to the reservation screen and "message" to the notifications screen.
        // Any other screen, such as "shop", stays on home and loads the given URL itself.
        assertEquals(R.id.navigation_reservation, shownFragment(activity).getArguments().getInt("FragmentId"));

        activity = openFromNotification("message", Constants.URL_NOTICE);
        assertEquals(R.id.navigation_notifications, shownFragment(activity).getArguments().getInt("FragmentId"));

        activity = openFromNotification("shop", Constants.HOST + "shop/12");
        assertEquals(R.id.navigation_home, activity.getCurrentFragment().getId());
        assertEquals(Constants.HOST + "shop/12", loadedUrl(activity));
    }

    @Test
    public void aNotificationUrlOutsideTheSiteIsIgnored() {
        // A URL on another host is not loaded, so home shows its default page.
        MainActivity activity = openFromNotification("shop", "https://elsewhere.example/shop/12");

        assertEquals(R.id.navigation_home, activity.getCurrentFragment().getId());
        assertEquals(Constants.URL_HOME, loadedUrl(activity));
    }

    @Test
    public void aDeepLinkOpensHomeAtTheSitesPageForItsPath() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.HOST + "shop/12"));
        // Asks the package manager which activity takes the link, so the manifest's intent filter
        // is part of the test. The launch then targets that activity explicitly.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(MainActivity.class.getName(), handlers.get(0).activityInfo.name);

        MainActivity activity = launch(link.setClassName(RuntimeEnvironment.getApplication(), handlers.get(0).activityInfo.name));

        assertEquals(R.id.navigation_home, activity.getCurrentFragment().getId());
        assertEquals(Constants.HOST + "shop/12", loadedUrl(activity));
    }
}
