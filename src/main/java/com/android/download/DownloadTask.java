/*
 * The progress dialog opens in onPreExecute and closes in onPostExecute, both on the main thread,
 * and the fetch runs in between in doInBackground. The listener is called after the dialog is
 * gone. A failed request or read returns false and removes any partly written file.
 */
package com.android.download;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.api.ApiHelper;
import com.android.objects.MyQueue;
import com.android.progressview.ProgressView;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.android.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a wallpaper at the chosen image quality in the background and saves it in the download
 * folder as Hd Wallpapers_<id>_<file>.jpg, the name that the saved list is read from. The
 * listener hears on the main thread whether it worked. The orientation is the screen's when the
 * download was asked for; the file is the same in either.
 */
public class DownloadTask extends AsyncTask<Void, Void, Boolean> {
    private final Activity activity;
    private final MyQueue queue;
    private final DownloadListener listener;
    /**
     * Set in onPreExecute and used in onPostExecute, so it exists whenever the task is run through
     * execute.
     */
    private ProgressView progressView;

    public DownloadTask(Activity activity, MyQueue queue, int orientation, DownloadListener listener) {
        this.activity = activity;
        this.queue = queue;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        progressView = new ProgressView(activity);
        progressView.run();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The stored image_quality_frequency is the size asked of the service; 720 when it was
        // never set.
        int size = AppUtils.getInt(activity, "image_quality_frequency", 720);
        // Id 42 with file sunset is saved as Hd Wallpapers_42_sunset.jpg;
        // Utils.getDownloadedImages splits the name back at the first underscore after the prefix.
        File file = new File(Utils.getDownloadDirectory(activity, true),
                "Hd Wallpapers_" + queue.photo.id + "_" + queue.photo.file + ".jpg");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    ApiHelper.getImageUrl(activity, queue.photo, size, false)).openConnection();
            // Any status other than 200 gives false before the file is opened, so nothing is
            // written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            Logger.error(e);
            // Deletes a partly written file, so the saved list never shows it.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        progressView.dismiss();
        listener.onDownloadComplete(result, queue);
    }
}
