/*
 * Shared state is static: the HTTP server starts once and serves the whole run, while the
 * controller and user-agent lists collect what each test makes and reset() empties them after each
 * test. A test usually starts the service, which needs streamUrl's server, may launch the screen,
 * then drives the session and waits with waitFor, which pumps the main looper so posted work runs.
 * The session's controller reaches the service through the RelayingSessionManager shadow.
 */
package com.taltetix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.ISession;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.media.MediaBrowserServiceCompat;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.sun.net.httpserver.HttpServer;
import com.taltetix.android.Activities.MainActivity;
import com.taltetix.android.Services.MediaPlaybackService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the tests and the start: an audio stream with ICY metadata on this
 * machine, the service created and bound as Android would, and the system side of media sessions.
 * Tests extend it, and each ends with the app's statics cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RelayingSessionManager.class)
public abstract class Host {

    /**
     * Read for each metadata block, so a test can change the announced title mid-stream; volatile
     * because server threads read it.
     */
    public static volatile String streamTitle = "Morning Kirtan";
    /**
     * Every request's User-Agent in arrival order; copy-on-write because server threads append
     * while the test reads.
     */
    public static final List<String> userAgents = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    private static final List<ServiceController<MediaPlaybackService>> services = new CopyOnWriteArrayList<>();
    private static final List<ActivityController<MainActivity>> activities = new CopyOnWriteArrayList<>();

