/*
 * Button listener for the timeout dialog opened by RetryUploadCallback. OK only closes the dialog
 * and close does nothing, so neither leads to a retry. Cancel closes the dialog, shows the
 * progress dialog again if CoverActivity is on top, and repeats the findOpus lookup by the video's
 * hashes, with ShareUploadCallback handling the answer.
 */
package com.dralania.showtime.mememaker.activity;

import app.dialog.MessageDialog;
import app.util.ThreadUtils;

import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.MediaUtils;

class UploadConfirmListener implements MessageDialog.ButtonListener {
    final RetryUploadCallback retryCallback;
    final String videoPath;
    final String coverPath;
    final String name;

    UploadConfirmListener(final RetryUploadCallback retryCallback, String videoPath, String coverPath, String name) {
        this.retryCallback = retryCallback;
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        this.name = name;
    }

    /**
     * Posted to the UI thread by onCancel; the dialog is shown only while CoverActivity is the top
     * activity.
     */
    private void showProgress() {
        boolean flag = MediaUtils.isActivityOnTop("CoverActivity", retryCallback.uploadCallback.coverActivity.getApplicationContext());
        if (flag)
        {
            retryCallback.uploadCallback.coverActivity.progressDialog.show();
        }
    }

    @Override
    public void onOk(MessageDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onClose(MessageDialog dialog) {

    }

    @Override
    public void onCancel(MessageDialog dialog) {
        dialog.dismiss();
        ThreadUtils.runOnUiThread(this::showProgress);
        // The three hashes are recomputed from the stored videoPath on each cancel; they are the
        // same ones UploadCallback sends.
        ApiClient.findOpus(app.config.AppConfig.templateId, MediaUtils.getFileHash(videoPath), MediaUtils.getFileSha1(videoPath), MediaUtils.getFileSha256(videoPath), new ShareUploadCallback(this));
    }
}
