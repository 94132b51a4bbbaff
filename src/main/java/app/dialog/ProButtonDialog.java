package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dralania.showtime.mememaker.R;

/**
 * "Watch an ad to unlock" prompt of reward-ad templates. Confirm closes it and calls the
 * listener; cancel only closes it.
 */
public class ProButtonDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener listener;

    public ProButtonDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_pro_button);
        findViewById(R.id.pro_button_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onConfirm();
        });
        findViewById(R.id.pro_button_close).setOnClickListener(v -> dismiss());
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }
}
