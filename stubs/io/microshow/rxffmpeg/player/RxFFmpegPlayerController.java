// Stand-in for RxFFmpeg's RxFFmpegPlayerController (io.microshow.rxffmpeg.player, the controls
// over its native player, not served): a plain view holding the player and its view. Only the
// members the code names.
package io.microshow.rxffmpeg.player;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class RxFFmpegPlayerController extends FrameLayout {
    protected IMediaPlayer mPlayer;
    protected RxFFmpegPlayerView mPlayerView;

    public RxFFmpegPlayerController(Context context) {
        super(context);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void onResume();

    protected abstract void onPause();
}
