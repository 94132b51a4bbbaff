// Stand-in for RxFFmpeg's IMediaPlayer (io.microshow.rxffmpeg.player, a native ffmpeg player, not
// served): the player interface its controllers listen to. Only the members the code names.
package io.microshow.rxffmpeg.player;

public interface IMediaPlayer {

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        void onError(IMediaPlayer mp, int what, String extra);
    }

    interface OnTimeUpdateListener {
        void onTimeUpdate(IMediaPlayer mp, int current, int total);
    }

    void setOnCompleteListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnTimeUpdateListener(OnTimeUpdateListener listener);

    void resume();
}
