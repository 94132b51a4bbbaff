package com.dralania.showtime.mememaker.utils;

import android.os.Handler;

import app.config.AppConfig;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Reports one FFmpegUtils job to its screen. When ffmpeg finishes, the handler gets what with
 * obj = the job's output path. A slot clip (the five-argument form) is first listed in the concat
 * list file and recorded in AppConfig.sourcePathMap under its clip number, which the merge waits for.
 * A failed or cancelled job sends nothing.
 */
public class FFmpegTaskSubscriber extends RxFFmpegSubscriber {
    private static final String TAG = "FFmpegTaskSubscriber";

    private final String path;
    private final Handler handler;
    private final int what;
    private final int clipNo;
    private final String listPath;

    public FFmpegTaskSubscriber(String path, Handler handler, int what) {
        this(-1, path, handler, null, what);
    }

    public FFmpegTaskSubscriber(int clipNo, String dst, Handler handler, String imgValue, int what) {
        this.clipNo = clipNo;
        this.path = dst;
        this.handler = handler;
        this.listPath = imgValue;
        this.what = what;
    }

    @Override
    public void onFinish() {
        if (listPath != null) {
            try (FileWriter list = new FileWriter(listPath, true)) {
                list.write("file '" + path + "'\r\n");
            } catch (IOException e) {
                LogUtils.logError(TAG, "list " + listPath + ": " + e);
            }
            AppConfig.sourcePathMap.put(clipNo, path);
        }
        handler.sendMessage(handler.obtainMessage(what, path));
    }

    @Override
    public void onProgress(int progress, long progressTime) {
        LogUtils.logDebug(TAG, "onProgress: " + progress + "% " + path);
    }

    @Override
    public void onCancel() {
        LogUtils.logDebug(TAG, "onCancel: " + path);
    }

    @Override
    public void onError(String message) {
        LogUtils.logError(TAG, "onError: " + path + " " + message);
    }
}
