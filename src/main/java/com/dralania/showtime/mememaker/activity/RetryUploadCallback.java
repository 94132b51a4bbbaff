/*
 * Receives the result of the findOpus lookup that UploadCallback starts after a timeout or
 * connection failure. Success is handled as a finished upload: it logs the duration, broadcasts
 * personalUpdateAction and calls onUploadFinished. A special code dismisses the progress dialog
 * and calls showClearDataDialog. An error opens the timeout dialog, whose UploadConfirmListener
 * can repeat the lookup. The activity is reached through uploadCallback.coverActivity.
 */
package com.dralania.showtime.mememaker.activity;

import android.content.Intent;

import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.util.ThreadUtils;

import com.dralania.showtime.mememaker.receiver.MyDataReceiver;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.MediaUtils;

import java.util.Date;
import java.util.HashMap;

class RetryUploadCallback implements ApiClient.ResultCallback {
    final UploadCallback uploadCallback;

    RetryUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    /**
     * Posted to the UI thread by onSpecialCode; the error code itself is not read.
     */
    private void dismissAndExit() {
        uploadCallback.coverActivity.progressDialog.dismiss();
        uploadCallback.coverActivity.showClearDataDialog(uploadCallback.coverActivity);
    }

    private void showRetryDialog(String videoPath, String coverPath, String name) {
        // The progress dialog is dismissed only when CoverActivity is on top, but the timeout
        // dialog is shown either way. It carries the original paths and name, so a repeated lookup
        // uses the same file.
        boolean flag = MediaUtils.isActivityOnTop("CoverActivity", uploadCallback.coverActivity.getApplicationContext());
        if (flag) {
            uploadCallback.coverActivity.progressDialog.dismiss();
        }
        CommonDialogs.showTimeOut(uploadCallback.coverActivity, new UploadConfirmListener(this, videoPath, coverPath, name));
    }

    @Override
    public void onSuccess(String responseStr) {
        // uploadStartTime still holds the time of the last uploadVideo call, so the logged
        // duration spans the failed upload and this lookup.
        uploadCallback.coverActivity.uploadEndTime = new Date().getTime();
        if (uploadCallback.coverActivity.uploadEndTime - uploadCallback.coverActivity.uploadStartTime > 0) {
            HashMap<String, String> eventData = new HashMap<>();
            eventData.put("id", app.config.AppConfig.templateId);
            eventData.put("time", (uploadCallback.coverActivity.uploadEndTime - uploadCallback.coverActivity.uploadStartTime) + "");
            MediaUtils.logEvent(eventData, true, AppConfig.templateId, "duration_post_video");
        }
        Intent intent = new Intent();
        intent.setAction(MyDataReceiver.personalUpdateAction);
        uploadCallback.coverActivity.sendBroadcast(intent);

        uploadCallback.coverActivity.onUploadFinished();
    }

    @Override
    public void onSpecialCode(final String errorCode) {
        ThreadUtils.runOnUiThread(this::dismissAndExit);
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        // These come from the UploadCallback that started this chain.
        final String videoPath = uploadCallback.videoPath;
        final String coverPath = uploadCallback.coverPath;
        final String name = uploadCallback.name;
        ThreadUtils.runOnUiThread(() -> showRetryDialog(videoPath, coverPath, name));
    }

}
