/*
 * Runs a radio player screen that talks to MediaPlaybackService through the media session
 * framework rather than calling the player directly. Each onResume starts the service and connects
 * a MediaBrowserCompat. Once connected, it builds a MediaControllerCompat from the session token
 * and registers a callback; onPause tears all of that down again and cancels the title timer.
 * Playback state arriving through the callback drives the play/pause icon, while taps on the play
 * button send play or pause through the controller's transport controls. The station title is read
 * from the service's static cur_station on connect and every five seconds by a timer task, and the
 * remaining icons open share, privacy and social links.
 */
package com.taltetix.android;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdView;
import com.taltetix.android.Activities.MainActivity;
import com.taltetix.android.Services.MediaPlaybackService;
import com.taltetix.android.UI.ScrollTextView;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerFragment extends Fragment implements View.OnClickListener {

    ImageView play_pause, logo, palki, background, icon_share, icon_close, icon_privacy, twitter, snapchat, youtube, facebook, insta, hukumnama, live_path;
    FrameLayout play_pause_layout, root;
    ScrollTextView tv_title;
    /**
     * Null whenever the fragment is not connected; unregisterService clears it together with token
     * and mediaController, so the next connection starts from the browser again.
     */
    private MediaBrowserCompat mMediaBrowser;
    PlaybackStateCompat currentPlaybackstate;
    MediaMetadataCompat currentmetadata;

    ValueAnimator colorAnimation;
    ImageView play_white_background;


    private static final String TAG = "PlayerFragment";
    MediaControllerCompat mediaController;
    /**
     * Session token taken from the connected browser; whether it is set decides if
     * connectControllerToSession can build a controller directly or must connect the browser
     * first.
     */
    MediaSessionCompat.Token token;


    AdView adView;
    /**
     * Mirrors the icon last shown by seticon: true means the pause image is displayed.
     */
    boolean isplaying;

    protected Timer mTimer;
    protected UpdateSongMetaDataTask mMetaDataTask;
    String title_str, artist_str;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_player, container, false);
        play_pause = view.findViewById(R.id.play_pause);
        root = view.findViewById(R.id.root);
        background = view.findViewById(R.id.background);
        icon_share = view.findViewById(R.id.icon_share);
        icon_close = view.findViewById(R.id.icon_close);
        icon_privacy = view.findViewById(R.id.icon_privacy);

        play_pause_layout = view.findViewById(R.id.play_pause_layout);

        tv_title = view.findViewById(R.id.tv_title);

        logo = view.findViewById(R.id.logo);
        palki = view.findViewById(R.id.palki);
        hukumnama = view.findViewById(R.id.hukumnama);
        live_path = view.findViewById(R.id.live_path);
        play_white_background = view.findViewById(R.id.play_white_background);
        adView = view.findViewById(R.id.adView);

        facebook = view.findViewById(R.id.facebook);
        insta = view.findViewById(R.id.insta);
        twitter = view.findViewById(R.id.twitter);
        snapchat = view.findViewById(R.id.snapchat);
        youtube = view.findViewById(R.id.youtube);


        play_pause_layout.setOnClickListener(this);
        icon_share.setOnClickListener(this);
        icon_close.setOnClickListener(this);
        icon_privacy.setOnClickListener(this);
        play_white_background.setOnClickListener(this);
        facebook.setOnClickListener(this);
        insta.setOnClickListener(this);
        twitter.setOnClickListener(this);
        snapchat.setOnClickListener(this);
        youtube.setOnClickListener(this);
        hukumnama.setOnClickListener(this);
        live_path.setOnClickListener(this);


        // The AudioManager is kept in a field for setVolume; getActivity is attached while
        // onCreateView runs, so the lookup has a context here.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(
                AudioManager.STREAM_MUSIC);


        // The logo and palki images are loaded at most 512 by 512 pixels, while the background is
        // sized to the two values ScreenUtils.getscreenSize returns, so Glide does not decode the
        // drawables at full resolution.
        RequestOptions imageOptions = new RequestOptions().fitCenter().override(512, 512);
        int[] sizes = ScreenUtils.getscreenSize(getActivity());

        RequestOptions backgroundOptions = new RequestOptions().fitCenter().override(sizes[0], sizes[1]);
        Glide.with(this).load(R.drawable.icon_background).apply(backgroundOptions).into(background);

        Glide.with(this).load(R.drawable.logo3).apply(imageOptions).into(logo);

        Glide.with(this).load(R.drawable.palki).apply(imageOptions).into(palki);


        int dpsmall = ScreenUtils.convertDpToPixels(30, getActivity());

        RequestOptions iconOptions = new RequestOptions().fitCenter().override(dpsmall, dpsmall);


        // The banner starts hidden, and UtilBannerAd is handed the view to load into.
        adView.setVisibility(View.GONE);
        UtilBannerAd.load(adView);


        return view;
    }

    AudioManager audioManager;

    /**
     * Values outside 0 to 100 are ignored. Otherwise the music stream is set to val times the
     * stream's maximum, truncated to int, so 0.5 with a maximum of 15 gives 7; flags of 0 mean no
     * system volume UI is shown.
     */
    private void setVolume(float val) {
        if (val < 0 || val > 100) {
            return;
        }
        int currentVolume = (int) (val * audioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC));
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                currentVolume,
                0);
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.i("PlayerFragment", "frag onPause");
        // Disconnecting here means no session callbacks reach the views while the fragment is out
        // of the foreground.
        unregisterService();
        // mMetaDataTask and mTimer are created in onResume, which always runs before onPause, so
        // neither is null here. A cancelled Timer cannot be reused, which is why onResume builds a
        // new one each time.
        mMetaDataTask.cancel();
        mTimer.cancel();

        tv_title.pauseScroll();
    }

    /**
     * Each step is guarded separately, so a failure unregistering the callback still lets the
     * browser disconnect; exceptions are only printed.
     */
    private void unregisterService() {
        Log.d("PlayerFragment", "unregisterService: ");
        if (mediaController != null) {
            try {
                mediaController.unregisterCallback(callback);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mMediaBrowser != null) {
            try {
                mMediaBrowser.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clearing all three makes mediaController null, which onClick treats as not connected,
        // and makes token null, which forces connectControllerToSession to go through the browser.
        token = null;
        mediaController = null;
        mMediaBrowser = null;
    }

    private void registerService() {
        // Any earlier connection is dropped first, so calling this twice never leaves two browsers
        // connected, and token is null afterwards.
        unregisterService();

        Intent i = new Intent(getActivity(), MediaPlaybackService.class);
        // Starting the service, not only binding it, keeps it running after the browser
        // disconnects in onPause; on newer Android versions the platform requires a service
        // started this way to call startForeground soon after.
        ContextCompat.startForegroundService(getActivity(), i);
        // With token just cleared, this call takes the connectBrowserToService path.
        connectControllerToSession();

    }


    @Override
    public void onResume() {
        super.onResume();
        tv_title.resumeScroll();
        registerService();


        mTimer = new Timer();
        mMetaDataTask = new UpdateSongMetaDataTask();
        // The task runs once immediately and then every 5000 ms on the Timer's own thread.
        mTimer.schedule(mMetaDataTask, 0, 5000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers destruction without onPause having cleared the browser; after a normal onPause
        // the field is already null.
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
        }
    }


    /**
     * Connection is asynchronous: connect returns at once and one of the three callbacks fires
     * later. On success the token and a controller are stored and onBrowserConnected continues the
     * setup. Suspension or failure only shows a toast and leaves mediaController null, so the next
     * play tap tries registerService again.
     */
    private void connectBrowserToService() {

        Log.d(TAG, "connectBrowserToService: ");
        mMediaBrowser = new MediaBrowserCompat(getActivity(),
                new ComponentName(getActivity(), MediaPlaybackService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {

                        try {
                            token = mMediaBrowser.getSessionToken();
                            mediaController = new MediaControllerCompat(getActivity(), token);
                            onBrowserConnected();

                        } catch (RemoteException e) {
                            Log.e(MainActivity.class.getSimpleName(),
                                    "Error creating controller", e);
                            maketoast("Error");
                        }
                    }

                    @Override
                    public void onConnectionSuspended() {
                        maketoast("connection suspended");

                    }

                    @Override
                    public void onConnectionFailed() {
                        maketoast("connection failed");
                    }
                }, null);

        mMediaBrowser.connect();
    }

    /**
     * Runs only after a successful browser connection, so token is set and the second pass through
     * connectControllerToSession takes the branch that registers the callback.
     */
    private void onBrowserConnected() {
        Log.d("PlayerFragment", "onBrowserConnected: ");
        refreshTitleTextViews();
        connectControllerToSession();
    }


    /**
     * When true, connectControllerToSession clears it and toggles playback once the callback is
     * registered, so a pending toggle is carried out only once.
     */
    private boolean togglePlayerAfterConnecting = false;

    private void connectControllerToSession() {
        Log.i("PlayerFragment", "connectControllerToSession");

        // A null token means no browser is connected yet; connectBrowserToService then calls back
        // here through onBrowserConnected with the token set.
        if (token != null) {

            try {
                mediaController = new MediaControllerCompat(getActivity(), token);

                if (mediaController.getPlaybackState() != null) {


                    // The current state is applied before the callback is registered, so the
                    // button shows the right icon even if no state change arrives later. A
                    // stopped session only sets the icon, so a reconnect after a stop stays
                    // connected and the next tap can play again.
                    if (mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED)
                        seticon(false);
                    else setstate(mediaController.getPlaybackState());


                }


                if (mediaController == null) {
                    Log.e("PlayerFragment", "connectControllerToSession: mediaController = null");
                    return;
                }
                // The callback keeps the icon in step with later state changes until
                // unregisterService removes it.
                mediaController.registerCallback(callback);
                if (togglePlayerAfterConnecting) {
                    togglePlayerAfterConnecting = false;

                    togglePlayerState();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else connectBrowserToService();

    }

    /**
     * Connection callbacks can arrive after the fragment is detached, when getActivity returns
     * null; the toast is then dropped instead of throwing.
     */
    private void maketoast(String msg) {

        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the name of the service's static cur_station, and a null or empty name shows the
     * unknown string instead. getString needs an attached fragment, which the timer task checks
     * before posting.
     */
    private void refreshTitleTextViews() {

        title_str = MediaPlaybackService.cur_station.getName();
        if (title_str != null && title_str.length() != 0) tv_title.setText(title_str);
        else {
            tv_title.setText(getString(R.string.unknown));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.icon_close:
                showCloseDialog();

                break;

            case R.id.icon_share:
                IntentsUtils.share(getActivity(), getString(R.string.share_text));

                break;

            case R.id.icon_privacy:

                IntentsUtils.viewWebsite(getActivity(), getString(R.string.privacy_policy));
                break;

            case R.id.play_white_background:

                // MediaPlaybackService.buffering is a static flag read directly; while it is set,
                // taps are refused with a toast and nothing reaches the session.
                if (MediaPlaybackService.buffering) {
                    maketoast("buffering please wait...");
                    return;

                }


                // Without a controller the tap only starts the connection and returns. Because
                // togglePlayerAfterConnecting stays false, this tap does not toggle playback; a
                // later tap, after the callback is registered, does the toggle.
                if (mediaController == null) {


                    togglePlayerAfterConnecting = false;


                    registerService();

                    return;


                }
                togglePlayerState();


                break;


            // Each social icon opens a fixed address through IntentsUtils.viewWebsite.
            case R.id.insta:
                IntentsUtils.viewWebsite(getActivity(), "https://www.instagram.com/ExampleStation/");
                break;

            case R.id.twitter:
                IntentsUtils.viewWebsite(getActivity(), "https://twitter.com/ExampleStationOnAir");
                break;
            case R.id.youtube:
                IntentsUtils.viewWebsite(getActivity(), "https://youtube.com/SampleChannelOnAir");
                break;
            case R.id.snapchat:
                IntentsUtils.viewWebsite(getActivity(), "https://www.snapchat.com/add/SampleChannel");
                break;


            case R.id.facebook:

                String facebookUrl = getFacebookPageURL("https://www.facebook.com/ExampleStation/");

                IntentsUtils.viewWebsite(getActivity(), facebookUrl);
                break;
            case R.id.live_path:

                IntentsUtils.viewWebsite(getActivity(), "http://stream-site.example/app/path.php");
                break;
            case R.id.hukumnama:

                IntentsUtils.viewWebsite(getActivity(), "http://stream-site.example/app/hukamnama.php");
                break;
        }

    }

    /**
     * Returns s unchanged, so the facebook click opens the page address exactly as passed in.
     */
    public String getFacebookPageURL(String s) {
        return s;
    }


    /**
     * Confirming stops playback through the session when a controller exists and then finishes the
     * host activity; declining only closes the dialog.
     */
    private void showCloseDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.sure_to_exit);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mediaController != null) {
                    // Stopping goes through the transport controls, so the service ends playback;
                    // if it then reports STATE_STOPPED, setstate unregisters from it.
                    mediaController.getTransportControls().stop();
                }
                getActivity().finish();


            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Callers check that mediaController is non-null. No state yet counts as not playing and sends
     * play, and PLAYING sends pause. BUFFERING is ignored so a tap mid-load does not interrupt it,
     * and any other state, such as PAUSED, STOPPED or ERROR, sends play.
     */
    private void togglePlayerState() {

        if (mediaController.getPlaybackState() == null) {
            mediaController.getTransportControls().play();
            return;
        }

        int state = mediaController.getPlaybackState().getState();
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            mediaController.getTransportControls().pause();
        } else if (state == PlaybackStateCompat.STATE_BUFFERING) {
            Log.d(TAG, "onClick: buffering");
        } else {
            mediaController.getTransportControls().play();
        }

    }


    /**
     * Stores each incoming state and metadata in the fields and forwards them; it is registered in
     * connectControllerToSession and removed in unregisterService.
     */
    private MediaControllerCompat.Callback callback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            Log.d(TAG, "onPlaybackStateChanged: ");
            super.onPlaybackStateChanged(state);
            currentPlaybackstate = state;
            setstate(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            currentmetadata = metadata;
            setmetadata(metadata);
        }
    };


    /**
     * Maps session state to the icon: PAUSED and STOPPED show play, PLAYING shows pause, and
     * states such as BUFFERING or CONNECTING leave the icon as it is. A null state is treated as
     * not playing.
     */
    private void setstate(PlaybackStateCompat state) {


        if (state != null) {

            Log.i("PlayerFragment", "setstate state is not null =" + state.getState());
            switch (state.getState()) {


                case PlaybackStateCompat.STATE_PAUSED: {

                    Log.i("PlayerFragment", "set state paused state ");
                    seticon(false);

                    break;
                }
                case PlaybackStateCompat.STATE_PLAYING: {

                    Log.i("PlayerFragment", "set state playing state ");
                    seticon(true);
                    break;
                }
                case PlaybackStateCompat.STATE_STOPPED: {
                    Log.i("PlayerFragment", "set state STATE_STOPPED state ");
                    seticon(false);
                    // A stopped session drops the connection, so mediaController becomes null and
                    // the next play tap goes through registerService, which starts the service
                    // again.
                    unregisterService();
                    break;
                }
                default:
                    break;


            }


        } else {

            Log.i("PlayerFragment", "setstate state is null");


            seticon(false);


        }


    }

    /**
     * The icon shows the action a tap will take: pause while playing, play otherwise.
     */
    private void seticon(boolean playing) {
        Log.i("seticon", "start---");
        isplaying = playing;

        if (isplaying) {
            play_pause.setImageResource(R.drawable.pause);
        } else
            play_pause.setImageResource(R.drawable.play);

    }


    private void setmetadata(MediaMetadataCompat metadata) {

    }

    private void refreshMetaData() {

    }


    // Periodically refreshes the station title on the UI thread.
    protected class UpdateSongMetaDataTask extends TimerTask {

        @Override
        public void run() {


            // run executes on the Timer thread. getActivity is checked so a tick after detach does
            // nothing, and the title update is posted to the UI thread because views can only be
            // touched there.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        refreshTitleTextViews();
                    }
                });
            }
        }
    }
}
