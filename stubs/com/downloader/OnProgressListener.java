// Replacement for the PRDownloader library: the progress listener, called on the main thread.
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
