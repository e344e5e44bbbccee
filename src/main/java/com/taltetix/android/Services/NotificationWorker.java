package com.taltetix.android.Services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltetix.android.Utils.MyNotificaitons;

/**
 * Run by WorkManager every 15 minutes: while the stream plays, it posts the playback notification
 * again, so the player's notification stays up.
 */
public class NotificationWorker extends Worker {

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // While paused or stopped nothing is posted, so a dismissed notification stays gone.
        if (MediaPlaybackService.isPlaying()) {
            new MyNotificaitons(getApplicationContext()).buildNotification(true,
                    MediaPlaybackService.cur_station, MediaPlaybackService.mMediaSession);
        }
        // Success even when nothing was posted, so WorkManager never retries this run.
        return Result.success();
    }
}
