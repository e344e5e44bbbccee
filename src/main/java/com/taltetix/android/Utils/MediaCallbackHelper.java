package com.taltetix.android.Utils;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * The media session's callback: transport controls and media buttons reach the player through it.
 */
public class MediaCallbackHelper extends MediaSessionCompat.Callback {

    private final PlayerInterface playerInterface;

    /**
     * The context is not kept.
     */
    public MediaCallbackHelper(Context context, PlayerInterface playerInterface) {
        this.playerInterface = playerInterface;
    }

    @Override
    public void onPlay() {
        // Play from the session resumes the current player rather than choosing a station.
        playerInterface.onResume();
    }

    @Override
    public void onPause() {
        playerInterface.onPause();
    }

    @Override
    public void onStop() {
        playerInterface.onStop();
    }
}
