/*
 * Shows a full-screen splash with a background image and a logo, both loaded through Glide, and
 * then hands over to MainActivity after two seconds. The background is decoded at the screen size
 * and the logo at 512 by 512 pixels. The delayed step starts MainActivity and finishes the splash,
 * so Back does not return to it. If the activity is already finishing or destroyed when the delay
 * ends, nothing happens.
 */
package com.taltetix.android.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.taltetix.android.R;
import com.taltetix.android.ScreenUtils;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash2);

        ImageView im_background = findViewById(R.id.background);
        ImageView im_logo = findViewById(R.id.logo);
        int[] screenSize = ScreenUtils.getscreenSize(this);
        // The override sizes decoding to the screen's width and height in pixels, taken as
        // screenSize[0] and screenSize[1].
        RequestOptions backgroundOptions = new RequestOptions().fitCenter().override(screenSize[0], screenSize[1]);
        RequestOptions logoOptions = new RequestOptions().fitCenter().override(512, 512);
        Glide.with(this).load(R.drawable.icon_background).apply(backgroundOptions).into(im_background);
        Glide.with(this).load(R.drawable.logo3).apply(logoOptions).into(im_logo);


        // The Handler is bound to the main thread's looper, so the Runnable runs on the UI thread
        // 2000 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // isDestroyed exists only from API 17, so older devices skip that check and rely
                // on isFinishing alone.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                    if (!isFinishing()) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

            }
        }, 2000);



    }
}
