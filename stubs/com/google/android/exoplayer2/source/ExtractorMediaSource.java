// Stand-in for ExoPlayer 2 (ExtractorMediaSource), which Maven Central does not serve: only what this app calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

/** A stream at a URI, read through the data source factory's HTTP client. */
public class ExtractorMediaSource {

    public final Uri uri;
    public final OkHttpDataSourceFactory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, OkHttpDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public static class Factory {
        private final OkHttpDataSourceFactory dataSourceFactory;

        public Factory(OkHttpDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Ignored here; the real one parses media with these extractors.
         */
        public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) {
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }
}
