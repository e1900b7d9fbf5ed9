/*
 * Sends a chooser for ACTION_SEND with the saved file as a file URI stream and the name as the
 * subject.
 */
package com.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareHelper {

    /**
     * Offers the saved image at path to the apps that take images.
     */
    public static void shareImage(Context context, String path, String name) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The chooser lists every app that accepts image/jpeg.
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
