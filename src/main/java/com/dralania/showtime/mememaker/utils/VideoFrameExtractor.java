/*
 * Each start runs the extraction on a new thread. stop only sets a flag, which the loop checks
 * between frames, so a frame already being decoded is still saved but not posted.
 */
package com.dralania.showtime.mememaker.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * Takes count thumbnails spread evenly from startMs to endMs of a video, on its own thread. Each
 * saved frame is posted to the handler as message 1 with the file path as obj.
 */
public class VideoFrameExtractor {

    private final Handler handler;
    private final String videoPath;
    private final String outDir;
    private final long startMs;
    private final long endMs;
    private final int count;
    /**
     * Volatile so the worker thread sees a stop() made on the caller's thread.
     */
    private volatile boolean stopped;
    private Thread worker;

    public VideoFrameExtractor(Handler handler, String videoPath, String outDir, long startMs, long endMs, int count) {
        this.handler = handler;
        this.videoPath = videoPath;
        this.outDir = outDir;
        this.startMs = startMs;
        this.endMs = endMs;
        this.count = count;
    }

    public void start() {
        worker = new Thread(this::extract, "VideoFrameExtractor");
        worker.start();
    }

    public void stop() {
        stopped = true;
    }

    private void extract() {
        // A count of 0 would divide by zero below.
        if (count <= 0) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Frames sit step apart from startMs, so endMs itself is never taken: startMs 0, endMs
            // 10000 and count 5 give step 2000 and times 0, 2000, 4000, 6000 and 8000.
            long step = (endMs - startMs) / count;
            String name = new File(videoPath).getName();
            for (int i = 0; i < count && !stopped; i++) {
                long timeMs = startMs + step * i;
                // getFrameAtTime takes microseconds, and CLOSEST_SYNC picks the nearest keyframe,
                // so nearby times can give the same image.
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    continue;
                }
                // The time in the name keeps the frames of one video apart.
                String path = FileUtils2.saveBitmapToDir(frame, outDir, name + "_" + timeMs + ".jpeg");
                frame.recycle();
                if (!stopped) {
                    handler.sendMessage(Message.obtain(handler, 1, path));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
