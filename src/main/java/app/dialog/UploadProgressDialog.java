package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dralania.showtime.mememaker.R;

/**
 * Progress of a memories album render and its upload: rendering, uploading, then done. The done
 * state closes itself after a second and reports onDoneAnimationEnd. Cancel closes the dialog,
 * which the running export takes as its signal to stop, and reports onCancel. The state methods
 * may be called from any thread.
 */
public class UploadProgressDialog extends Dialog {

    public interface UploadListener {
        /** The render finished for a save or share. */
        void onSucceeded();

        /** The render finished for a post (the caller checks its screen first). */
        void onFailed();

        void onDoneAnimationEnd();

        void onCancel();
    }

    private static final long DONE_SHOWN_MS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView stateText;
    private final View progressBar;
    private final View cancelButton;
    private UploadListener listener;

    public UploadProgressDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_upload_progress);
        setCancelable(false);
        stateText = findViewById(R.id.upload_progress_text);
        progressBar = findViewById(R.id.upload_progress_bar);
        cancelButton = findViewById(R.id.upload_progress_cancel);
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onCancel();
        });
    }

    public void setOnProgressListener(UploadListener listener) {
        this.listener = listener;
    }

    public void showRendering() {
        runOnMain(() -> showState("Rendering…", true));
    }

    public void showUploading() {
        runOnMain(() -> showState("Uploading…", true));
    }

    public void showFinished() {
        runOnMain(() -> {
            showState("Done", false);
            mainHandler.postDelayed(() -> {
                dismiss();
                if (listener != null) listener.onDoneAnimationEnd();
            }, DONE_SHOWN_MS);
        });
    }

    /**
     * The render is done: a post goes on through onFailed, a save or share through onSucceeded.
     */
    public void finishUpload(boolean forPost) {
        if (listener == null) {
            return;
        }
        if (forPost) {
            listener.onFailed();
        } else {
            listener.onSucceeded();
        }
    }

    private void showState(String text, boolean working) {
        stateText.setText(text);
        progressBar.setVisibility(working ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(working ? View.VISIBLE : View.GONE);
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
