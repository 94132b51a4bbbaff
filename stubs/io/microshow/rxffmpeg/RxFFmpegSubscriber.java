// Replacement for RxFFmpeg's RxFFmpegSubscriber (io.microshow.rxffmpeg, not served): the
// callbacks of one ffmpeg job, delivered on the main thread until dispose().
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {
    private volatile boolean disposed;

    public abstract void onFinish();

    /** progress in percent (0 to 100); progressTime the output time reached, in microseconds. */
    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    /** No callback is delivered after this. */
    public void dispose() {
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
