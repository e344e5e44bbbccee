/*
 * Receives Firebase Cloud Messaging messages and turns those that carry a notification payload
 * into a local notification with the same title and body. Tapping the notification opens
 * MainActivity. Messages with only a data payload produce no notification in onMessageReceived.
 * Each notification gets a random ID, so notifications usually stay side by side instead of
 * replacing one another.
 */
package com.taltetix.android.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltetix.android.Activities.MainActivity;
import com.taltetix.android.R;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "MessagingService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        remoteMessage.getData().size();
        // Only messages with a notification payload are shown; data-only messages stop after the
        // log line.
        if (remoteMessage.getNotification() != null) {
            handleNowNotification(remoteMessage.getNotification());
        }
    }

    private void handleNow(RemoteMessage remoteMessage) {
        Log.d(TAG, "handleNow");
        Map<String, String> alldata = remoteMessage.getData();
        String title = alldata.get("title");
        String message = alldata.get("body");
        sendNotification(title, message);
        for (String key : alldata.keySet()) {
        }

    }

    private void handleNowNotification(RemoteMessage.Notification notification) {
        // Title and body may be null when the sender omits them, and are passed through unchanged.
        String title = notification.getTitle();
        String message = notification.getBody();
        sendNotification(title, message);

    }


    //This is the notification of firebase, not the local notification
    private void sendNotification(String title, String message) {
        Log.d(TAG, "title=" + title + " ,message=" + message);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and removes activities above it,
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // All notifications share request code 0, and so one PendingIntent. It is not one-shot,
        // so a tap on each of them opens the app.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                0);

        // On Android 8 and later the notification is shown only if a channel with this ID exists.
        String channelId = "default_channel_id";


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notif)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // nextInt(10000) gives 0 to 9999, so the ID falls in 9999 to 19998; two notifications
            // that draw the same ID replace each other.
            notificationManager.notify(new Random().nextInt(10000) + 9999 /* ID of notification */, notificationBuilder.build());
        }
    }
}
