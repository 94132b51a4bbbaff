/*
 * Handles the lookup repeated from the cancel button of the timeout dialog. Success and special
 * codes are handled as in UploadCallback, with the activity reached through
 * confirmListener.retryCallback.uploadCallback. An error shows no dialog: it calls uploadVideo
 * again with the listener's paths and name. That resets the start time and begins a new
 * UploadCallback chain, so a further timeout leads back through the lookup and the dialog.
 */
package com.dralania.showtime.mememaker.activity;

import android.content.Intent;

import app.config.AppConfig;
import app.util.ThreadUtils;

import com.dralania.showtime.mememaker.receiver.MyDataReceiver;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.MediaUtils;

import java.util.Date;
import java.util.HashMap;

class ShareUploadCallback implements ApiClient.ResultCallback {

    final UploadConfirmListener confirmListener;

    ShareUploadCallback(final UploadConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Posted to the UI thread by onSpecialCode; the error code is not read.
     */
    private void dismissAndExit() {
        confirmListener.retryCallback.uploadCallback.coverActivity.progressDialog.dismiss();
        confirmListener.retryCallback.uploadCallback.coverActivity.showClearDataDialog(confirmListener.retryCallback.uploadCallback.coverActivity);
    }

    @Override
    public void onSuccess(String responseStr) {
        confirmListener.retryCallback.uploadCallback.coverActivity.uploadEndTime = new Date().getTime();
        if (confirmListener.retryCallback.uploadCallback.coverActivity.uploadEndTime - confirmListener.retryCallback.uploadCallback.coverActivity.uploadStartTime > 0) {
            HashMap<String, String> eventData = new HashMap<>();
            eventData.put("id", app.config.AppConfig.templateId);
            eventData.put("time", (confirmListener.retryCallback.uploadCallback.coverActivity.uploadEndTime - confirmListener.retryCallback.uploadCallback.coverActivity.uploadStartTime) + "");
            MediaUtils.logEvent(eventData, true, AppConfig.templateId, "duration_post_video");
        }
        Intent intent = new Intent();
        intent.setAction(MyDataReceiver.personalUpdateAction);
        confirmListener.retryCallback.uploadCallback.coverActivity.sendBroadcast(intent);

        confirmListener.retryCallback.uploadCallback.coverActivity.onUploadFinished();
    }

    @Override
    public void onSpecialCode(final String errorCode) {
        ThreadUtils.runOnUiThread(this::dismissAndExit);
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        // The progress dialog is left as it is while the new upload runs.
        confirmListener.retryCallback.uploadCallback.coverActivity.uploadVideo(confirmListener.videoPath, confirmListener.coverPath, confirmListener.name);
    }

}
