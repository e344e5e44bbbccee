/*
 * Streams one radio URL through ExoPlayer, reports its state through a static MediaSessionCompat,
 * and keeps a foreground notification built by MyNotificaitons. The phone-state, noisy-audio,
 * media-callback and audio-focus helpers all receive playerInterface and reach the service only
 * through it, which maps their events to pause, onStop, resume and playRadio. Player, session,
 * current station and the prepared and stopped flags are static, so the static isPlaying and
 * getUrl can read them without an instance. A Timer fires every 10 s and, on the main thread,
 * starts a stream-metadata reader; each new stream title becomes the station name shown in the
 * notification. onStop releases the player and stops the service, and a later resume or
 * media-button intent rebuilds the player and session lazily through setEverything.
 */
package com.taltetix.android.Services;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;
import com.taltetix.android.PermissionUtils;
import com.taltetix.android.R;
import com.taltetix.android.Utils.AudioFocusHelper;
import com.taltetix.android.Utils.MediaCallbackHelper;
import com.taltetix.android.Utils.MyNotificaitons;
import com.taltetix.android.Utils.NoisyAudioHelper;
import com.taltetix.android.Utils.PhoneStateHelper;
import com.taltetix.android.Utils.PlayerInterface;
import com.taltetix.android.Utils.Stations;
import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

public class MediaPlaybackService extends MediaBrowserServiceCompat {

    public static final String tag = "MediaPlaybackService";
    private static final String TAG = "MediaPlaybackService";

    /**
     * Replaced by playRadio, renamed by refreshMetaData when a new stream title arrives, and read
     * by getUrl and every notification build.
     */
    public static Stations cur_station;
    private static Context myContext;
    public static boolean buffering = false;
    /**
     * Set true only after a successful prepare in playsong and cleared by onStop; resume uses it
     * to choose between simply unpausing and preparing the stream again.
     */
    private static boolean prepared = false;
    /**
     * Null until setEverything creates it and null again after onStop releases it, which is why
     * most methods check it or rebuild it first.
     */
    private static SimpleExoPlayer player;
    public static MediaSessionCompat mMediaSession;
    /**
     * Drives setstate: while true the session reports STOPPED no matter what the player is doing.
     */
    private static boolean isStopped = false;
    private MyNotificaitons myNotificaitons;
    protected MediaPlaybackService.UpdateSongMetaDataTask mMetaDataTask;
    protected Timer mTimer;
    private MediaCallbackHelper mediaCallbackHelper;
    private AudioFocusHelper audioFocusHelper;
    private PhoneStateHelper phoneStateHelper;
    private NoisyAudioHelper noisyAudioHelper;
    /**
     * Used for playback, being the URL that onCreate gives the default station.
     */
    private String urlHttps = "https://stream.zenolive.com/r3m0whh0kxquv";
    /**
     * Used only by refreshMetaData as the source of stream titles; playback never reads it.
     */
    private String urlHttp = "http://stream.zenolive.com/r3m0whh0kxquv";


    /**
     * Shared with every helper so that they never hold the service itself; each callback forwards
     * to the matching service method.
     */
    PlayerInterface playerInterface = new PlayerInterface() {
        @Override
        public void onPause() {
            Log.d(TAG, "playerInterface onPause: ");
            // Passes true so the notification's play/pause button is refreshed after pausing.
            pause(true);
        }

        @Override
        public void onStop() {
            Log.d(TAG, "playerInterface onStop: ");
            MediaPlaybackService.this.onStop();
        }

        @Override
        public void onResume() {
            Log.d(TAG, "playerInterface onResume: ");
            resume();
        }

        @Override
        public void onPlay(Stations stations) {
            playRadio(stations);
        }

        @Override
        public boolean isPlaying() {
            return MediaPlaybackService.isPlaying();
        }

        @Override
        public SimpleExoPlayer getPlayer() {
            return player;
        }
    };


    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root, named after the app, with no extras.
        return new BrowserRoot(getString(R.string.app_name), null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Sends null as the child list, so browsing clients receive no media items.
        result.sendResult(null);
    }

    public MediaPlaybackService() {
        Log.i(tag, "service constructor");
    }


