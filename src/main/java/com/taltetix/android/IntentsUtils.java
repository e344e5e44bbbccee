/*
 * Static helpers that hand text or a web address to other apps through implicit intents.
 */
package com.taltetix.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentsUtils {

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser with its default heading.
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void viewWebsite(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
