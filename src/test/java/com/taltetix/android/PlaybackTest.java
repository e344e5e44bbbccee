/*
 * Drives the playback service through the paths a user and the system take: session transport
 * controls, a media button intent, the screen's play button and outside events such as focus loss,
 * noisy audio and calls. Each step waits on the session's playback state, which Host reads through
 * the session controller.
 */
package com.taltetix.android;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.taltetix.android.Activities.MainActivity;
import com.taltetix.android.Services.MediaPlaybackService;
import com.taltetix.android.Utils.MyNotificaitons;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PlaybackTest extends Host {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void playsTheStreamThenPausesAndStops() throws Exception {
        ServiceController<MediaPlaybackService> service = startService(streamUrl());
        // The player's request carries this User-Agent, so its arrival shows the stream was
        // fetched.
        waitFor(() -> userAgents.contains("gurbaniradio"));
        assertEquals(STATE_PLAYING, state());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The first foreground notification is expected to carry the app name, the fallback title.
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyNotificaitons.CHANNEL_ID, notification.getChannelId());

        MediaPlaybackService.mMediaSession.getController().getTransportControls().pause();
        waitFor(() -> state() == STATE_PAUSED);
        MediaPlaybackService.mMediaSession.getController().getTransportControls().play();
        waitFor(() -> state() == STATE_PLAYING);

        // A media button reaching the service as a start command must pause like the session's own
        // pause.
        service.get().onStartCommand(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)), 0, 3);
        waitFor(() -> state() == STATE_PAUSED);

        MediaPlaybackService.mMediaSession.getController().getTransportControls().stop();
        waitFor(() -> state() == STATE_STOPPED);
        // Stopping is expected to release the player and make the service stop itself.
        assertNull(ReflectionHelpers.getStaticField(MediaPlaybackService.class, "player"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // After destroy, a play command through the session must leave the state at stopped.
        service.destroy();
        MediaPlaybackService.mMediaSession.getController().getTransportControls().play();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STATE_STOPPED, state());
    }

    @Test
    public void emptyUrlToastsAndPlaysNothing() throws Exception {
        // An empty https url: the service is expected to toast Error and neither play, go to the
        // foreground nor contact the server.
        ServiceController<MediaPlaybackService> service = startService("");
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertNotEquals(STATE_PLAYING, state());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
        // No request at all, so the local urlHttp is not used either.
        assertTrue(userAgents.isEmpty());
    }

    @Test
    public void playButtonTogglesThroughTheSession() throws Exception {
        startService(streamUrl());
        MainActivity activity = launchMain().get();
        ImageView icon = activity.findViewById(R.id.play_pause);
        // The icon switches to pause once playback starts; getCreatedFromResId tells which
        // drawable is shown.
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.pause);

        activity.findViewById(R.id.play_white_background).performClick();
        waitFor(() -> state() == STATE_PAUSED
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.play);
        activity.findViewById(R.id.play_white_background).performClick();
        waitFor(() -> state() == STATE_PLAYING
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.pause);

        MediaPlaybackService.mMediaSession.getController().getTransportControls().stop();
        waitFor(() -> state() == STATE_STOPPED);
        // After a stop, two taps with the looper idled between them are expected to end in playing
        // with the pause icon.
        activity.findViewById(R.id.play_white_background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.play_white_background).performClick();
        waitFor(() -> state() == STATE_PLAYING
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.pause);
    }

    @Test
    public void outsideEventsPauseAndResume() throws Exception {
        // The call-state steps below need the phone-state permission granted before the service
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        startService(streamUrl());
        waitFor(() -> state() == STATE_PLAYING);
        // The service's focus listener is taken from the last focus request, so the test can call
        // it directly.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;

        // A transient loss pauses and the following gain resumes, since the player was playing
        // when focus left.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> state() == STATE_PAUSED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(() -> state() == STATE_PLAYING);

        // A noisy broadcast only pauses; resuming takes an explicit play.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor(() -> state() == STATE_PAUSED);
        MediaPlaybackService.mMediaSession.getController().getTransportControls().play();
        waitFor(() -> state() == STATE_PLAYING);

        // Ringing pauses a playing player, and idle afterwards resumes it because the pause came
        // from the call.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitFor(() -> state() == STATE_PAUSED);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitFor(() -> state() == STATE_PLAYING);

        // A permanent loss pauses with no resume pending, so the test ends paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitFor(() -> state() == STATE_PAUSED);
    }
}
