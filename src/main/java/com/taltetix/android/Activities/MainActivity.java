package com.taltetix.android.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.taltetix.android.PermissionUtils;
import com.taltetix.android.PlayerFragment;
import com.taltetix.android.R;
import com.taltetix.android.Services.NotificationWorker;
import com.taltetix.android.Utils.MyNotificaitons;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (!PermissionUtils.hasPermissions(this)) {
            // Request code 158 must match the code checked wherever the permission result is
            // handled.
            PermissionUtils.requestPermissions(this, 158);
        }

        // The player fragment replaces whatever the frame holds, so recreating the activity never
        // stacks a second fragment on top.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, new PlayerFragment()).commit();
        MyNotificaitons.createNotificationChannel(this);

        // A recreated activity (e.g. after rotation) keeps the worker and its schedule.
        if (savedInstanceState != null) return;

        // Stop any previously enqueued workers (safe no-op if none)
        WorkManager.getInstance().cancelAllWork();

        // Build and enqueue the periodic notification worker
        PeriodicWorkRequest notificationWork =
                new PeriodicWorkRequest.Builder(NotificationWorker.class, 15, TimeUnit.MINUTES)
                        .build();

        WorkManager.getInstance().enqueue(notificationWork);


    }


}
