/*
 * Shows a bottom-anchored, full-width sheet with three image buttons and forwards each tap to a
 * CameraDialogListener, which decides what happens next, including closing the sheet. The layout
 * and button wiring are done in the constructor, so the views exist before the first show. Back
 * presses and outside touches do not close it. On devices with a navigation bar, show() switches
 * the window to immersive mode while it is briefly unfocusable.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.utils.DeviceUtils;

public class CameraDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives button taps; it stays null until setListener is called, and while it is null every
     * tap is ignored.
     */
    private CameraDialogListener listener;

    public CameraDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_camera);
        // An empty BitmapDrawable replaces the default dialog window background, so only the
        // layout's own drawing is visible.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(false);
        bindButtons();
    }

    /**
     * 沉浸式主题隐藏 NavigationBar
     */
    private void hideSystemUi(View mContentView) {
        // IMMERSIVE_STICKY exists only from API 19, so older devices keep their system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mContentView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar

        }
    }

    private void bindButtons() {
        ImageView cancel = findViewById(R.id.camera_dialog_cancel);
        cancel.setOnClickListener(this);

        ImageView camera = findViewById(R.id.camera_dialog_camera);
        camera.setOnClickListener(this);

        ImageView video = findViewById(R.id.camera_dialog_video);
        video.setOnClickListener(this);
    }


    public void setListener(CameraDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Taps never dismiss the dialog here; the listener must call dismiss() itself. Ids other
        // than the three buttons fall through the switch with no effect.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.camera_dialog_cancel:
                    listener.onCancelClick();
                    break;
                case R.id.camera_dialog_camera:
                    listener.onCameraClick();
                    break;
                case R.id.camera_dialog_video:
                    listener.onVideoClick();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning false without calling super skips Dialog's default Back handling, so Back does
        // not cancel the sheet.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Window window = this.getWindow();
        // Clearing the decor view padding lets the MATCH_PARENT width reach the screen edges, and
        // bottom gravity pins the sheet to the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置窗口高度为包裹内容
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给窗口
        window.setAttributes(lp);

        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void show() {
        int heightPixels = DeviceUtils.getNavigationBarHeight(getContext());
        if (heightPixels <= 0) {
            super.show();
        } else {
            // FLAG_NOT_FOCUSABLE is set before showing and cleared only after the immersive flags
            // are applied to the decor view, so the window does not take focus before it has those
            // flags.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Callbacks for the three buttons; each one is called once per tap on the main thread.
     */
    public interface CameraDialogListener {
        void onCameraClick();

        void onVideoClick();

        void onCancelClick();
    }
}
