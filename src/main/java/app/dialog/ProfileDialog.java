/*
 * Shows a bottom sheet for editing a user's name and avatar. Callers supply current values through
 * setAvatar and setName and a ProfileListener through setListener, and tapping the avatar or its
 * edit icon asks the listener for a new image. Releasing the save button checks the name, shows a
 * lazily created LoadingDialog and sends the name and image URL to ApiClient.updateProfile. Its
 * callbacks close the loading dialog on the UI thread and pass the result to the listener. dismiss
 * also closes the loading dialog, and back does not close this dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ThreadUtils;

import com.bumptech.glide.Glide;
import com.shehuan.niv.NiceImageView;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.DeviceUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.ToastUtils;

public class ProfileDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public interface ProfileListener {
        void onImageClick();
        void onSuccess(String url);
        void onError(Exception e);
    }

    /**
     * Must be set before saving, since the update callbacks call it directly.
     */
    private ProfileListener listener;

    private TextView titleView, nameLabel, saveButton;
    private EditText nameInput;
    private NiceImageView avatarView;
    private ImageView editImageView;
    /**
     * Passed to ApiClient.updateProfile alongside imageUrl; setAvatar resets it to false.
     */
    private boolean imageChanged = false;
    private String imageUrl;
    /**
     * Created on the first save and reused by later ones.
     */
    private LoadingDialog loadingDialog;

    public ProfileDialog(Context context) {
        super(context);

        this.context = context;

        setContentView(R.layout.dialog_profile);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Outside taps never close it, and onKeyDown also blocks back, so closing is left to code
        // that calls dismiss.
        setCanceledOnTouchOutside(false);

        initViews();
    }

    private void hideSystemUi(View decorView) {
        // Immersive sticky mode needs API 19, so older versions keep the system bars.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        titleView = findViewById(R.id.profile_title);
        avatarView = findViewById(R.id.profile_img);
        nameLabel = findViewById(R.id.profile_name_left);
        nameInput = findViewById(R.id.profile_name);
        saveButton = findViewById(R.id.profile_btn);
        editImageView = findViewById(R.id.profile_img_set);

        avatarView.setOnClickListener(this);
        editImageView.setOnClickListener(this);
        // The lambda always returns true, so touches on the button never become click events.
        saveButton.setOnTouchListener((view, motionEvent) -> {
            onSaveTouch(view, motionEvent);
            return true;
        });
    }

    private void showEmojiFailedToast() {
        ToastUtils.showToast(context.getResources().getString(R.string.toast_emoji_failed));
    }

    private boolean onSaveTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                saveButton.animate().scaleX(0.8F).scaleY(0.8F).setDuration(100).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                saveButton.animate().scaleX(1F).scaleY(1F).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
                saveButton.animate().scaleX(1F).scaleY(1F).setDuration(100).start();
                {
                    String name = nameInput.getText().toString();
                    // A name rejected by MediaUtils.containsInvalidChar stops the save before any
                    // loading or network work, and a toast is shown instead.
                    if (MediaUtils.containsInvalidChar(name)) {
                        ThreadUtils.runOnUiThread(() -> showEmojiFailedToast());
                        return true;
                    }
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(context, R.style.CustomDialog, context.getResources().getString(R.string.load_text));
                        loadingDialog.setCancelable(true);
                    }
                    loadingDialog.show();

                    // The loading dismissals are posted through ThreadUtils.runOnUiThread, while
                    // the listener is called directly on whatever thread delivers the callback.
                    ApiClient.updateProfile(imageChanged, imageUrl, name, new ApiClient.ResultCallback() {
                        @Override
                        public void onSpecialCode(String response) {

                        }

                        @Override
                        public void onSuccess(String response) {
                            ThreadUtils.runOnUiThread(() -> dismissLoadingOnSuccess());
                            listener.onSuccess(response);
                        }

                        @Override
                        public void onError(Exception e) {
                            ThreadUtils.runOnUiThread(() -> dismissLoadingOnError());
                            listener.onError(e);
                        }

                        private void dismissLoadingOnSuccess() {
                            loadingDialog.dismiss();
                        }

                        private void dismissLoadingOnError() {
                            loadingDialog.dismiss();
                        }
                    });

                }
                break;
        }
        return true;
    }

    /**
     * Records the URL that save will send and loads it into the avatar view.
     */
    public void setAvatar(String imgUrl) {
        this.imageUrl = imgUrl;
        imageChanged = false;
        Glide.with(context).load(imgUrl).into(avatarView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * name must not be null, because length() is called on it.
     */
    public void setName(String name) {
        // Names longer than 30 characters are cut to their first 30. The cursor goes to the end of
        // the name.
        if (name.length() > 30) {
            name = name.substring(0, 30);
        }
        nameInput.setText(name);
        nameInput.setSelection(name.length());
    }

    public void setListener(ProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.profile_img:
                case R.id.profile_img_set:
                    listener.onImageClick();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super skips Dialog's own back handling, so back does
            // not dismiss this dialog.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and content height, pinned to the bottom with the decor padding removed.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void show() {
        // On devices with a navigation bar, the window is added while not focusable, the immersive
        // flags are applied to the decor view, and only then is focusability restored.
        if (DeviceUtils.getNavigationBarHeight(getContext()) <= 0) {
            super.show();
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
