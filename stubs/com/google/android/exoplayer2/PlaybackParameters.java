// Stand-in for ExoPlayer 2 (PlaybackParameters), which Maven Central does not serve: only what this app calls.
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
