// Replacement for the PRDownloader library (com.mindorks.android:prdownloader), which no registry
// serves. Only the members the app calls. The work is done by request.DownloadRequest: a plain
// HttpURLConnection download on a background thread, with callbacks on the main thread.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

public final class PRDownloader {

    private PRDownloader() {
    }

    public static void initialize(Context context) {
        initialize(context, PRDownloaderConfig.newBuilder().build());
    }

    public static void initialize(Context context, PRDownloaderConfig config) {
        DownloadRequest.configure(config);
    }

    /** The file is written to dirPath/fileName once the whole body has arrived. */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void pause(int downloadId) {
        DownloadRequest.pause(downloadId);
    }

    public static void resume(int downloadId) {
        DownloadRequest.resume(downloadId);
    }

    public static void cancel(int downloadId) {
        DownloadRequest.cancel(downloadId);
    }

    public static void cancelAll() {
        DownloadRequest.cancelAll();
    }
}
