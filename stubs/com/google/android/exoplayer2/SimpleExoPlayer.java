// Stand-in for ExoPlayer 2 (SimpleExoPlayer), which Maven Central does not serve: only what this app
// calls. It reads the stream for real, short of the sound device: prepare() opens the source's URI on
// a background thread, reports buffering and then ready once audio bytes arrive, and goes on reading
// while playWhenReady. Listeners are told on the looper the player was made on.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class SimpleExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady = false;
    private int playbackState = STATE_IDLE;
    private Call call;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(ExtractorMediaSource mediaSource) {
        stop();
        final Call opened = mediaSource.dataSourceFactory.open(mediaSource.uri.toString());
        synchronized (this) {
            call = opened;
        }
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(opened);
            }
        }, "ExoPlayer:Loader").start();
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        notifyAll();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Closes the connection; the player can be prepared again. */
    public void stop() {
        synchronized (this) {
            if (call == null) {
                return;
            }
            call.cancel();
            call = null;
            notifyAll();
        }
        setState(STATE_IDLE);
    }

    public void release() {
        // Unlike ExoPlayer, where a released player must not be used again, this only stops the
        // connection and drops the listeners. A later prepare() opens the stream again, but no
        // listener hears about it.
        stop();
        listeners.clear();
    }

    private void load(final Call opened) {
        try (Response response = opened.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + opened.request().url());
            }
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[4096];
            boolean ready = false;
            while (in.read(buffer) != -1) {
                if (!ready) {
                    ready = true;
                    post(opened, new Runnable() {
                        @Override
                        public void run() {
                            setState(STATE_READY);
                        }
                    });
                }
                synchronized (this) {
                    while (!playWhenReady && call == opened) {
                        wait();
                    }
                    if (call != opened) {
                        return;
                    }
                }
            }
            post(opened, new Runnable() {
                @Override
                public void run() {
                    setState(STATE_ENDED);
                }
            });
        } catch (final IOException | InterruptedException e) {
            post(opened, new Runnable() {
                @Override
                public void run() {
                    synchronized (SimpleExoPlayer.this) {
                        call = null;
                    }
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(e));
                    }
                    setState(STATE_IDLE);
                }
            });
        }
    }

    /** Runs on the player's looper, unless the connection was closed meanwhile. */
    private void post(final Call opened, final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SimpleExoPlayer.this) {
                    if (call != opened) {
                        return;
                    }
                }
                runnable.run();
            }
        });
    }

    private void setState(int state) {
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(getPlayWhenReady(), state);
        }
    }
}
