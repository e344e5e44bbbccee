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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RelayingSessionManager.class)
public class MessagesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @Before
    public void setUp() {
        Host.reset();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private static long metadataRequests() {
        return Host.userAgents.stream().filter(agent -> agent.startsWith("MainActivity/")).count();
    }

    @Test
    public void streamTitleNamesTheStationNotificationAndScreen() throws Exception {
        ServiceController<MediaPlaybackService> service = Host.startService(Host.streamUrl());
        Host.waitFor(() -> "Morning Kirtan".equals(MediaPlaybackService.cur_station.getName()));
        assertEquals("Morning Kirtan", title(notifications.getNotification(MyNotificaitons.ONGOING_NOTIFICATION_ID)));
        Host.startWorkManager();
        TextView screenTitle = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tv_title);
        Host.waitFor(() -> screenTitle.getText().toString().equals("Morning Kirtan"));

        Host.streamTitle = "";
        ReflectionHelpers.callInstanceMethod(service.get(), "refreshMetaData");
        Host.waitFor(() -> metadataRequests() == 2);
        Thread.sleep(300);
        Host.waitFor(() -> "Morning Kirtan".equals(MediaPlaybackService.cur_station.getName()));
    }

    @Test
    public void pushNotificationOpensMainAndDataOnlyShowsNothing() {
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender").putExtra("title", "data only")).create().startCommand(0, 1);
        assertTrue(notifications.getAllNotifications().isEmpty());

        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender").putExtra("gcm.notification.title", "News")
                .putExtra("gcm.notification.body", "Live at six")).create().startCommand(0, 2);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("News", title(notification));
        assertEquals("Live at six", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default_channel_id", notification.getChannelId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void workerRepostsThePlaybackNotificationOnlyWhilePlaying() throws Exception {
        Host.startService(Host.streamUrl());
        Host.startWorkManager();
        Host.waitFor(() -> "Morning Kirtan".equals(MediaPlaybackService.cur_station.getName()));
        app.getSystemService(NotificationManager.class).cancelAll();
        runWorker();
        assertEquals("Morning Kirtan", title(notifications.getNotification(MyNotificaitons.ONGOING_NOTIFICATION_ID)));

        MediaPlaybackService.mMediaSession.getController().getTransportControls().pause();
        Host.waitFor(() -> !MediaPlaybackService.isPlaying());
        app.getSystemService(NotificationManager.class).cancelAll();
        runWorker();
        assertNull(notifications.getNotification(MyNotificaitons.ONGOING_NOTIFICATION_ID));
    }

    private void runWorker() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(NotificationWorker.class);
        WorkManager.getInstance(app).enqueue(request);
        Host.waitFor(() -> {
            try {
                return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
