package com.dralania.showtime.mememaker.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.dralania.showtime.mememaker.R;

/**
 * Edits the text of a template's text layer. setText fills in the current text and shows the
 * dialog; OK closes it and hands the edited text to the listener, Cancel only closes it.
 */
public class TextInputDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm(String text);
    }

    private final EditText input;
    private OnConfirmListener listener;

    public TextInputDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_text_input);
        input = findViewById(R.id.text_input_edit);
        findViewById(R.id.text_input_ok).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onConfirm(input.getText().toString());
        });
        findViewById(R.id.text_input_cancel).setOnClickListener(v -> dismiss());
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        input.setText(text);
        input.setSelection(input.getText().length());
        show();
    }
}
