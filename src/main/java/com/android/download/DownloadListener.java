/*
 * DownloadTask calls this on the main thread, with whether the file was saved and the same queue
 * entry it was given.
 */
package com.android.download;

import com.android.objects.MyQueue;

public interface DownloadListener {
    void onDownloadComplete(Boolean state, MyQueue queue);
}
