package com.taltetix.android.Utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the music audio focus: playback goes on only while the app has it, and a short loss
 * pauses until the focus comes back.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager audioManager;
    private final PlayerInterface playerInterface;
    private boolean hasFocus = false;
    /**
     * Set only by a transient loss while playing, so a later gain resumes only what that loss
     * paused.
     */
    private boolean resumeOnGain = false;

    public AudioFocusHelper(Context context, PlayerInterface playerInterface) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.playerInterface = playerInterface;
    }

    public boolean hasFocus() {
        return hasFocus;
    }

    /**
     * Asks for the focus and, once granted, carries on with what the caller was doing: -1 resumes
     * the player, 2 plays the station.
     */
    public void askAudio(int what, Stations station) {
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // A refusal leaves the player untouched; any other value of what only takes the focus.
        hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (!hasFocus) {
            return;
        }
        if (what == -1) {
            playerInterface.onResume();
        } else if (what == 2) {
            playerInterface.onPlay(station);
        }
    }

    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(this);
        hasFocus = false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                hasFocus = true;
                if (resumeOnGain) {
                    resumeOnGain = false;
                    playerInterface.onResume();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                hasFocus = false;
                // A permanent loss drops a pending resume, so a later gain does not restart
                // playback.
                resumeOnGain = false;
                playerInterface.onPause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Ducking is treated like a transient loss: playback pauses instead of getting
            // quieter.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                hasFocus = false;
                // If nothing was playing, the gain that follows must not start it.
                if (playerInterface.isPlaying()) {
                    resumeOnGain = true;
                    playerInterface.onPause();
                }
                break;
        }
    }
}
