/*
 * Lazily builds one image loader on the shared queue, so image downloads and service calls are
 * scheduled together.
 */
package com.landeza.wholefoodsmarket.core.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * One image loader for the app's network images, on the request queue of {@link WFMAPIManager},
 * with the decoded bitmaps kept in memory (up to an eighth of the heap).
 */
public class WFMVolleyImageLoader {

    private static ImageLoader imageLoader;

    private WFMVolleyImageLoader() {
    }

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            // Created on the first call; contexts passed later are ignored, since the queue
            // already exists.
            imageLoader = new ImageLoader(WFMAPIManager.getInstance(context).getRequestQueue(), new BitmapCache());
        }
        return imageLoader;
    }

    /**
     * Bitmaps by URL, least recently used dropped first, sized in kilobytes.
     */
    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapCache() {
            // The limit is in kilobytes: a 256 MB heap gives 262,144 KB, and an eighth of that is
            // 32,768 KB.
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            // Uses the same unit as the limit. A 1000 × 500 bitmap at 4 bytes per pixel is
            // 2,000,000 bytes, or 1,953 KB.
            return bitmap.getByteCount() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
