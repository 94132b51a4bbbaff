/*
 * Shows a two-button dialog: cancel just dismisses, while archive dismisses and then calls the
 * ArchiveListener given to the constructor. The constructor sets the layout before initViews so
 * the views can be found, then binds the listener, which may be null.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.dralania.showtime.mememaker.R;

public class MomentDialog extends Dialog {

    public interface ArchiveListener {
        void onArchive();
    }

    private TextView cancelView, archiveView;

    public MomentDialog(Context context, ArchiveListener listener) {
        super(context);

        setContentView(R.layout.dialog_moment);
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        initViews();
        bindListeners(listener);
    }

    private void bindListeners(ArchiveListener listener) {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        archiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Called after dismiss, so the callback runs with the dialog already closing.
                if (listener != null) listener.onArchive();
            }
        });
    }

    private void initViews() {

        cancelView = findViewById(R.id.dialog_cancel);
        archiveView = findViewById(R.id.dialog_archive);
    }
}
