// Stand-in for ExoPlayer 2 (TrackGroupArray), which Maven Central does not serve: only what this app calls.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
