/*
 * Robolectric tests of what the app's screens do: the splash's timed hand-off to MainActivity,
 * what MainActivity sets up on launch, the station title, the close confirmation and the links
 * behind its icons. Every test except the splash one goes through startMain, which starts the
 * playback service before launching the activity; both steps come from Host. The title and close
 * tests then poll through waitFor, because stream metadata and playback state change on other
 * threads. The title test also writes to MediaPlaybackService.cur_station, a static station that
 * the service and the activity both read.
 */
package com.taltetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkManager;

import com.taltetix.android.Activities.MainActivity;
import com.taltetix.android.Activities.SplashActivity;
import com.taltetix.android.Services.MediaPlaybackService;
import com.taltetix.android.Services.NotificationWorker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class ScreensTest extends Host {

    /**
     * Starts the service on Host's stream before MainActivity is launched.
     */
    private ActivityController<MainActivity> startMain() throws Exception {
        startService(streamUrl());
        return launchMain();
    }

    @Test
    public void splashOpensMainOnceAfterTwoSeconds() {
        // setup() takes the activity through create, start and resume, so the splash delay is
        // already posted when this returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Looper time is virtual here and only moves when idled, so these two steps bound the
        // delay: nothing has started by 1900 ms, but by 2100 ms MainActivity has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so a second null shows
        // MainActivity was started only once.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // A splash finished before its delay runs must start nothing when that time passes.
        SplashActivity left = Robolectric.buildActivity(SplashActivity.class).setup().get();
        left.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void mainShowsThePlayerAndSchedulesTheWorker() throws Exception {
        MainActivity activity = startMain().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof PlayerFragment);
        // The phone-state permission is requested on launch with request code 158.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(158, request.requestCode);
        assertEquals(android.Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // The notification channel must exist once the activity is up.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("default_channel_id"));
        // Exactly one NotificationWorker job may be pending or running under its class-name tag;
        // finished ones are not counted.
        assertEquals(1, WorkManager.getInstance(activity).getWorkInfosByTag(NotificationWorker.class.getName()).get()
                .stream().filter(info -> !info.getState().isFinished()).count());
    }

    @Test
    public void titleShowsTheStationOrUnknown() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        TextView title = controller.get().findViewById(R.id.tv_title);
        // Waits until the service's station name equals Host's streamTitle before overwriting it,
        // so the test's value cannot be replaced by a late update.
        waitFor(() -> streamTitle.equals(MediaPlaybackService.cur_station.getName()));
        MediaPlaybackService.cur_station.setName("Test FM");
        // Only a pause and resume follows the rename, so the title must be refreshed from
        // cur_station on resume or later.
        controller.pause().resume();
        waitFor(() -> title.getText().toString().equals("Test FM"));
        // An empty station name must show the unknown string rather than a blank title.
        MediaPlaybackService.cur_station.setName("");
        controller.pause().resume();
        waitFor(() -> title.getText().toString().equals(controller.get().getString(R.string.unknown)));
    }

    @Test
    public void closeAsksAndYesStopsAndFinishes() throws Exception {
        MainActivity activity = startMain().get();
        // Close is only tested once playback has actually reached STATE_PLAYING.
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        activity.findViewById(R.id.icon_close).performClick();
        AlertDialog no = (AlertDialog) ShadowDialog.getLatestDialog();
        no.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismissal is posted to the main looper, so the looper is idled before checking that
        // the dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(no.isShowing());
        assertFalse(activity.isFinishing());

        // A second click builds a new dialog, which getLatestDialog now returns.
        activity.findViewById(R.id.icon_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Positive must both stop the session, reaching STATE_STOPPED, and finish the activity.
        waitFor(() -> state() == PlaybackStateCompat.STATE_STOPPED);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharePrivacyAndLinksOpenTheirPages() throws Exception {
        MainActivity activity = startMain().get();
        activity.findViewById(R.id.icon_share).performClick();
        // Sharing goes through a chooser; the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // ids and pages are matched by index, so both arrays must keep the same length and order.
        int[] ids = {R.id.icon_privacy, R.id.facebook, R.id.insta, R.id.twitter, R.id.youtube, R.id.snapchat,
                R.id.live_path, R.id.hukumnama};
        String[] pages = {activity.getString(R.string.privacy_policy), "https://www.facebook.com/ExampleStation/",
                "https://www.instagram.com/ExampleStation/", "https://twitter.com/ExampleStationOnAir",
                "https://youtube.com/SampleChannelOnAir", "https://www.snapchat.com/add/SampleChannel",
                "http://stream-site.example/app/path.php", "http://stream-site.example/app/hukamnama.php"};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // Each click is read straight away, so every iteration sees only the intent its own
            // click started.
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getDataString());
        }
    }
}
