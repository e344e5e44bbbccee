/*
 * Tests that the stream's ICY title reaches the station, the playback notification and the screen,
 * that pushed messages post only when they carry a notification payload, and that the worker
 * reposts only while playing. Each builds on Host's local stream and its looper pumping.
 */
package com.taltetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltetix.android.Activities.MainActivity;
import com.taltetix.android.Services.MediaPlaybackService;
import com.taltetix.android.Services.MyFirebaseMessagingService;
import com.taltetix.android.Services.NotificationWorker;
import com.taltetix.android.Utils.MyNotificaitons;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

public class MessagesTest extends Host {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private static long metadataRequests() {
        // The screen's metadata requests are told apart from the player's by their User-Agent
        // prefix.
        return userAgents.stream().filter(agent -> agent.startsWith("MainActivity/")).count();
    }

    @Test
    public void streamTitleNamesTheStationNotificationAndScreen() throws Exception {
        ServiceController<MediaPlaybackService> service = startService(streamUrl());
        // The server sends Morning Kirtan by default, so this waits for the first metadata block
        // to rename the station.
        waitFor(() -> "Morning Kirtan".equals(MediaPlaybackService.cur_station.getName()));
        assertEquals("Morning Kirtan", title(notifications.getNotification(MyNotificaitons.ONGOING_NOTIFICATION_ID)));
        // Opening the screen later still shows the title already announced.
        TextView screenTitle = launchMain().get().findViewById(R.id.tv_title);
        waitFor(() -> screenTitle.getText().toString().equals("Morning Kirtan"));

        // An empty title must not replace the known one; refreshMetaData is private and is reached
        // by reflection.
        streamTitle = "";
        ReflectionHelpers.callInstanceMethod(service.get(), "refreshMetaData");
        // Waits until two requests carrying the MainActivity/ agent have reached the server, the
        // second after the forced refresh.
        waitFor(() -> metadataRequests() == 2);
        // Gives the empty title time to arrive and be handled before checking that the name
        // stayed.
        Thread.sleep(300);
        waitFor(() -> "Morning Kirtan".equals(MediaPlaybackService.cur_station.getName()));
    }

    @Test
    public void pushNotificationOpensMainAndDataOnlyShowsNothing() {
        // A data-only message with no gcm.notification keys must post nothing.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender").putExtra("title", "data only")).create().startCommand(0, 1);
        assertTrue(notifications.getAllNotifications().isEmpty());

        // The gcm.notification extras are how a notification payload reaches the messaging service
        // inside the intent.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender").putExtra("gcm.notification.title", "News")
                .putExtra("gcm.notification.body", "Live at six")).create().startCommand(0, 2);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("News", title(notification));
        assertEquals("Live at six", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default_channel_id", notification.getChannelId());
        // Tapping the pushed notification must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void workerRepostsThePlaybackNotificationOnlyWhilePlaying() throws Exception {
        startService(streamUrl());
        startWorkManager();
        waitFor(() -> "Morning Kirtan".equals(MediaPlaybackService.cur_station.getName()));
        // Clears the service's own post so only the worker can make the notification reappear.
        app.getSystemService(NotificationManager.class).cancelAll();
        runWorker();
        assertEquals("Morning Kirtan", title(notifications.getNotification(MyNotificaitons.ONGOING_NOTIFICATION_ID)));

        MediaPlaybackService.mMediaSession.getController().getTransportControls().pause();
        // After pausing, the worker must post nothing, since isPlaying is false.
        waitFor(() -> !MediaPlaybackService.isPlaying());
        app.getSystemService(NotificationManager.class).cancelAll();
        runWorker();
        assertNull(notifications.getNotification(MyNotificaitons.ONGOING_NOTIFICATION_ID));
    }

    /**
     * Enqueues one run of the worker and waits until WorkManager reports it SUCCEEDED.
     */
    private void runWorker() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(NotificationWorker.class);
        WorkManager.getInstance(app).enqueue(request);
        waitFor(() -> {
            try {
                // The future's get() may block or throw; any failure fails the test.
                return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
