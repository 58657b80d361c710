/*
 * Receives Firebase Cloud Messaging pushes, shows them as system notifications that open
 * MainActivity, and stores each refreshed device token. A data payload must carry title, body,
 * screen and url. For the screens "message" and "reservation" an UPDATE_ACTION broadcast carrying
 * the screen name goes out before the notification is posted. A notification payload is handled
 * separately and posts a notification with an empty screen and url. Every notification uses ID 0
 * and PendingIntent request code 0, so a new one replaces the one before it along with its tap
 * action.
 */
package com.dorriro.myqueue.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorriro.myqueue.MainActivity;
import com.dorriro.myqueue.R;
import com.dorriro.myqueue.utils.Constants;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Milliseconds, used for each step of the vibration pattern. The first entry is a delay and
     * then off and on alternate: wait 1 s, vibrate 1 s, wait 1 s, vibrate 1 s, wait 1 s.
     */
    private static final int TIME_VIBRATE = 1000;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // An empty data map skips this branch entirely.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> params = remoteMessage.getData();
            try {
                // getString throws JSONException when a key is absent, and the catch only logs it.
                // A payload with title and body but no url therefore posts no notification and
                // sends no broadcast.
                JSONObject json = new JSONObject(params);
                String title = json.getString("title");
                String body = json.getString("body");
                String screen = json.getString("screen");
                String url = json.getString("url");
                // An empty title skips both the broadcast and the notification.
                if (null != title && title.length() > 0)
                {
                    // Only these two screen names trigger the broadcast; any other screen still
                    // gets a notification.
                    if (screen.equals("message") || screen.equals("reservation")) {
                        sendBroadCast(screen);
                    }
                    sendNotification(title, body, screen, url);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This check is separate from the data branch. A message with both payloads calls notify
        // twice, and the second notification replaces the first because both use ID 0.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody(), "", "");
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is saved in a private preferences file named after the package, under the key
        // Constants.DEVICE_TOKEN, and replaces any earlier token.
        SharedPreferences sharedPref = getSharedPreferences(
                getPackageName(), Context.MODE_PRIVATE);
        sharedPref.edit().putString(Constants.DEVICE_TOKEN, token).apply();
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String _title, String messageBody, String screen, String url) {
        // CLEAR_TOP clears any activities above an existing MainActivity so it comes to the front.
        // The action and the two extras carry the screen and URL from the push.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("OPEN_TAB_5");

        intent.putExtra("notification_url", url);
        intent.putExtra("notification_screen", screen);
        // FLAG_CANCEL_CURRENT cancels the earlier PendingIntent with request code 0 and makes a
        // new one, so a tap always delivers the latest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // The same ID names the builder's channel and the channel created below; the two must
        // match for the notification to be shown on that channel.
        String channelId = "YOUR_CHANNEL_ID";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon_push)
                        .setColor(Color.GREEN)
                        .setContentTitle(_title)
                        .setLargeIcon(BitmapFactory.decodeResource(getApplication().getResources(),
                                R.mipmap.ic_launcher))
                        .setContentText(messageBody)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(messageBody))
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setVibrate(new long[]{TIME_VIBRATE, TIME_VIBRATE, TIME_VIBRATE,
                                TIME_VIBRATE, TIME_VIBRATE})
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Created on every call; recreating a channel that already exists with the same ID keeps
        // its existing user settings.
        NotificationChannel channel = new NotificationChannel(channelId,
                "Media",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        notificationBuilder.setChannelId(channelId);

        Notification notification = notificationBuilder.build();
        // Auto-cancel is already set on the builder; setting the flag again has no further effect.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0 /* ID of notification */, notification);
    }

    /**
     * Sends an UPDATE_ACTION broadcast carrying the target screen.
     */
    protected void sendBroadCast(String _screen) {
        // The Intent names no component or package, so any receiver registered for the action
        // "UPDATE_ACTION" gets it with the "screen" extra.
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("screen", _screen);
        broadcastIntent.setAction("UPDATE_ACTION");
        getBaseContext().sendBroadcast(broadcastIntent);
    }
}
