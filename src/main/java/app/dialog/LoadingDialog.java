/*
 * Shows a centred loading dialog built on ProgressDialog but with its own layout: an optional
 * message, a spinning progress bar and a hidden animation view. show() resets it to the spinner
 * state each time. playSuccessAnimation() swaps in a success animation and text, then dismisses
 * the dialog 200 ms after the animation ends and calls the end listener. Back presses reach the
 * cancel listener only while the internal cancelable flag is true, and the success animation
 * clears that flag.
 */
package app.dialog;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.ThreadUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.utils.DeviceUtils;

public class LoadingDialog extends ProgressDialog {
    private String message;
    private Context context;
    private TextView textView;
    private ProgressBar progressBar;
    private LottieAnimationView lottieView;

    private LoadingCancelListener cancelListener;

    /**
     * Gates only the cancel listener, separately from Dialog.setCancelable; it is false from
     * playSuccessAnimation until the next show().
     */
    private boolean cancelable = true;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
        this.context = context;
    }

    public LoadingDialog(Context context, int theme, String message) {
        super(context, theme);
        this.message = message;
        this.context = context;
    }

    /**
     * A null message hides the text view entirely; the message is fixed at construction.
     */
    private void showMessage() {
        if (message != null) {
            textView.setText(message);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        textView = findViewById(R.id.tv_load_dialog);
        progressBar = findViewById(R.id.tv_load_progressbar);
        lottieView = findViewById(R.id.tv_load_lottie);
    }

    /**
     * Uses views bound in onCreate, so the dialog must have been shown at least once before this
     * is called.
     */
    public void playSuccessAnimation(final LoadingEndListener endListener) {
        cancelable = false;
        textView.setText(context.getResources().getString(R.string.load_upload_end));
        lottieView.setAnimation("uploaded_motion.json");
        progressBar.setVisibility(View.INVISIBLE);
        lottieView.setVisibility(View.VISIBLE);
        // Clearing old listeners first keeps repeated calls from queuing several dismissals and
        // end callbacks on one animation.
        lottieView.removeAllAnimatorListeners();
        lottieView.playAnimation();
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Dismissal waits 200 ms after the last frame, so the finished animation stays
                // visible briefly.
                ThreadUtils.runDelayed(() -> {
                    dismiss();
                    if (endListener != null) {
                        endListener.onEnd();
                    }
                }, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void setCancelListener(LoadingCancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void dismiss() {
        // super.dismiss can throw IllegalArgumentException when the window is no longer attached,
        // for example when the delayed dismissal runs after its screen has gone. The exception is
        // printed and ignored.
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.new_loading);

        bindViews();

        showMessage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back still reaches the default Dialog handling whether or not the listener is told.
        if (keyCode == KeyEvent.KEYCODE_BACK && cancelListener != null && cancelable) {
            cancelListener.onCancel();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置窗口高度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给窗口
        window.setAttributes(lp);

        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    @Override
    public void show() {
        int heightPixels = DeviceUtils.getNavigationBarHeight(getContext());
        if (heightPixels <= 0) {
            super.show();
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        // Runs after super.show, which on the first call triggers onCreate and binds the views
        // used here; this undoes any earlier success animation.
        cancelable = true;
        progressBar.setVisibility(View.VISIBLE);
        lottieView.setVisibility(View.INVISIBLE);
    }

    public interface LoadingCancelListener {
        void onCancel();
    }

    public interface LoadingEndListener {
        void onEnd();
    }
}
