package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dralania.showtime.mememaker.R;

/**
 * Offers 720P export after 1080P was refused. Both buttons close the dialog, then call the
 * listener.
 */
public class OkCancelDialog extends Dialog {

    public interface OkCancelListener {
        void onOk();

        void onCancel();
    }

    public OkCancelDialog(Context context, OkCancelListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_ok_cancel);
        findViewById(R.id.ok_cancel_ok).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onOk();
        });
        findViewById(R.id.ok_cancel_cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onCancel();
        });
    }
}
