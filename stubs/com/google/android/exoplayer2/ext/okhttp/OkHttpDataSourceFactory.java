// Stand-in for ExoPlayer 2 (OkHttpDataSourceFactory), which Maven Central does not serve: only what this app calls.
package com.google.android.exoplayer2.ext.okhttp;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Opens HTTP streams with the given client and user agent. */
public class OkHttpDataSourceFactory {

    private final OkHttpClient client;
    private final String userAgent;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent) {
        this.client = client;
        this.userAgent = userAgent;
    }

    /**
     * Real factory makes DataSources, not Calls.
     */
    public okhttp3.Call open(String url) {
        return client.newCall(new Request.Builder().url(url).header("User-Agent", userAgent).build());
    }
}