    @Override
    public void onCreate() {
        Log.i(tag, "service oncreste");
        super.onCreate();

        myContext = this;
        cur_station = new Stations();
        cur_station.setUrl(urlHttps);
        // The helper is always created, but it only listens for phone state when the permissions
        // are already granted.
        phoneStateHelper = new PhoneStateHelper(getApplicationContext(), playerInterface);

        if (PermissionUtils.hasPermissions(getApplicationContext())) {
            phoneStateHelper.startListening();
        }

        // The remaining helpers must exist before initialiseMediaSession, which installs
        // mediaCallbackHelper as the session callback, and before playsong, which uses
        // noisyAudioHelper and audioFocusHelper.
        noisyAudioHelper = new NoisyAudioHelper(getApplicationContext(), playerInterface);
        mediaCallbackHelper = new MediaCallbackHelper(getApplicationContext(), playerInterface);
        audioFocusHelper = new AudioFocusHelper(getApplicationContext(), playerInterface);
        myNotificaitons = new MyNotificaitons(getApplicationContext());
        initialiseMediaSession();
        // Playback starts as soon as the service is created, using the default station set above.
        playsong();
        // Metadata polling begins immediately, with the first refresh at delay 0.
        startUpdateMetaDataTask();

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(tag, "on start command intent =" + intent);

        // A media-button intent that arrives after onStop finds no player; resume rebuilds it
        // through setEverything and tries to play.
        if (intent != null
                && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            if (player == null) {
                resume();
            }
        }


        // If there is still no player (for example resume returned early on an empty URL), the
        // service tears itself down; otherwise the intent's key event is dispatched to the session
        // callback.
        if (player == null) {
            onStop();
        } else if (mMediaSession != null) {
            MediaButtonReceiver.handleIntent(mMediaSession, intent);
        }


        // The system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy");
        // Listeners, receivers, audio focus and the timer are released before the player, session
        // and notification.
        phoneStateHelper.stopListening();
        noisyAudioHelper.unregisterReceiver();
        audioFocusHelper.abandonAudioFocus();
        stopUpdateMetaDataTask();
        // Exceptions are swallowed so teardown always reaches super.onDestroy, even when the
        // session is already released or null. onStop may have released and cleared the player.
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
            mMediaSession.release();
        } catch (Exception e) {
        }
        try {
            stopForeground(true);
            hideNotification("onDestroy");
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(tag, "service on task removed");
        // Stops itself only when not in the foreground, so playback can survive the app's task
        // being swiped away; the notification is hidden in both cases.
        if (!isServiceRunningInForeground(this, MediaPlaybackService.class)) {
            stopSelf();
        } else {
            Log.i(tag, "in foreground");
        }
        myNotificaitons.hideNotification();
        Log.i(tag, "service on task removed end");
        super.onTaskRemoved(rootIntent);
    }

    private void initialiseMediaSession() {

        mMediaSession = new MediaSessionCompat(this, MediaPlaybackService.class.getSimpleName());
        // Lets the session receive hardware media buttons and transport controls, both routed to
        // mediaCallbackHelper.
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mMediaSession.setCallback(mediaCallbackHelper);

        // The browser service accepts a session token only once, so a session created later by
        // setEverything is not registered as the service token and its token is only logged.
        if (getSessionToken() == null) {
            Log.d(TAG, "initialiseMediaSession: old token=null ,new token=" + mMediaSession.getSessionToken().getToken().toString());

            setSessionToken(mMediaSession.getSessionToken());
        } else {
            Log.d(TAG, "initialiseMediaSession: old token=" +
                    getSessionToken().getToken().toString() + " ,new token=" + mMediaSession.getSessionToken().getToken().toString());

        }
    }


    /**
     * Lazily creates whichever of session and player is missing, then activates the session;
     * called at first play and after onStop has released the player.
     */
    public void setEverything() {
        Log.i(tag, "setEverything");
        if (mMediaSession == null) {
            initialiseMediaSession();
        }
        if (player == null) {
            setplayer();
        }
        mMediaSession.setActive(true);
    }


