// Replacement for the PRDownloader library: one download. start() fetches the URL with
// HttpURLConnection on a background thread into dirPath/fileName.temp, and renames it to
// dirPath/fileName when the body is complete, so a partial file never has the final name.
// Progress, completion and errors are posted to the main thread. Pause keeps the .temp file and
// resume asks the server for the rest with a Range header; cancel drops the file and calls nothing.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final int RUNNING = 0;
    private static final int PAUSED = 1;
    private static final int CANCELLED = 2;

    private static volatile PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    private static final Map<Integer, DownloadRequest> active = new ConcurrentHashMap<>();
    private static final AtomicInteger lastId = new AtomicInteger();
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnProgressListener progressListener;
    private OnDownloadListener downloadListener;
    private int downloadId;
    private volatile int status = RUNNING;
    // Each (re)start gets a new run number, so a paused run still draining stops writing.
    private volatile int run;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /** Returns the id that PRDownloader.pause/resume/cancel take; ids start at 1. */
    public int start(OnDownloadListener listener) {
        this.downloadListener = listener;
        // Ids come from a counter here, whereas PRDownloader derives each id from a hash of the
        // url, dirPath and fileName, so repeating a download gives the same id.
        downloadId = lastId.incrementAndGet();
        active.put(downloadId, this);
        submit();
        return downloadId;
    }

    public static void configure(PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    /**
     * Only the status changes, and the read loop stops at its next chunk; PRDownloader also tells
     * a pause listener set on the request, and this class has no setter for one.
     */
    public static void pause(int downloadId) {
        DownloadRequest request = active.get(downloadId);
        if (request != null && request.status == RUNNING) {
            request.status = PAUSED;
        }
    }

    public static void resume(int downloadId) {
        DownloadRequest request = active.get(downloadId);
        if (request != null && request.status == PAUSED) {
            request.status = RUNNING;
            request.submit();
        }
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = active.remove(downloadId);
        if (request != null) {
            synchronized (request) {
                request.status = CANCELLED;
                request.run++;
            }
            request.tempFile().delete();
        }
    }

    public static void cancelAll() {
        for (Integer downloadId : active.keySet()) {
            cancel(downloadId);
        }
    }

    private File tempFile() {
        return new File(dirPath, fileName + ".temp");
    }

    private synchronized void submit() {
        final int thisRun = ++run;
        executor.execute(() -> download(thisRun));
    }

    private boolean current(int thisRun) {
        return run == thisRun && status == RUNNING;
    }

    private void download(int thisRun) {
        File temp = tempFile();
        HttpURLConnection connection = null;
        try {
            new File(dirPath).mkdirs();
            long received = temp.length();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            if (received > 0) {
                connection.setRequestProperty("Range", "bytes=" + received + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                fail(thisRun, new Error(code, null));
                return;
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                received = 0;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : received + length;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp, received > 0)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (!current(thisRun)) {
                        return;
                    }
                    out.write(buffer, 0, count);
                    received += count;
                    long now = System.nanoTime() / 1000000;
                    if (now - lastReport >= 100) {
                        lastReport = now;
                        reportProgress(thisRun, received, total);
                    }
                }
            }
            File target = new File(dirPath, fileName);
            target.delete();
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
            reportProgress(thisRun, received, total);
            postToMain(thisRun, () -> {
                active.remove(downloadId);
                if (downloadListener != null) {
                    downloadListener.onDownloadComplete();
                }
            });
        } catch (IOException e) {
            fail(thisRun, new Error(0, e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (status == CANCELLED) {
                temp.delete();
            }
        }
    }

    private void reportProgress(int thisRun, long received, long total) {
        if (progressListener != null) {
            Progress progress = new Progress(received, total);
            postToMain(thisRun, () -> progressListener.onProgress(progress));
        }
    }

    private void fail(int thisRun, Error error) {
        postToMain(thisRun, () -> {
            active.remove(downloadId);
            if (downloadListener != null) {
                downloadListener.onError(error);
            }
        });
    }

    /** Runs the callback on the main thread unless the run was paused or cancelled meanwhile. */
    private void postToMain(int thisRun, Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current(thisRun)) {
                callback.run();
            }
        });
    }
}
