/*
 * Shows a centred circular progress dialog whose progress is simulated by a Handler while the real
 * work runs elsewhere, then reports the finished path once the bar reaches 100. show() starts two
 * message chains. One cycles the dot text every second; the other climbs quickly to 70, then
 * slowly toward 95 and waits. completeWithPath() records the result and triggers a fast fill,
 * after which a duration event is logged and the listener gets onComplete with the path. dismiss()
 * stops all chains and resets the progress state.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.config.AppConfig;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.utils.DeviceUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.view.CircleProgressBar;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DownloadDialog extends Dialog {
    /**
     * Current bar value; it rises by 1 per tick in the climbing phases and by 5 per tick in the
     * final fill, so it can pass 100 (for example, 97 becomes 102).
     */
    private int progressValue = 0;
    private int stepDelay = 0;
    private boolean loadComplete = false;
    /**
     * True until the slow chain reaches 95 and stops. While it is true, completeWithPath leaves
     * the running chain to notice loadComplete on its next tick instead of starting the fill
     * itself.
     */
    private boolean slowPhase = true;
    private int dotIndex = 0;
    private long startTime = 0;
    private long endTime = 0;

    private DownloadListener listener;

    private TextView pointText;
    private CircleProgressBar progressBar;

    private String[] dots = {".", "..", "..."};
    private String resultPath = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    progressValue = progressValue + 1;
                    setProgressValue(progressValue);
                    // A completion seen during the climb switches to the final fill. Otherwise the
                    // bar ticks every 100 ms up to 70, which from 0 takes 70 ticks (about 7 s
                    // after the initial 500 ms delay), then hands over to the slow chain.
                    if (loadComplete) {
                        handler.sendEmptyMessageDelayed(2, 100);
                    } else {
                        if (progressValue < 70) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        } else {
                            handler.sendEmptyMessageDelayed(4, 2000);
                        }
                    }
                    break;
                case 2:
                    if (stepDelay <= 0) {
                        if (progressValue >= 100) {
                            stepDelay = 200;
                        } else {
                            // Spreads roughly 200 ms over the remaining distance using integer
                            // division: at 80 the delay is 200 / 20 = 10 ms, and at 95 it is 200 /
                            // 5 = 40 ms. It is computed once and reused until dismiss() resets it.
                            stepDelay = 200 / (100 - progressValue);
                        }
                    }

                    progressValue = progressValue + 5;
                    setProgressValue(progressValue);
                    if (progressValue < 100) {
                        handler.sendEmptyMessageDelayed(2, stepDelay);
                    } else {
                        // Runs once the bar reaches 100 or more; with no listener, the chain
                        // simply ends and nothing is logged.
                        if (listener != null) {
                            endTime = new Date().getTime();
                            Map<String, String> attrs = new HashMap<>();
                            attrs.put("id", AppConfig.templateId);
                            attrs.put("time", (endTime - startTime) + "");
                            MediaUtils.logEvent(attrs, true, AppConfig.templateId, "duration_import_time");
                            listener.onComplete(resultPath);
                        }
                    }
                    break;
                case 3:
                    if (dotIndex >= dots.length) {
                        dotIndex = 0;
                    }
                    pointText.setText(dots[dotIndex]);
                    dotIndex = dotIndex + 1;
                    handler.sendEmptyMessageDelayed(3, 1000);
                    break;
                case 4:
                    progressValue = progressValue + 1;
                    setProgressValue(progressValue);
                    if (loadComplete) {
                        handler.sendEmptyMessageDelayed(2, 100);
                    } else {
                        // Ticks every 2 s until 95, which from 70 is 25 ticks (about 50 s). At 95
                        // the chain stops and slowPhase is cleared, so only completeWithPath can
                        // continue the progress.
                        if (progressValue < 95) {
                            handler.sendEmptyMessageDelayed(4, 2000);
                        } else {
                            slowPhase = false;
                        }
                    }
                    break;
            }
        }
    };

    public DownloadDialog(Context context) {
        super(context);
    }

    private void startDotAnimation() {
        handler.sendEmptyMessageDelayed(3, 1000);
    }

    private void bindViews() {
        progressBar = findViewById(R.id.down_progress);
        pointText = findViewById(R.id.down_point);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        loadComplete = false;
        slowPhase = true;
        stepDelay = 0;
        progressValue = 0;
        // Passing null removes every pending message of all four codes; dotIndex and resultPath
        // are not reset.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setContentView(R.layout.dialog_down);
        setCanceledOnTouchOutside(false);
        // onCreate runs during the first show(), so the views are bound and a dot chain is started
        // before show() continues.
        bindViews();
        startDotAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.onCancel();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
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

        startTime = new Date().getTime();
        // The first show() has already started a dot chain in onCreate, so that chain is removed
        // here to keep a single one running.
        handler.removeMessages(3);
        startDotAnimation();
        // The progress chain starts 500 ms after showing, and startTime marks the beginning of the
        // logged duration.
        handler.sendEmptyMessageDelayed(1, 500);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void completeWithPath(String path) {
        resultPath = path;
        loadComplete = true;
        // If the slow chain is still running, it will see loadComplete on its next tick; once it
        // has stopped at 95, the final fill is started directly.
        if (!slowPhase) {
            handler.sendEmptyMessage(2);
        }
    }

    public void setProgressValue(int value) {
        progressBar.setProgress(value);
    }

    public interface DownloadListener {
        void onCancel();

        void onComplete(String path);
    }
}
