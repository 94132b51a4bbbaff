/*
 * Glide cache key that pairs a name with another Key, so the same base key stored under different
 * names gets separate memory and disk cache entries.
 */
package com.dralania.showtime.mememaker.utils;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class CompositeKey implements Key {
    private final Key baseKey;
    private final String cacheName;

    public CompositeKey(String cacheName, Key baseKey) {
        this.cacheName = cacheName;
        this.baseKey = baseKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CompositeKey.class != o.getClass()) return false;
        CompositeKey that = (CompositeKey) o;
        // Equality and the hash both combine the name and the base key, which keeps them
        // consistent for hash-based caches. The hash is 31 * name hash + base hash.
        return cacheName.equals(that.cacheName) && baseKey.equals(that.baseKey);
    }

    @Override
    public int hashCode() {
        int result = cacheName.hashCode();
        result = 31 * result + baseKey.hashCode();
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        try {
            // Feeds the name bytes before delegating to the base key, so the disk cache digest
            // depends on both values and on their order.
            messageDigest.update(cacheName.getBytes("UTF-8"));
            baseKey.updateDiskCacheKey(messageDigest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