    public void setmetadata() {
        Log.i(tag, "service setmetadata");
        try {
            // Publishes an empty metadata object; the station name reaches the user through the
            // notification instead.
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            mMediaSession.setMetadata(metadataBuilder.build());
            mMediaSession.setActive(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void setstate() {

        Log.i(tag, "service setstate isStopped=" + isStopped);
        try {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            // Advertises play, pause, stop, play/pause, seek and skip actions to controllers in
            // every state.
            stateBuilder.setActions(
                    PlaybackStateCompat.ACTION_PLAY
                            | PlaybackStateCompat.ACTION_PAUSE
                            | PlaybackStateCompat.ACTION_STOP
                            | PlaybackStateCompat.ACTION_PLAY_PAUSE
                            | PlaybackStateCompat.ACTION_SEEK_TO
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            );
            // STOPPED takes precedence; otherwise the state mirrors isPlaying, so a player that is
            // buffering with playWhenReady set is reported as PLAYING, with unknown position and
            // speed 1.
            if (isStopped) {
                stateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);
            } else {
                int state = (isPlaying()) ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                stateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);
            }
            mMediaSession.setPlaybackState(stateBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(String derivedClass) {
        Log.d(TAG, "showNotification " + derivedClass);
        // Always builds the notification in its playing form for the current station and session.
        myNotificaitons.buildNotification(true, cur_station, mMediaSession);
    }

    private void hideNotification(String derivedClass) {
        Log.d(TAG, "hideNotification " + derivedClass);
        myNotificaitons.hideNotification();
    }

    private void startForegroundFunction(String i) {
        Log.d(TAG, "startForegroundFunction " + i);
        // Relies on myNotificaitons already holding a built notification; both callers build one
        // just before calling this.
        startForeground(MyNotificaitons.ONGOING_NOTIFICATION_ID, myNotificaitons.getNotification());
        updateplaypause();
    }


    public void playRadio(Stations station) {

        // Replaces the station and prepares its URL again, even when it is the one already
        // playing.
        cur_station = station;
        playsong();

    }


    //This is our main player
    public void setplayer() {
        Log.i("serviceLife", "setplayer");

        // A fresh player with the default track selector; the listener added below only logs state
        // changes and errors and never alters playback.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);


        player.addListener(new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.i(tag, "state_changed =" + playbackState);

                if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                    Log.d(TAG, "STATE_PLAYING");

                } else if (playbackState == PlaybackStateCompat.STATE_BUFFERING) {
                    makeToast("STATE_BUFFERING");
                    Log.d(TAG, "STATE_BUFFERING");

                } else if (playbackState == PlaybackStateCompat.STATE_CONNECTING) {
                    makeToast("STATE_CONNECTING");
                    Log.d(TAG, "STATE_CONNECTING");

                } else if (playbackState == PlaybackStateCompat.STATE_ERROR) {
                    makeToast("STATE_ERROR");
                    Log.d(TAG, "STATE_ERROR");

                } else if (playbackState == PlaybackStateCompat.STATE_STOPPED) {
                    makeToast("STATE_STOPPED");
                    Log.d(TAG, "STATE_STOPPED");

                } else if (playbackState == PlaybackStateCompat.STATE_NONE) {
                    makeToast("STATE_NONE");
                    Log.d(TAG, "STATE_NONE");

                } else if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
                    Log.d(TAG, "STATE_PAUSED");

                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d(TAG, "ExoPlaybackException error=" + error.toString());
                makeToast("onPlayerError");

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

        });

    }


    private void playsong() {
        Log.d(TAG, "playsong ");
        // The first play, or the first play after onStop, creates the session and player here.
        if (player == null) {
            setEverything();
        }
        String url = cur_station.getUrl();

        // A missing or empty URL shows an error toast and leaves the player idle.
        if (url == null || url.length() == 0) {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            return;
        }

        noisyAudioHelper.registerReceiver();

        // With audio focus the stream is prepared and played now; without it the request goes to
        // audioFocusHelper with the current station, and playback resumes only if that helper
        // calls back through playerInterface.
        if (audioFocusHelper.hasFocus())

        {

            try {
                Uri mp3Uri = Uri.parse(url);
                // The OkHttp data source sends the fixed user-agent string given here; the
                // extractor source supports progressive streams such as MP3.
                OkHttpDataSourceFactory dataSourceFactory = new OkHttpDataSourceFactory(new OkHttpClient(), "gurbaniradio");
                ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                        .setExtractorsFactory(new DefaultExtractorsFactory())
                        .createMediaSource(mp3Uri);
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
                // The flags are reset before setstate so the session reports PLAYING rather than
                // STOPPED.
                buffering = false;
                prepared = true;
                isStopped = false;
                setstate();
                setmetadata();
                // The notification must be built before startForegroundFunction, which posts
                // myNotificaitons.getNotification().
                myNotificaitons.buildNotification(true, cur_station, mMediaSession);
                startForegroundFunction("onPrepared restored");
                mMediaSession.setActive(true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("bnbn", e.toString());
            }

        } else

        {
            audioFocusHelper.askAudio(2, cur_station);
        }

    }


    public void pause(boolean show) {
        Log.i(tag, "pause");
        // Leaves foreground but keeps the notification; the player stays prepared so resume can
        // continue without reloading the stream.
        stopForeground(false);
        try {
            noisyAudioHelper.unregisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (player != null) {
            try {
                player.setPlayWhenReady(false);
                // Clearing isStopped makes setstate report PAUSED; onStop sets it back to true
                // after calling this with show false.
                isStopped = false;
                setstate();
                if (show)
                    updateplaypause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void resume() {

        Log.i(tag, "resume ");
        // Returns quietly when there is no station or URL, unlike playsong, which shows a toast.
        if (cur_station == null) {
            return;
        }
        String url = cur_station.getUrl();

        if (url == null || url.length() == 0) {
            return;
        }


        // Rebuilds what onStop released before asking for audio focus.
        if (player == null || mMediaSession == null) {
            setEverything();
        }
        if (!audioFocusHelper.hasFocus()) {
            // Without focus, asks audioFocusHelper with the current station and returns; nothing
            // plays until that helper calls back.
            audioFocusHelper.askAudio(-1, cur_station);
            return;
        }


        // Only a prepared, paused player is unpaused in place. Anything else goes to playsong:
        // after onStop prepared is false, so the stream is prepared from the start, and a player
        // that is already playing is prepared again as well.
        if (player != null && (!player.getPlayWhenReady() && prepared)) {
            noisyAudioHelper.registerReceiver();
            player.setPlayWhenReady(true);
            isStopped = false;
            setstate();
            myNotificaitons.buildNotification(true, cur_station, mMediaSession);
            startForegroundFunction("resume");
        } else {
            playsong();
        }
    }


    private void onStop() {
        // Cleared first, so a later resume always prepares the stream again instead of unpausing a
        // released player.
        prepared = false;
        try {
            // Each teardown group is wrapped separately, so a failure in one still lets the rest
            // run.
            pause(false);
            stopForeground(true);
            stopUpdateMetaDataTask();
        } catch (Exception e) {
        }
        try {
            audioFocusHelper.abandonAudioFocus();
            phoneStateHelper.stopListening();
            noisyAudioHelper.unregisterReceiver();
        } catch (Exception e) {
        }
        // Set before setstate so controllers see STOPPED, and before the session is deactivated.
        isStopped = true;
        setstate();
        if (mMediaSession != null)
            mMediaSession.setActive(false);

        if (player != null) {
            // Releasing and nulling the player makes isPlaying return false and tells resume and
            // onStartCommand to rebuild it.
            player.release();
            player = null;
        }

        stopSelf();
    }


    /**
     * Reports the intent to play (playWhenReady), not whether audio is being heard, so it is true
     * while buffering or waiting for the network.
     */
    public static boolean isPlaying() {
        if (player != null)
            return player.getPlayWhenReady();
        else
            return false;
    }


    public void updateplaypause() {
        Log.i(tag, "updateplaypause");
        // The notification's play/pause button follows isPlaying at the moment this is called.
        myNotificaitons.updateplaypause(isPlaying(), cur_station, mMediaSession);
    }


    public void removeNotificationAfterDelay(int delay) {
        // The no-argument Handler uses the calling thread's looper, so this must be called from a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideNotification("removeNotificationAfterDelay");
            }
        }, delay);
    }


    public PendingIntent getactionintent(int kc) {
        // Builds a media-button broadcast limited to this app's package, carrying an ACTION_DOWN
        // key event for key code kc.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(myContext.getApplicationContext().getPackageName());
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, kc);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);

        // The key code doubles as the request code, so each key gets its own PendingIntent rather
        // than overwriting another's extras.
        return PendingIntent.getBroadcast(this, kc, intent, 0);
    }

    private void makeToast(final String message) {

    }


    /**
     * Scans the running services for a matching class name and returns true only when that entry
     * is in the foreground; no match gives false.
     */
    public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }

            }
        }
        return false;

    }


    /**
     * Static, so callers without the service instance can read the current stream URL; null before
     * the service has created a station.
     */
    static public String getUrl() {
        if (cur_station != null)
            return cur_station.getUrl();
        else
            return null;
    }


    private void startUpdateMetaDataTask() {

        // Cancels any earlier timer first, so repeated calls never leave two pollers running.
        stopUpdateMetaDataTask();
        mTimer = new Timer();
        mMetaDataTask = new MediaPlaybackService.UpdateSongMetaDataTask();
        // A java.util.Timer runs the task on its own background thread, first at once and then
        // every 10000 ms.
        mTimer.schedule(mMetaDataTask, 0, 10000);
    }

    private void stopUpdateMetaDataTask() {
        try {
            if (mMetaDataTask != null) {
                // A cancelled Timer cannot be scheduled again, which is why
                // startUpdateMetaDataTask always creates a new one.
                mMetaDataTask.cancel();
            }
            if (mTimer != null) {
                mTimer.cancel();
            }
        } catch (Exception e) {
        }
    }

    protected class UpdateSongMetaDataTask extends TimerTask {
        @Override
        public void run() {
            refreshMetaData();

        }
    }

    /**
     * Runs on the Timer thread and does nothing until session and station exist; the metadata
     * reader is then started on the main looper.
     */
    private void refreshMetaData() {
        if (mMediaSession == null)
            return;

        if (cur_station == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {

                Uri streamUri = Uri.parse(urlHttp);
                OnNewMetadataListener metadataListener = new OnNewMetadataListener() {
                    @Override
                    public void onNewStreamTitle(String streamUrl, String streamTitle) {
                        // A title that arrives after onStop or onDestroy finds the player or
                        // session gone and stops the polling instead of touching them.
                        if (mMediaSession == null || cur_station == null || player == null) {
                            Log.d(TAG, "onNewStreamTitle: called after service is destroyed");
                            stopUpdateMetaDataTask();
                        } else {
                            // Null, empty and the literal text "null" (in any case) are ignored,
                            // so the previous name stays.
                            if (streamTitle != null && !streamTitle.equalsIgnoreCase("null") && !streamTitle.equalsIgnoreCase("")) {
                                if (streamTitle.contains("")) {
                                    // Strips every "StreamUrl=" and every "[" from the title; for
                                    // example "StreamUrl=[Song" becomes "Song".
                                    streamTitle = streamTitle.replace("StreamUrl=", "");
                                    if (streamTitle.contains("["))
                                        streamTitle = streamTitle.replace("[", "");
                                    Log.e("title", streamTitle);
                                }


                                // The cleaned title becomes the station name and the notification
                                // is rebuilt to show it.
                                cur_station.setName(streamTitle);
                                myNotificaitons.buildNotification(true, cur_station, mMediaSession);
                            }

                        }

                    }

                    @Override
                    public void onNewHeaders(String streamUrl, List<String> icyNames, List<String> icyDescriptions, List<String> icyGenres,
                                             List<String> icyBitrates, List<String> streamTitle) {

                    }
                };

                AudiostreamMetadataManager.getInstance()
                        .setUri(streamUri)
                        .setOnNewMetadataListener(metadataListener)
                        .setUserAgent(Util.getUserAgent(getApplicationContext(), "MainActivity"))
                        .start();
            }
        });


    }


}
