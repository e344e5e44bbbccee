// Stand-in for ExoPlayer 2 (ExoPlaybackException), which Maven Central does not serve: only what this app calls.
package com.google.android.exoplayer2;

/** A failure while playing, such as the stream's HTTP or network error. */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
