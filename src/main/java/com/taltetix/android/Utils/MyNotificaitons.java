/*
 * Keeps one playback notification under a fixed id: the private build step makes it into a shared
 * field, which the public methods then post, hand out or cancel. buildNotification reads the
 * playing state from the session's playback state, updateplaypause takes it from the caller, and
 * getNotification returns whatever was built last, or null before any build.
 */
package com.taltetix.android.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.taltetix.android.Activities.MainActivity;
import com.taltetix.android.R;

/**
 * The app's notifications: the channel they are posted on and the playback notification, which
 * shows the station, a play/pause action and opens the player when tapped.
 */
public class MyNotificaitons {

    /**
     * Every notify and cancel in this class uses this id, so each post replaces the previous
     * playback notification.
     */
    public static final int ONGOING_NOTIFICATION_ID = 1001;
    public static final String CHANNEL_ID = "default_channel_id";

    private final Context context;
    private final NotificationManager notificationManager;
    private Notification notification;

    public MyNotificaitons(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Recreating a channel with an existing id does not duplicate it, so every instance may
        // call this.
        createNotificationChannel(context);
    }

    public static void createNotificationChannel(Context context) {
        // Channels exist only from Android O; earlier versions need none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Builds the playback notification for the session's current state, and posts it when show is
     * set.
     */
    public void buildNotification(boolean show, Stations station, MediaSessionCompat session) {
        PlaybackStateCompat state = session.getController().getPlaybackState();
        // A session with no playback state yet counts as not playing.
        build(state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING, station, session);
        if (show) {
            // With show false it is only built, for getNotification to return.
            notificationManager.notify(ONGOING_NOTIFICATION_ID, notification);
        }
    }

    public Notification getNotification() {
        return notification;
    }

    public void updateplaypause(boolean isPlaying, Stations station, MediaSessionCompat session) {
        build(isPlaying, station, session);
        notificationManager.notify(ONGOING_NOTIFICATION_ID, notification);
    }

    public void hideNotification() {
        notificationManager.cancel(ONGOING_NOTIFICATION_ID);
    }

    private void build(boolean isPlaying, Stations station, MediaSessionCompat session) {
        String title = station != null ? station.getName() : null;
        // A null station, a null name or an empty name all fall back to the app name.
        if (title == null || title.length() == 0) {
            title = context.getString(R.string.app_name);
        }
        // One toggling action: Pause while playing, else Play, each a pending intent that delivers
        // the matching media key to the app's media button receiver.
        NotificationCompat.Action action = isPlaying
                ? new NotificationCompat.Action(R.drawable.pause, "Pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE))
                : new NotificationCompat.Action(R.drawable.play, "Play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY));
        // Request code 0 with no flags returns the same pending intent on every build for this
        // intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0);
        // Reposting under the same id alerts only the first time, and the compact media view shows
        // action 0, the play/pause button.
        notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(action)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(session.getSessionToken())
                        .setShowActionsInCompactView(0))
                .build();
    }
}
