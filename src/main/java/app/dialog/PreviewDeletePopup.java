/*
 * Shows a bottom popup asking to confirm a delete. The constructor inflates the view and builds a
 * focusable PopupWindow, and show places it at the bottom if it isn't already showing. The delete
 * button calls DeleteListener.onDelete, and a tap on the preview_del_view area dismisses. The
 * delete path doesn't dismiss, so the listener must call dismiss if the popup should close.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralania.showtime.mememaker.R;

public class PreviewDeletePopup implements View.OnClickListener {

    public interface DeleteListener {
        void onDelete();
    }

    private Context context;
    private View popupView, outsideView;
    private TextView titleView, deleteButton;
    private PopupWindow popupWindow;

    public DeleteListener listener;

    public PreviewDeletePopup(Context context) {
        this.context = context;

        initViews();
    }

    private void initViews() {

        popupView = LayoutInflater.from(context).inflate(R.layout.preview_del_view, null);

        titleView = popupView.findViewById(R.id.preview_del_title);
        deleteButton = popupView.findViewById(R.id.preview_del_btn);
        outsideView = popupView.findViewById(R.id.preview_del_view);

        deleteButton.setOnClickListener(this);
        outsideView.setOnClickListener(this);

        // Full width and content height; the true argument makes the popup focusable, so it takes
        // touches and key input.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        // A background is set together with outside-touchable so that taps outside dismiss the
        // popup; some platform versions need a background for that.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void dismiss() {
        if (popupWindow != null) popupWindow.dismiss();
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The isShowing check stops a second showAtLocation on a window that is already displayed.
        if (popupWindow != null && !popupWindow.isShowing()) {

            // A freshly inflated fragment_preview view serves only as the anchor passed to
            // showAtLocation.
            View parent = LayoutInflater.from(context).inflate(R.layout.fragment_preview, null);
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.preview_del_btn:
                if (listener != null) listener.onDelete();
                break;
            case R.id.preview_del_view:
                dismiss();
                break;
        }
    }
}
