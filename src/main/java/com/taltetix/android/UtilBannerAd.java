package com.taltetix.android;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class UtilBannerAd {

    /**
     * Asks the banner for an ad. The view is shown only once an ad has loaded.
     */
    public static void load(final AdView adView) {
        // Set before loading so even a quick load shows the view; a failed load leaves it as it
        // was.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
