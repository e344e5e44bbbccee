/*
 * Reads the resources' display metrics to give the screen size and turn dp into pixels.
 */
package com.taltetix.android;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * Returns the screen's width and height in pixels.
     */
    public static int[] getscreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int convertDpToPixels(int dp, Context context) {
        // For example 10 dp at density 2.625 gives 26.25, rounded to 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
