// Stand-in for ExoPlayer 2 (DefaultExtractorsFactory), which Maven Central does not serve: only what this app calls.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
