/*
 * Launches the app the way the launcher would: it runs the androidx.startup provider, looks up the
 * launcher activity in the manifest, lets the splash start its next activity, then builds that
 * activity from the same intent. The CreatingContext shadow stands in for the platform's service
 * handling. It creates MediaPlaybackService on the first startForegroundService call, registers
 * the service's media-browser binder for bindService, and passes every start on to onStartCommand.
 * After a few seconds of both looper time and real time, the test reads the session state from the
 * static MediaPlaybackService.mMediaSession. It also reads the title and button from the
 * activity's views and draws the decor view into a bitmap.
 */
package com.taltetix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;
import androidx.startup.InitializationProvider;

import com.taltetix.android.Services.MediaPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric as Android would, lets it run, and prints what a user sees; the
 * screen goes to target/screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.RelayingSessionManager.class, StartApp.CreatingContext.class}, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Android creates a started service and serves its binder to the clients that bind it. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class CreatingContext extends ShadowContextImpl {
        /**
         * Created on the first start and reused by later ones, so there is only one service
         * instance and its binder is registered once.
         */
        private static MediaPlaybackService service;

        @Implementation
        @Override
        protected ComponentName startForegroundService(Intent intent) {
            Application app = RuntimeEnvironment.getApplication();
            if (service == null) {
                // create() runs only onCreate; the start itself is delivered by the onStartCommand
                // call below.
                service = Robolectric.buildService(MediaPlaybackService.class, intent).create().get();
                // The binder is taken from onBind with
                // MediaBrowserServiceCompat.SERVICE_INTERFACE, the action that media browser
                // clients bind with. Any bindService to the intent's component then gets this
                // service.
                shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
                        service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
            }
            // Every start gets flags 0 and start id 1.
            service.onStartCommand(intent, 0, 1);
            // Calling super still records the start in the shadow's list of started services.
            return super.startForegroundService(intent);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the androidx.startup initializers declared in the manifest, as process start would
        // on a device.
        Robolectric.setupContentProvider(InitializationProvider.class);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that answers MAIN/LAUNCHER in this package, so the test follows
        // the manifest instead of naming the splash class.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).setup().get();
        // 2100 ms of looper time is past the splash delay, which ScreensTest places between 1900
        // and 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The activity is built with the splash's own intent, so any extras in it reach the
        // activity.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // The stream and metadata threads run in real time, but their results are posted to a
        // looper that only moves when idled. Forty rounds of 100 ms of each give about four
        // seconds of both.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        TextView title = main.findViewById(R.id.tv_title);
        ImageView icon = main.findViewById(R.id.play_pause);
        PlaybackStateCompat state = MediaPlaybackService.mMediaSession.getController().getPlaybackState();
        System.out.println("activity: " + main.getClass().getSimpleName());
        System.out.println("title: " + title.getText());
        // Any drawable other than R.drawable.pause is printed as "play".
        System.out.println("button shows: " + (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.pause ? "pause" : "play"));
        // The array index is the PlaybackStateCompat code, in the order of codes 0 to 7; for
        // example, 3 prints "playing".
        System.out.println("session state: " + (state == null ? "none"
                : new String[]{"none", "stopped", "paused", "playing", "fast-forwarding", "rewinding", "buffering", "error"}[state.getState()]));

        // The decor view's size comes from the w360dp-h640dp qualifier, and NATIVE graphics mode
        // makes draw() produce real pixels.
        View root = main.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
