/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by the URL string Volley passes
 * in, and drops the least recently used ones once their total size passes the limit.
 */
package com.ixderex;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for Volley's ImageLoader, sized to an eighth of the heap.
 */
public class CacheUtils implements ImageLoader.ImageCache {

    private static CacheUtils instance;
    private final LruCache<String, Bitmap> cache;

    private CacheUtils() {
        // The limit and sizeOf are both in KiB, so a 256 MiB heap allows 32768 KiB of bitmaps.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * The context is not used; the first call creates the one shared cache.
     */
    public static synchronized CacheUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CacheUtils();
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
