/*
 * First callback for ApiClient.uploadWorks, built by CoverActivity.uploadVideo with the paths and
 * title of that attempt. On success it logs the upload duration, broadcasts personalUpdateAction
 * and calls onUploadFinished. A timeout or connection failure leads to a findOpus lookup by three
 * hashes of the video, answered into RetryUploadCallback. Any other error closes the dialog and
 * shows the upload-failed toast.
 */
package com.dralania.showtime.mememaker.activity;

import android.content.Intent;
import android.view.View;

import app.config.AppConfig;
import app.util.ThreadUtils;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.receiver.MyDataReceiver;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.MediaUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;

class UploadCallback implements ApiClient.ResultCallback {

    /**
     * RetryUploadCallback reads these fields directly, and UploadConfirmListener and
     * ShareUploadCallback reach them through it.
     */
    final CoverActivity coverActivity;
    final String videoPath;
    final String coverPath;
    final String name;

    UploadCallback(CoverActivity coverActivity, String videoPath, String coverPath, String name) {
        this.coverActivity = coverActivity;
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        this.name = name;
    }

    /**
     * Posted to the UI thread by onSpecialCode; the response text is not read.
     */
    private void dismissAndExit() {
        coverActivity.progressDialog.dismiss();
        coverActivity.showClearDataDialog(coverActivity);
    }

    private void dismissProgress() {
        coverActivity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(String response) {
        coverActivity.uploadEndTime = new Date().getTime();
        // A zero or negative difference skips the duration event.
        if (coverActivity.uploadEndTime - coverActivity.uploadStartTime > 0) {
            HashMap<String, String> eventData = new HashMap<>();
            eventData.put("id", app.config.AppConfig.templateId);
            eventData.put("time", (coverActivity.uploadEndTime - coverActivity.uploadStartTime) + "");
            MediaUtils.logEvent(eventData, true, AppConfig.templateId, "duration_post_video");
        }
        Intent intent = new Intent();
        intent.setAction(MyDataReceiver.personalUpdateAction);
        coverActivity.sendBroadcast(intent);

        coverActivity.onUploadFinished();
    }

    @Override
    public void onSpecialCode(String response) {
        ThreadUtils.runOnUiThread(this::dismissAndExit);
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
            // When the activity's window is not visible, the error ends here: no lookup, no toast,
            // and the dialog is not dismissed.
            if (coverActivity.getWindow().getDecorView().getVisibility() != View.VISIBLE) {
                return;
            }
            // On a timeout the upload may still have arrived, so look it up before retrying
            ApiClient.findOpus(app.config.AppConfig.templateId, MediaUtils.getFileHash(videoPath), MediaUtils.getFileSha1(videoPath), MediaUtils.getFileSha256(videoPath), new RetryUploadCallback(this));
        } else {
            // Any other error dismisses the dialog on the UI thread and posts the failure text as
            // a type-0 message.
            ThreadUtils.runOnUiThread(this::dismissProgress);
            coverActivity.sendHandlerMessage(coverActivity.messageHandler, 0, coverActivity.getResources().getString(R.string.toast_upload_failed));
        }
    }
}
