/*
 * Shows a bottom sheet with save, delete and cancel actions that spans the screen width. Save and
 * delete are passed to the SaveListener given to the constructor while the dialog stays open; only
 * cancel closes it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dralania.showtime.mememaker.R;

public class SaveDialog extends Dialog {
    private LinearLayout saveButton, deleteButton, cancelButton;

    public SaveDialog(Context context, SaveListener listener) {
        super(context);
        setContentView(R.layout.dialog_save);
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        bindViews();
        bindListeners(listener);
    }

    /**
     * The listener may be null, and then save and delete clicks do nothing; after handling them
     * the caller must close the dialog itself.
     */
    private void bindListeners(SaveListener listener) {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSave();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void bindViews() {
        saveButton = (LinearLayout) findViewById(R.id.dialog_save);
        deleteButton = (LinearLayout) findViewById(R.id.dialog_del);
        cancelButton = (LinearLayout) findViewById(R.id.dialog_cancel);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the decor view's padding lets the MATCH_PARENT width reach both screen edges,
        // and bottom gravity docks the sheet at the bottom; this runs each time the dialog starts.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    public interface SaveListener {
        void onSave();

        void onDelete();
    }
}
