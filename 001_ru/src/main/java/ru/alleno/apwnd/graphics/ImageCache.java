package ru.alleno.apwnd.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;

/**
 * Кэш изображений в памяти. Кэши с одним именем общие для всех владельцев
 * (например, все TableBox используют "PhotocatalogImageCache").
 */
public class ImageCache {

    private static final HashMap<String, LruCache<String, Bitmap>> s_caches = new HashMap<String, LruCache<String, Bitmap>>();

    private final LruCache<String, Bitmap> _cache;

    public ImageCache(Context context, String name) {
        synchronized (s_caches) {
            LruCache<String, Bitmap> cache = s_caches.get(name);
            if (cache == null) {
                // Восьмая часть доступной памяти, в килобайтах
                int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
                cache = new LruCache<String, Bitmap>(cacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        return Math.max(1, bitmap.getByteCount() / 1024);
                    }
                };
                s_caches.put(name, cache);
            }
            _cache = cache;
        }
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null)
            _cache.put(key, bitmap);
    }

    public Bitmap getBitmapFromCache(String key) {
        return key != null ? _cache.get(key) : null;
    }

    public void removeFromCache(String key) {
        if (key != null)
            _cache.remove(key);
    }
}
