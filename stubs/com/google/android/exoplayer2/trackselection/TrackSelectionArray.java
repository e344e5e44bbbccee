// Stand-in for ExoPlayer 2 (TrackSelectionArray), which Maven Central does not serve: only what this app calls.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
