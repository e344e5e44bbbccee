// Stand-in for the stream-metadata library (com.vodyasov.amr), which Maven Central does not serve:
// only what this app calls. start() asks the stream for its ICY metadata on a background thread and
// tells the listener on the main thread; a failure tells it nothing.
package com.vodyasov.amr;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AudiostreamMetadataManager {

    private static final AudiostreamMetadataManager INSTANCE = new AudiostreamMetadataManager();
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");
    private final OkHttpClient client = new OkHttpClient();
    private Uri uri;
    private OnNewMetadataListener listener;
    private String userAgent;

    public static AudiostreamMetadataManager getInstance() {
        return INSTANCE;
    }

    public AudiostreamMetadataManager setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public AudiostreamMetadataManager setOnNewMetadataListener(OnNewMetadataListener listener) {
        this.listener = listener;
        return this;
    }

    public AudiostreamMetadataManager setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public void start() {
        final String url = uri.toString();
        final OnNewMetadataListener target = listener;
        final Request request = new Request.Builder().url(url)
                .header("Icy-MetaData", "1").header("User-Agent", userAgent).build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = client.newCall(request).execute()) {
                    int metaint = Integer.parseInt(response.header("icy-metaint"));
                    DataInputStream in = new DataInputStream(response.body().byteStream());
                    in.readFully(new byte[metaint]);
                    byte[] block = new byte[in.readUnsignedByte() * 16];
                    in.readFully(block);
                    Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
                    final String title = matcher.find() ? matcher.group(1) : null;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            target.onNewHeaders(url, response.headers("icy-name"), response.headers("icy-description"),
                                    response.headers("icy-genre"), response.headers("icy-br"), response.headers("icy-url"));
                            target.onNewStreamTitle(url, title);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    Log.w("AudiostreamMetadata", "no metadata from " + url, e);
                }
            }
        }).start();
    }
}
