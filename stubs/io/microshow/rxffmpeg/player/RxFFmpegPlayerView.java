// Stand-in for RxFFmpeg's RxFFmpegPlayerView (io.microshow.rxffmpeg.player, a native ffmpeg
// player view, not served): a plain view that plays nothing. Only the members the code names.
package io.microshow.rxffmpeg.player;

import android.content.Context;
import android.widget.FrameLayout;

public class RxFFmpegPlayerView extends FrameLayout {
    public RxFFmpegPlayerView(Context context) {
        super(context);
    }

    public boolean isLooping() {
        return false;
    }
}
