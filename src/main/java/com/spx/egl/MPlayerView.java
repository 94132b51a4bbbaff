package com.spx.egl;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.daasuu.epf.filter.GlFilter;

import java.io.IOException;
import java.io.RandomAccessFile;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the GL video player (MediaPlayer decoding into an EGL surface that draws the
 * filter timeline). It draws nothing: it keeps the clock of a video of the source's real length,
 * reports the position (ms) to the progress listener while playing, sets GlFilter.thistime to it,
 * and tells the complete listener when the end is reached. The timeline (getFilterList) is the
 * real one the screens build.
 */
public class MPlayerView extends FrameLayout {

    public interface PlayCompleteListener {
        void onPlayComplete();
    }

    private static final long TICK_MS = 40;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FilterGroupList filterList = new FilterGroupList();
    private String dataSource;
    private long duration;
    private long position;
    private long lastTick;
    private boolean playing;
    private Function1<Long, Unit> progressListener;
    private PlayCompleteListener playCompleteListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            position = Math.min(duration, position + now - lastTick);
            lastTick = now;
            reportPosition();
            if (position >= duration) {
                playing = false;
                if (playCompleteListener != null) {
                    playCompleteListener.onPlayComplete();
                }
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public MPlayerView(Context context) {
        super(context);
    }

    public MPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSource(String path) {
        dataSource = path;
        duration = readDuration(path);
        position = 0;
    }

    /** Starts playing the source from its beginning. */
    public void prepare() {
        handler.removeCallbacks(tick);
        playing = false;
        position = 0;
        play();
    }

    /** Plays on from the current position, or from the beginning once the end was reached. */
    public void play() {
        if (playing || dataSource == null) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    public void pause() {
        if (playing) {
            position = Math.min(duration, position + SystemClock.uptimeMillis() - lastTick);
        }
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void seekTo(long positionMs) {
        position = Math.max(0, Math.min(duration, positionMs));
        lastTick = SystemClock.uptimeMillis();
        reportPosition();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        pause();
        dataSource = null;
    }

    /** The video's length in ms. */
    public long loadDuration(Context context, String path) {
        return readDuration(path);
    }

    public void setProgressListener(Function1<Long, Unit> listener) {
        progressListener = listener;
    }

    public void setPlayCompleteListener(PlayCompleteListener listener) {
        playCompleteListener = listener;
    }

    public FilterGroupList getFilterList() {
        return filterList;
    }

    /** Draws filter while the playback time (ms) lies in [startTime, endTime]. */
    public void addFilterGroup(long startTime, long endTime, GlFilter filter) {
        filterList.add(new FilterEntry(startTime, endTime, filter));
    }

    private void reportPosition() {
        GlFilter.thistime = position * 1000000L;
        if (progressListener != null) {
            progressListener.invoke(position);
        }
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (value != null) {
                return Long.parseLong(value);
            }
        } catch (RuntimeException e) {
            // not readable here: read the MP4 header below
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        return readMp4Duration(path);
    }

    /** The length in the MP4's movie header (moov/mvhd), in ms; 0 when there is none. */
    private static long readMp4Duration(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long pos = 0;
            long end = file.length();
            while (pos + 8 <= end) {
                file.seek(pos);
                long size = file.readInt() & 0xffffffffL;
                String type = new String(new byte[]{file.readByte(), file.readByte(), file.readByte(), file.readByte()}, "ISO-8859-1");
                long header = 8;
                if (size == 1) {
                    size = file.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (size < header) {
                    break;
                }
                if (type.equals("moov")) {
                    end = pos + size;
                    pos += header;
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = file.readUnsignedByte();
                    file.skipBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = file.readInt() & 0xffffffffL;
                    long length = version == 1 ? file.readLong() : file.readInt() & 0xffffffffL;
                    return timescale > 0 ? length * 1000 / timescale : 0;
                }
                pos += size;
            }
        } catch (IOException e) {
            // unreadable file: no length
        }
        return 0;
    }
}
