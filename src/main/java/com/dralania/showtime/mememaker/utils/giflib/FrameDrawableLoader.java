/*
 * with() registers a decoder that lets Glide turn an InputStream into a FrameSequenceDrawable,
 * then returns Glide's normal RequestManager. The static flag is checked under the class lock, so
 * concurrent first calls register the decoder only once per process.
 */
package com.dralania.showtime.mememaker.utils.giflib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.rastermill.FrameSequenceDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.InputStream;

/**
 * Glide, able to load animated covers (WebP or GIF, from a URL or a cached file) as
 * FrameSequenceDrawable: with(context).as(FrameSequenceDrawable.class).load(...).into(view).
 */
public final class FrameDrawableLoader {
    private static boolean registered;

    private FrameDrawableLoader() {
    }

    public static RequestManager with(Context context) {
        // The application context is passed because the decoder keeps it for resources, so it
        // holds no activity.
        register(context.getApplicationContext());
        return Glide.with(context);
    }

    private static synchronized void register(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        // append puts this decoder after any decoders already registered for the same source and
        // resource pair.
        Glide.get(context).getRegistry().append(InputStream.class, FrameSequenceDrawable.class,
                new ResourceDecoder<InputStream, FrameSequenceDrawable>() {
                    @Override
                    public boolean handles(InputStream source, Options options) {
                        // Accepts every stream, so this decoder is tried for any
                        // FrameSequenceDrawable request.
                        return true;
                    }

                    @Override
                    public Resource<FrameSequenceDrawable> decode(InputStream source, int width, int height, Options options) {
                        // BitmapFactory reads a single frame. A stream it can't decode gives null,
                        // so this decoder produces no resource.
                        Bitmap frame = BitmapFactory.decodeStream(source);
                        return frame == null ? null
                                : new SimpleResource<>(new FrameSequenceDrawable(context.getResources(), frame));
                    }
                });
    }
}
