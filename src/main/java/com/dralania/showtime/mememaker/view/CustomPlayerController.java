/*
 * Extends the RxFFmpeg player controller with its own layout and wires player events back into it.
 * initListener registers one PlayerListener on mPlayer for errors, completion and time updates,
 * and that listener forwards each event to the controller through a weak reference. Time updates
 * store the playback position in a public field, completion resumes playback when mPlayerView
 * reports looping, and errors are only logged. initView, onResume and onPause do nothing.
 */
package com.dralania.showtime.mememaker.view;

import android.content.Context;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.utils.LogUtils;

import io.microshow.rxffmpeg.player.IMediaPlayer;
import io.microshow.rxffmpeg.player.RxFFmpegPlayerController;

import java.lang.ref.WeakReference;

public class CustomPlayerController extends RxFFmpegPlayerController {


    /**
     * Last value the player passed as current in onTimeUpdate, in the player's own unit; it stays
     * 0 until the first update arrives.
     */
    public int currentPosition;


    public static class PlayerListener implements IMediaPlayer.OnCompletionListener,
            IMediaPlayer.OnErrorListener, IMediaPlayer.OnTimeUpdateListener {

        /**
         * Held weakly so the listener registered on mPlayer does not keep the controller
         * reachable; once the controller is collected, every callback below does nothing.
         */
        private WeakReference<CustomPlayerController> controllerRef;

        PlayerListener(CustomPlayerController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            CustomPlayerController controller = controllerRef.get();
            if (controller != null) {
                controller.onCompletion(mp);
            }
        }

        @Override
        public void onError(IMediaPlayer mp, int what, String extra) {
            CustomPlayerController controller = controllerRef.get();
            if (controller != null) {
                controller.onError(mp, what, extra);
            }
        }


        @Override
        public void onTimeUpdate(IMediaPlayer mp, int current, int total) {
            CustomPlayerController controller = controllerRef.get();
            if (controller != null) {
                controller.onTimeUpdate(mp, current, total);
            }
        }
    }



    @Override
    protected void initView() {


    }

    private void onTimeUpdate(IMediaPlayer mp, int current, int total) {
        this.currentPosition = current;
    }

    @Override
    protected void initListener() {
        // Error, completion and time-update callbacks are attached here.
        PlayerListener playerListener = new PlayerListener(this);
        mPlayer.setOnErrorListener(playerListener);
        mPlayer.setOnCompleteListener(playerListener);
        mPlayer.setOnTimeUpdateListener(playerListener);
    }


    @Override
    protected void onResume() {
    }

    @Override
    protected void onPause() {
    }

    public void onCompletion(IMediaPlayer mp) {
        // Posted to the view's message queue instead of run on the callback's thread, so the
        // looping check and the resume happen on the thread that handles this view.
        this.post(new Runnable() {
            @Override
            public void run() {
                if(mPlayerView!=null && mPlayerView.isLooping()) {
                    mPlayer.resume();
                }
            }
        });
    }

    public void onError(IMediaPlayer mediaPlayer, int what, String extra) {
        LogUtils.logDebug("TAG", "onError: " + extra);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.custom_player_controller; //设置自定义的布局文件
    }

    protected CustomPlayerController() {
        super(null);
    }

    public CustomPlayerController(Context context) {
        super(context);
    }
}
