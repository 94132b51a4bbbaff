/*
 * Shows a bottom sheet offering a video or a link choice and reports the pick to the TypeListener,
 * together with the type value stored by setType. Clicks never close the dialog, so the listener
 * or the caller must dismiss it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.utils.DeviceUtils;

public class TypeSelectDialog extends Dialog implements View.OnClickListener {

    private TextView videoButton, linkButton;
    private Context context;
    public TypeListener listener;
    /**
     * Passed back unchanged with each choice, and stays 0 if setType is never called.
     */
    private int type;

    public TypeSelectDialog(Context context) {
        super(context);
        getWindow().setWindowAnimations(R.style.DialogOutAndInStyle);
        setContentView(R.layout.dialog_select_type);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
        this.context = context;
        bindViews();
    }

    private void bindViews() {
        videoButton = (TextView) findViewById(R.id.select_type_video);
        linkButton = (TextView) findViewById(R.id.select_type_link);
        videoButton.setOnClickListener(this);
        linkButton.setOnClickListener(this);
    }

    public void setListener(TypeListener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // Without a listener both buttons do nothing.
        switch (v.getId()) {
            case R.id.select_type_link:
                if (listener != null) {
                    listener.onLinkSelected(type);
                }
                break;
            case R.id.select_type_video:
                if (listener != null) {
                    listener.onVideoSelected(type);
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removing the decor padding lets the full-width layout reach both screen edges, and
        // bottom gravity docks the sheet at the bottom.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void show() {
        // Uses the same navigation-bar check as the share sheet: a height of zero or less shows
        // the dialog normally; otherwise the window is added not focusable and is made focusable
        // right after.
        if (DeviceUtils.getNavigationBarHeight(getContext()) <= 0) {
            super.show();
        } else {
            // Shown as not focusable first, then made focusable again
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public interface TypeListener {
        void onVideoSelected(int type);

        void onLinkSelected(int type);
    }
}
