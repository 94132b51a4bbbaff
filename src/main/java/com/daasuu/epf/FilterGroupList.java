/*
 * Decodes a GIF completely into memory. read runs a StandardGifDecoder over the stream once and
 * fills two parallel lists, one of frames and one of their delays, which the getters then index.
 * read has to run before the getters; when it fails partway, the frames decoded before the failure
 * stay in the lists.
 */
package com.daasuu.epf;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a whole GIF into its frames and their delays, for the image overlay. The decoding is
 * Glide's GIF decoder's.
 */
public class FilterGroupList {

    /**
     * frames[i] and delays[i] describe the same frame; neither list is ever cleared, so both only
     * grow.
     */
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();

    /** Reads and decodes the GIF; 0 when it decoded, else Glide's GifDecoder status. */
    public int read(InputStream inputStream) {
        // No pooling: obtain makes a new Bitmap each time, a released Bitmap is recycled, and
        // arrays are left for the garbage collector.
        StandardGifDecoder decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
                bitmap.recycle();
            }

            @Override
            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            @Override
            public void release(byte[] bytes) {
            }

            @Override
            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            @Override
            public void release(int[] array) {
            }
        });
        decoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        // A length of 0 gives the decoder no size hint for the stream.
        int status = decoder.read(inputStream, 0);
        if (status != GifDecoder.STATUS_OK) {
            return status;
        }
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            // advance comes before getNextFrame, so the first pass renders frame 0, and
            // getDelay(i) matches the same frame.
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) {
                // If the decoder still reports STATUS_OK, a format error is returned instead, so a
                // missing frame is never reported as success.
                return decoder.getStatus() != GifDecoder.STATUS_OK ? decoder.getStatus() : GifDecoder.STATUS_FORMAT_ERROR;
            }
            frames.add(frame);
            delays.add(decoder.getDelay(i));
        }
        decoder.clear();
        return GifDecoder.STATUS_OK;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int index) {
        return frames.get(index);
    }

    /** The frame's delay in ms. */
    public int getDelay(int index) {
        return delays.get(index);
    }
}
