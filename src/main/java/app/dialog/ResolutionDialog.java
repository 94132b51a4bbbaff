/*
 * Two-row dialog in the CustomDialog style that reports the chosen export size to a listener
 * passed in at construction.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dralania.showtime.mememaker.R;

/**
 * Export resolution choice. The rows only call the listener, which closes the dialog.
 */
public class ResolutionDialog extends Dialog {

    public interface OnResolutionSelectListener {
        void onSelect720();

        void onSelect1080();
    }

    public ResolutionDialog(Context context, OnResolutionSelectListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_resolution);
        // With a null listener, neither row does anything and the dialog stays open until it is
        // closed some other way.
        findViewById(R.id.resolution_720).setOnClickListener(v -> {
            if (listener != null) listener.onSelect720();
        });
        findViewById(R.id.resolution_1080).setOnClickListener(v -> {
            if (listener != null) listener.onSelect1080();
        });
    }
}
