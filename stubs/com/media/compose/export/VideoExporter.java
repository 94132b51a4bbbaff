// Stand-in for the GL video exporter (MediaCodec decoding, the filter timeline drawn on an EGL
// surface, MediaCodec encoding and muxing), which this host cannot run. It keeps the timeline it
// is given, and writes a playable mp4 of the source to the output at the asked size and frame
// rate through ffmpeg (RxFFmpegInvoke), reporting progress, success, failure or cancel on the
// main thread. The filters are not drawn into the video.
package com.media.compose.export;

import com.spx.egl.FilterGroupList;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

public class VideoExporter {

    public interface ExportListener {
        /** progress from 0 to 1. */
        void onProgress(double progress);

        void onSuccess();

        void onFailed(Exception e);

        void onCanceled();
    }

    private final String sourcePath;
    private final String outputPath;
    private int fps = 30;
    private int width;
    private int height;
    private FilterGroupList filterGroup;
    private ExportListener listener;
    private RxFFmpegSubscriber job;

    public VideoExporter(String sourcePath, String outputPath) {
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
    }

    public VideoExporter setFps(int fps) {
        this.fps = fps;
        return this;
    }

    public VideoExporter setResolution(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public VideoExporter setFilterGroup(FilterGroupList filterGroup) {
        this.filterGroup = filterGroup;
        return this;
    }

    public VideoExporter setExportListener(ExportListener listener) {
        this.listener = listener;
        return this;
    }

    public VideoExporter start() {
        String size = "scale=" + (width > 0 ? String.valueOf(width) : "iw") + ":" + (height > 0 ? String.valueOf(height) : "ih");
        String[] command = {"ffmpeg", "-y", "-i", sourcePath, "-vf", size, "-r", String.valueOf(fps),
                "-pix_fmt", "yuv420p", outputPath};
        job = new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onProgress(1.0);
                    if (job == this) {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                if (listener != null) {
                    listener.onProgress(progress / 100.0);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCanceled();
                }
            }

            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onFailed(new Exception(message));
                }
            }
        };
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(job);
        return this;
    }

    public void cancel() {
        if (job != null) {
            job.dispose();
            RxFFmpegInvoke.getInstance().exit();
            if (listener != null) {
                listener.onCanceled();
            }
            job = null;
        }
    }
}
