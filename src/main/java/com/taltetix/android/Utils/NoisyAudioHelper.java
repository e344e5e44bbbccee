/*
 * Wraps one broadcast receiver whose registration is tracked by a flag, so each register pairs
 * with one unregister on the same context; between the two, each noisy-audio broadcast calls the
 * player's onPause.
 */
package com.taltetix.android.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Pauses when the audio is about to come out of the speaker, such as when headphones are
 * unplugged. Registering and unregistering twice are both harmless.
 */
public class NoisyAudioHelper {

    private final Context context;
    private final PlayerInterface playerInterface;
    /**
     * Unregistering a receiver that is not registered would throw, so this flag gates both calls.
     */
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The check repeats the filter's action, so no other intent reaches onPause.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                playerInterface.onPause();
            }
        }
    };

    public NoisyAudioHelper(Context context, PlayerInterface playerInterface) {
        this.context = context;
        this.playerInterface = playerInterface;
    }

    public void registerReceiver() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            registered = true;
        }
    }

    public void unregisterReceiver() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
