package com.dralania.showtime.mememaker.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module that sizes the memory cache and the bitmap pool; component registration is left to
 * Glide's defaults.
 */
public class MyGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // A quarter of the maximum heap, used for both the memory cache and the bitmap pool
        long l = (int) Runtime.getRuntime().maxMemory() / 4;
        // The cache and the pool each get l bytes, so together they may hold half the heap; a 256
        // MB heap gives 64 MB each.
        builder.setMemoryCache(new LruResourceCache(l));
        builder.setBitmapPool(new LruBitmapPool(l));
    }


    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }


}
