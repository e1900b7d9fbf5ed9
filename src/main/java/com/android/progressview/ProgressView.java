/*
 * Shows an indeterminate spinner in an untitled, non-cancelable dialog with a transparent
 * background, so only the spinner appears over the screen. The dialog is built once in the
 * constructor and reused. run and dismiss both check isShowing, so calling either twice in a row
 * does nothing the second time.
 */
package com.android.progressview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner in a dialog of its own: run shows it, dismiss hides it.
 */
public class ProgressView {
    private final Dialog dialog;
    private final ProgressBar progressBar;

    public ProgressView(Context context) {
        progressBar = new ProgressBar(context);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(progressBar);
        // Back presses and outside taps cannot close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setColor(int color) {
        // SRC_IN keeps the spinner's shape and replaces its color.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void run() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
