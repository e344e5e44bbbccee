/*
 * Listens to the call state through one listener and remembers whether a call paused playback, so
 * that only a pause it caused is undone when the line goes idle.
 */
package com.taltetix.android.Utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses playback while a call rings or is taken, and resumes it when the call ends.
 */
public class PhoneStateHelper {

    private final TelephonyManager telephonyManager;
    private final PlayerInterface playerInterface;
    private boolean listening = false;
    /**
     * Set only when a call paused a playing player; keeps an idle state from resuming playback the
     * user paused.
     */
    private boolean pausedByCall = false;

    private final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (pausedByCall) {
                    pausedByCall = false;
                    playerInterface.onResume();
                }
            } else if (playerInterface.isPlaying()) {
                pausedByCall = true;
                playerInterface.onPause();
            }
        }
    };

    public PhoneStateHelper(Context context, PlayerInterface playerInterface) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.playerInterface = playerInterface;
    }

    public void startListening() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        listening = true;
    }

    public void stopListening() {
        // Only a started helper is unregistered; stopping twice does nothing.
        if (listening) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            listening = false;
        }
    }
}
