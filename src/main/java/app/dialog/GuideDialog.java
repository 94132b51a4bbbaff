/*
 * Shows a two-button guide dialog that closes itself on either tap and then reports which button
 * was chosen.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.dralania.showtime.mememaker.R;

public class GuideDialog extends Dialog {
    private TextView exitView;
    private TextView tryView;

    /**
     * The content view is set in the constructor, so bindViews finds both text views before any
     * show. The listener is captured here and may be null.
     */
    public GuideDialog(Context context, GuideListener listener) {
        super(context);
        setContentView(R.layout.dialog_guide);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        bindViews();
        bindListeners(listener);
    }

    private void bindListeners(GuideListener listener) {
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so even with a null listener a
                // tap still closes it.
                dismiss();
                if (listener != null) {
                    listener.onExit();
                }
            }
        });

        tryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onTry();
                }
            }
        });
    }

    private void bindViews() {
        exitView = findViewById(R.id.dialog_exit);
        tryView = findViewById(R.id.dialog_try);
    }

    public interface GuideListener {
        void onExit();

        void onTry();
    }
}
