/*
 * Builds and shows app-wide MessageDialog prompts (update, permissions, errors, confirmations,
 * plain messages) from fixed string resources, and keeps the last one in the shared static
 * currentDialog. Every method uses the same guard: a new dialog is created only when none is
 * stored or the stored one is not showing. A request made while another prompt is visible is
 * therefore dropped, and its listener is never called. Texts are read from
 * MyApplication.applicationContext, while the passed context is used only to construct the dialog.
 * The methods differ in layout, in which strings fill the content, cancel and OK slots, and in
 * whether the dialog can be cancelled.
 */
package app.dialog;

import android.content.Context;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.MyApplication;

public class CommonDialogs {
    /**
     * Shared by every method of this class; it still references the last dialog after that dialog
     * closes, and its isShowing() decides whether the next request is honoured. It is public, so
     * other code can reach the active prompt through it.
     */
    public static MessageDialog currentDialog;

    /**
     * Update prompt on the permission layout with title, content and both button labels; the
     * listener is passed to the dialog unchanged.
     */
    public static void showUpdateVersion(Context context, MessageDialog.ButtonListener listener) {
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = new MessageDialog(context, R.layout.new_dialog_permission);
            currentDialog.setTitle(MyApplication.applicationContext.getResources()
                    .getString(R.string.updateVersion_title))
                    .setContent(MyApplication.applicationContext.getResources()
                            .getString(R.string.updateVersion_content))
                    .setCancelText(MyApplication.applicationContext.getResources()
                            .getString(R.string.cancel))
                    .setOkText(MyApplication.applicationContext.getResources()
                            .getString(R.string.updateVersion_btn))
                    .setListener(listener)
                    .show();
        }
    }

    /**
     * Uses the grant layout and sets no title; both button labels come from the grant strings
     * rather than the generic cancel text.
     */
    public static void showGrantPermission(Context context, MessageDialog.ButtonListener listener) {
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = new MessageDialog(context, R.layout.new_dialog_grant);

            currentDialog.setContent(MyApplication.applicationContext.getResources()
                    .getString(R.string.grant_title))
                    .setCancelText(MyApplication.applicationContext.getResources()
                            .getString(R.string.grant_btn_1))
                    .setOkText(MyApplication.applicationContext.getResources()
                            .getString(R.string.grant_btn_2))
                    .setListener(listener)
                    .show();
        }
    }

    /**
     * Passes an explicit null title on the shared permission layout, unlike showUpdateVersion; the
     * OK slot carries the settings label.
     */
    public static void showStoragePermission(Context context, MessageDialog.ButtonListener listener) {
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = new MessageDialog(context, R.layout.new_dialog_permission);

            currentDialog.setTitle(null)
                    .setContent(MyApplication.applicationContext.getResources()
                            .getString(R.string.permission_title))
                    .setCancelText(MyApplication.applicationContext.getResources()
                            .getString(R.string.cancel))
                    .setOkText(MyApplication.applicationContext.getResources()
                            .getString(R.string.setting))
                    .setListener(listener)
                    .show();
        }
    }

    /**
     * Same shape as showStoragePermission, with the content and both button labels taken from the
     * screenshot strings.
     */
    public static void showScreenshotPermission(Context context, MessageDialog.ButtonListener listener) {
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = new MessageDialog(context, R.layout.new_dialog_permission);

            currentDialog.setTitle(null)
                    .setContent(MyApplication.applicationContext.getResources()
                            .getString(R.string.shot_title))
                    .setCancelText(MyApplication.applicationContext.getResources()
                            .getString(R.string.shot_btn_1))
                    .setOkText(MyApplication.applicationContext.getResources()
                            .getString(R.string.shot_btn_2))
                    .setListener(listener)
                    .show();
        }
    }

    //网络错误
    public static void showNetworkError(Context context, boolean isRetry, MessageDialog.ButtonListener listener) {
        // isRetry is forwarded as the third MessageDialog constructor argument; the OK slot is
        // labelled retry and the cancel slot cancel.
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = new MessageDialog(context, R.layout.new_dialog_finish, isRetry);

            currentDialog.setContent(MyApplication.applicationContext.getResources()
                    .getString(R.string.network_error))
                    .setCancelText(MyApplication.applicationContext.getResources()
                            .getString(R.string.cancel))
                    .setOkText(MyApplication.applicationContext.getResources()
                            .getString(R.string.retry))
                    .setListener(listener)
                    .show();
        }
    }

    //任务已超时
    public static void showTimeOut(Context context, MessageDialog.ButtonListener listener) {
        // The labels are reversed compared with showDownloadFailed: the cancel slot says retry and
        // the OK slot says cancel. Whatever MessageDialog reports for the cancel-slot button is
        // therefore the retry action.
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = new MessageDialog(context, R.layout.new_dialog_finish);

            currentDialog.setContent(MyApplication.applicationContext.getResources()
                    .getString(R.string.timeOut_title))
                    .setCancelText(MyApplication.applicationContext.getResources()
                            .getString(R.string.retry))
                    .setOkText(MyApplication.applicationContext.getResources()
                            .getString(R.string.cancel))
                    .setListener(listener)
                    .show();
        }
    }

    //下载失败
    public static void showDownloadFailed(Context context, MessageDialog.ButtonListener listener) {
        // The cancel slot says cancel and the OK slot says retry, matching showNetworkError but
        // without the extra constructor flag.
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = new MessageDialog(context, R.layout.new_dialog_finish);

            currentDialog.setContent(MyApplication.applicationContext.getResources()
                    .getString(R.string.downloadFail_title))
                    .setCancelText(MyApplication.applicationContext.getResources()
                            .getString(R.string.cancel))
                    .setOkText(MyApplication.applicationContext.getResources()
                            .getString(R.string.retry))
                    .setListener(listener)
                    .show();
        }
    }

    //退出登录
    public static void showLogOutConfirm(Context context, MessageDialog.ButtonListener listener) {
        // The cancel slot carries the log-out label and the OK slot the cancel label, so the
        // log-out action comes through the cancel-slot callback.
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = new MessageDialog(context, R.layout.new_dialog_finish);

            currentDialog.setContent(MyApplication.applicationContext.getResources()
                    .getString(R.string.logOut_title))
                    .setCancelText(MyApplication.applicationContext.getResources()
                            .getString(R.string.set_log_out))
                    .setOkText(MyApplication.applicationContext.getResources()
                            .getString(R.string.cancel))
                    .setListener(listener)
                    .show();
        }
    }

    //放弃选择
    public static void showGiveUpConfirm(Context context, MessageDialog.ButtonListener listener) {
        // The cancel slot carries the exit label and the OK slot cancel, so exiting comes through
        // the cancel-slot callback.
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = new MessageDialog(context, R.layout.new_dialog_finish);

            // This is applied before the chained setters and show(), so the prompt is already
            // non-cancelable when it appears.
            currentDialog.setCancelable(false);

            currentDialog.setContent(MyApplication.applicationContext.getResources()
                    .getString(R.string.giveUpSelect_title))
                    .setCancelText(MyApplication.applicationContext.getResources()
                            .getString(R.string.exit))
                    .setOkText(MyApplication.applicationContext.getResources()
                            .getString(R.string.cancel))
                    .setListener(listener)
                    .show();
        }
    }

    //删除草稿
    public static void showDeleteConfirm(Context context, MessageDialog.ButtonListener listener) {
        // The cancel slot carries the delete-draft label and the OK slot cancel, so deletion comes
        // through the cancel-slot callback.
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = new MessageDialog(context, R.layout.new_dialog_finish);

            currentDialog.setContent(MyApplication.applicationContext.getResources()
                    .getString(R.string.delete_title))
                    .setCancelText(MyApplication.applicationContext.getResources()
                            .getString(R.string.draft_delete))
                    .setOkText(MyApplication.applicationContext.getResources()
                            .getString(R.string.cancel))
                    .setListener(listener)
                    .show();
        }
    }

    //展示消息
    public static void showMessage(Context context, boolean singleButton,
                                   String message, MessageDialog.ButtonListener listener) {
        // The content is the caller's message as given; singleButton goes to the MessageDialog
        // constructor, and the OK slot is always labelled with the ok string.
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = new MessageDialog(context, R.layout.new_dialog_finish, singleButton);

            currentDialog.setContent(message)
                    .setCancelText("")
                    .setOkText(MyApplication.applicationContext.getResources()
                            .getString(R.string.ok))
                    .setListener(listener)
                    .show();
        }
    }

    /**
     * Privacy reminder on its own layout with a title and content; like showGiveUpConfirm, it is
     * made non-cancelable before the chained setters run.
     */
    public static void showPrivacyRepeat(Context context, MessageDialog.ButtonListener listener) {
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = new MessageDialog(context, R.layout.new_dialog_privacy);

            currentDialog.setCancelable(false);

            currentDialog.setTitle(MyApplication.applicationContext.getResources()
                    .getString(R.string.repeat_title))
                    .setContent(MyApplication.applicationContext.getResources()
                            .getString(R.string.repeat_content))
                    .setCancelText("")
                    .setOkText(MyApplication.applicationContext.getResources()
                            .getString(R.string.cancel))
                    .setListener(listener)
                    .show();
        }
    }
}
