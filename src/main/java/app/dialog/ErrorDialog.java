package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dralania.showtime.mememaker.R;

/**
 * Tells that a linked template could not be opened. OK closes it.
 */
public class ErrorDialog extends Dialog {

    public ErrorDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_error);
        findViewById(R.id.error_ok).setOnClickListener(v -> dismiss());
    }
}
