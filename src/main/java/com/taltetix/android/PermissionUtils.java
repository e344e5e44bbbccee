/*
 * Checks and requests the same shared array of permissions, so adding an entry there changes both
 * calls; the outcome of a request arrives in the activity's permission-result callback with the
 * given request code.
 */
package com.taltetix.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The runtime permission the app asks for: the phone state, which pauses playback during a call.
 */
public class PermissionUtils {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    public static boolean hasPermissions(Context context) {
        for (String permission : PERMISSIONS) {
            // One missing permission is enough to report false.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, requestCode);
    }
}
