/*
 * Builds the app's alert dialogs on an AppCompat alert theme and keeps the one shown last in a
 * field. Every show method calls dismiss first, so at most one dialog from a helper is open at a
 * time. BaseActivity.releaseResources calls dismiss when a screen releases its resources. Toasts
 * are shown directly and are not tracked.
 */
package com.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.ixnotix.hd.wallpapers.R;

/**
 * A screen's dialogs and short messages. It keeps the dialog that it shows, so dismiss closes it.
 */
public class AlertHelper {
    /**
     * The dialog shown last, or null after dismiss; each screen's BaseActivity owns one helper.
     */
    private AlertDialog dialog;

    public void showAlert(Context context, String title, String message) {
        dismiss();
        // Built on the themed context, so the AppCompat dialog works whatever theme the caller
        // has; the OK button has no listener and only closes the dialog.
        dialog = new AlertDialog.Builder(AppUtils.getThemedContext(context))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }

    public void showMessage(Context context, String message) {
        // A short toast that is not kept, so dismiss does not affect it.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The service notice. closeOnOk ends the screen when OK is tapped.
     */
    public void showServiceDialog(final Context context, String message, boolean cancelable, final boolean closeOnOk) {
        dismiss();
        dialog = new AlertDialog.Builder(AppUtils.getThemedContext(context))
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Only an activity can be finished; with any other context, OK only closes
                        // the dialog.
                        if (closeOnOk && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }

    /**
     * updateApp 1 offers the update with a Later button; 2 requires it: no Later, no cancel.
     * An empty updateUrl opens the app's store page.
     */
    public void showUpdateDialog(final Context context, int updateApp, final String updateUrl) {
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(context))
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setCancelable(updateApp != 2)
                .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Null and empty are treated alike and both open the store page.
                        if (updateUrl == null || updateUrl.length() == 0) {
                            StoreHelper.rateApp(context);
                        } else {
                            // A view intent on the address opens whatever app handles it, such as
                            // a browser for a web address.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                        }
                    }
                });
        if (updateApp != 2) {
            builder.setNegativeButton(R.string.btn_later, null);
        }
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when a button had already closed the dialog, so a later dismiss does
        // nothing.
        dialog = null;
    }
}
