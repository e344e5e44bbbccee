// Stand-in for Google Mobile Ads, which Maven Central does not serve: what a banner tells its owner.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
