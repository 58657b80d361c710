/*
 * Feeds messages to MyFirebaseMessagingService as Firebase would and checks the results. A data
 * message posts a notification whose tap opens MainActivity with the message's screen and URL, and
 * it lights the bell on the notifications tab. A reservation also badges the toolbar. A
 * notification payload gives a plain notification, data with a missing key or an empty title gives
 * none, and a new token is stored in the app's preferences.
 */
package com.dorriro.myqueue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.dorriro.myqueue.service.MyFirebaseMessagingService;
import com.dorriro.myqueue.utils.Constants;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import q.rorbin.badgeview.QBadgeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestCase {
    /** Firebase's part: hands the message to the manifest's messaging service. */
    private static void receive(Bundle message) {
        // Each message gets a fresh service. Idling the main looper afterwards runs whatever the
        // message posted there, so the activity's views have changed before the checks.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The data keys the service reads are title, body, screen and url; the body is always the same
     * text.
     */
    private static Bundle data(String title, String screen, String url) {
        Bundle message = new Bundle();
        message.putString("title", title);
        message.putString("body", "Your turn is near");
        message.putString("screen", screen);
        message.putString("url", url);
        return message;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static View badge(MainActivity activity) {
        // The badge is found as the second child of the toolbar's parent, so this helper depends
        // on that layout order.
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.my_toolbar).getParent();
        return frame.getChildAt(1);
    }

    @Test
    public void reservationPushNotifiesTurnsTheBellOnAndBadgesTheToolbar() {
        MainActivity activity = launch();

        receive(data("Reservation", "reservation", Constants.URL_BOOKING));

        // Reads the first notification that was posted.
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Reservation", shadowOf(notification).getContentTitle());
        // The tap's PendingIntent keeps the message's url and screen as the same extras that
        // OpenIntentsTest launches with.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Constants.URL_BOOKING, tap.getStringExtra("notification_url"));
        assertEquals("reservation", tap.getStringExtra("notification_screen"));
        BottomNavigationView tabs = activity.findViewById(R.id.nav_view);
        assertEquals(R.drawable.icon_bell_message,
                shadowOf(tabs.getMenu().findItem(R.id.navigation_notifications).getIcon()).getCreatedFromResId());
        // The reservation screen adds a QBadgeView beside the toolbar and shows it.
        assertTrue(badge(activity) instanceof QBadgeView);
        assertEquals(View.VISIBLE, badge(activity).getVisibility());

        // Opening the login screen from the toolbar hides the badge.
        clickToolbar(activity, R.id.action_login);
        assertEquals(View.GONE, badge(activity).getVisibility());
    }

    @Test
    public void messagePushTurnsTheBellOnWithoutBadge() {
        MainActivity activity = launch();

        receive(data("Message", "message", Constants.URL_NOTICE));

        BottomNavigationView tabs = activity.findViewById(R.id.nav_view);
        assertEquals(R.drawable.icon_bell_message,
                shadowOf(tabs.getMenu().findItem(R.id.navigation_notifications).getIcon()).getCreatedFromResId());
        assertSame(activity.findViewById(R.id.nav_view).getParent(), activity.findViewById(R.id.my_toolbar).getParent());
    }

    @Test
    public void notificationPayloadGivesAPlainNotification() {
        Bundle message = new Bundle();
        // Setting gcm.n.e to 1 marks the bundle as a notification message, and gcm.n.title and
        // gcm.n.body give its title and text.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "News");
        message.putString("gcm.n.body", "Open today");

        receive(message);

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("News", shadowOf(notification).getContentTitle());
        // The payload names no screen, so the tap carries notification_screen as an empty string
        // rather than leaving it out.
        assertEquals("", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notification_screen"));
    }

    @Test
    public void dataWithoutAKeyOrWithAnEmptyTitleGivesNothing() {
        // The url key is removed so that it is absent, not just null. Both this message and the
        // one with an empty title must give no notification.
        Bundle missingUrl = data("Reservation", "reservation", null);
        missingUrl.remove("url");
        receive(missingUrl);
        receive(data("", "message", Constants.URL_NOTICE));

        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void aNewTokenIsStoredForTheLogin() {
        // The token is written to the app's com.dorriro.myqueue preferences under
        // Constants.DEVICE_TOKEN.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-2");

        assertEquals("token-2", RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.dorriro.myqueue", 0).getString(Constants.DEVICE_TOKEN, null));
    }
}