    /** A live stream of silence; with Icy-MetaData: 1 it carries a metadata block every 16 bytes. */
    public static synchronized String streamUrl() throws IOException {
        // One server for the whole run; later calls return the same URL.
        if (server == null) {
            // Port 0 lets the system pick a free port, read back when the URL is built.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                // Daemon threads keep open streams from holding the JVM alive after the tests.
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", exchange -> {
                userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
                // Metadata is interleaved only for clients that ask for it with Icy-MetaData: 1.
                boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
                exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
                if (icy) {
                    exchange.getResponseHeaders().add("icy-metaint", "16");
                }
                // Length 0 sends the body chunked with no fixed end, as a live stream.
                exchange.sendResponseHeaders(200, 0);
                try (OutputStream out = exchange.getResponseBody()) {
                    // 400 rounds of 16 bytes, 50 ms apart, keep the stream open for about 20
                    // seconds.
                    for (int i = 0; i < 400; i++) {
                        out.write(new byte[16]);
                        if (icy) {
                            byte[] text = ("StreamTitle='" + streamTitle + "';").getBytes(StandardCharsets.UTF_8);
                            // Rounds up to whole 16-byte units, zero-padded: a 32-byte text gives
                            // 32, a 33-byte one 48.
                            byte[] block = new byte[(text.length + 15) / 16 * 16];
                            System.arraycopy(text, 0, block, 0, text.length);
                            // The leading byte gives the block length in 16-byte units, so a
                            // 32-byte block is announced as 2.
                            out.write(block.length / 16);
                            out.write(block);
                        }
                        out.flush();
                        Thread.sleep(50);
                    }
                } catch (IOException | InterruptedException ignored) {
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
    }

    /** Creates the service with its stream on this machine and serves its binder to browsers. */
    public static ServiceController<MediaPlaybackService> startService(String url) throws IOException {
        ServiceController<MediaPlaybackService> controller = Robolectric.buildService(MediaPlaybackService.class);
        // Both fields are set before create(), so whatever create() reads sees the test's
        // addresses: urlHttps gets the given url, urlHttp the local stream.
        ReflectionHelpers.setField(controller.get(), "urlHttps", url);
        ReflectionHelpers.setField(controller.get(), "urlHttp", streamUrl());
        services.add(controller.create());
        Application app = RuntimeEnvironment.getApplication();
        // Hands the service's browser binder to any bindService call for this component, as the
        // system would after binding.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                controller.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return controller;
    }

    /** Starts WorkManager through the manifest's provider, anew for each test. */
    public static void startWorkManager() {
        // Clears the previous test's WorkManager and the startup initializer's singleton so the
        // provider initialises afresh.
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    /** Opens the main screen; reset() closes it, which stops its title timer. */
    public static ActivityController<MainActivity> launchMain() {
        startWorkManager();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activities.add(controller);
        return controller;
    }

    /** The service keeps its player and session in static fields; each test starts clean. */
    @After
    public void reset() {
        for (ActivityController<MainActivity> activity : activities) {
            activity.pause().stop().destroy();
        }
        activities.clear();
        for (ServiceController<MediaPlaybackService> service : services) {
            service.destroy();
        }
        services.clear();
        streamTitle = "Morning Kirtan";
        // Statics survive between tests in one JVM, so a later test would otherwise see the last
        // test's player and session.
        for (String field : new String[]{"player", "mMediaSession", "cur_station"}) {
            ReflectionHelpers.setStaticField(MediaPlaybackService.class, field, null);
        }
        for (String field : new String[]{"buffering", "prepared", "isStopped"}) {
            ReflectionHelpers.setStaticField(MediaPlaybackService.class, field, false);
        }
        userAgents.clear();
    }

    /**
     * Returns -1 when the session has no playback state yet; it needs a session, so call it only
     * after startService.
     */
    public static int state() {
        PlaybackStateCompat state = MediaPlaybackService.mMediaSession.getController().getPlaybackState();
        return state == null ? -1 : state.getState();
    }

    /** Runs the main looper until the condition holds, for up to five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline, because stream data arrives on real threads while the looper is
        // pumped.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper so callbacks posted from other threads take
            // effect.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more after the loop, so a timeout fails here with the condition still false.
        assertTrue(condition.getAsBoolean());
    }

    /** The system side of a media session: its controller hands commands to the session. */
    @Implements(value = MediaSessionManager.class, isInAndroidSdk = false)
    public static class RelayingSessionManager extends ShadowMediaSessionManager {
        /**
         * Replaces the system call that creates a session: the returned ISession answers only
         * getController, and that controller turns play, pause, stop and media buttons into calls
         * on the session's callback stub with this app's package.
         */
        @Implementation
        protected ISession createSession(MediaSession.CallbackStub stub, String tag, Bundle info) {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            ISessionController controller = proxy(ISessionController.class, (name, args) -> {
                switch (name) {
                    case "play": stub.onPlay(pkg, 0, 0); break;
                    case "pause": stub.onPause(pkg, 0, 0); break;
                    case "stop": stub.onStop(pkg, 0, 0); break;
                    case "sendMediaButton":
                        // A media button is rebuilt as a MEDIA_BUTTON intent around the key event
                        // passed as the second argument; true tells the caller it was handled.
                        stub.onMediaButtonFromController(pkg, 0, 0, new Intent(Intent.ACTION_MEDIA_BUTTON)
                                .putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                        return true;
                }
                // Other controller calls answer null, turned into a zero value for primitive
                // returns by proxy().
                return null;
            });
            return proxy(ISession.class, (name, args) -> name.equals("getController") ? controller : null);
        }

        /**
         * Builds a dynamic proxy of a binder interface backed by one Binder, answering the Object
         * methods itself and every other method through answer.
         */
        private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
            Binder binder = new Binder();
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
                switch (method.getName()) {
                    case "asBinder": return binder;
                    case "equals": return self == args[0];
                    case "hashCode": return System.identityHashCode(self);
                    case "toString": return type.getSimpleName();
                }
                Object result = answer.apply(method.getName(), args);
                Class<?> returns = method.getReturnType();
                // A null for a primitive return would fail to unbox, so the default comes from a
                // one-element array: 0, false or the like.
                return result == null && returns.isPrimitive() && returns != void.class
                        ? Array.get(Array.newInstance(returns, 1), 0) : result;
            }));
        }
    }
}
