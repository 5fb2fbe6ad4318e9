/*
 * In-memory Volley image cache keyed by URL, with the LRU limit counted in bitmap bytes instead of
 * entries.
 */
package com.android.mglibrary.imageloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 网络图片内存缓存，按图片实际字节数计算大小
 */
public class MGBitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public MGBitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public void putBitmap(String key, Bitmap value) {
        put(key, value);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // The maxSize passed to the constructor must be in bytes. For example, a 100-pixel-wide
        // ARGB_8888 bitmap has 400 row bytes, so at height 50 it counts as 20000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }
}
