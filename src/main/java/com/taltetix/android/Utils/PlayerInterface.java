package com.taltetix.android.Utils;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * What the helpers may ask of the playback service.
 */
public interface PlayerInterface {

    void onPause();

    void onStop();

    void onResume();

    /**
     * Plays the given station, unlike onResume, which continues the current one.
     */
    void onPlay(Stations stations);

    boolean isPlaying();

    SimpleExoPlayer getPlayer();
}
