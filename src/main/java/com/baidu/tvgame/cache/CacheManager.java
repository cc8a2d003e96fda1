/*
 * Call init once with a cache folder before getCache, which returns null until then. The
 * ImageCache built there checks memory first and then the PNG file, refilling memory on a disk
 * hit; each putBitmap writes to both.
 */
package com.baidu.tvgame.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image cache behind the Volley ImageLoader: decoded bitmaps in memory (an eighth of the
 * heap, least recently used first out), and a PNG copy of each under the cache folder so that
 * images come back without the network after the app restarts.
 */
public final class CacheManager {

    private static ImageLoader.ImageCache cache;

    public static void init(File cacheDir) {
        final File dir = new File(cacheDir, "images");
        dir.mkdirs();
        final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
                (int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        cache = new ImageLoader.ImageCache() {

            @Override
            public Bitmap getBitmap(String url) {
                Bitmap bitmap = memory.get(url);
                if (bitmap == null) {
                    // A missing file throws FileNotFoundException, caught below, and a file that
                    // does not decode leaves bitmap null, so neither case reaches memory.
                    try (FileInputStream in = new FileInputStream(fileFor(url))) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        // not on disk either
                    }
                    if (bitmap != null) {
                        memory.put(url, bitmap);
                    }
                }
                return bitmap;
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                // Memory is filled first, so the bitmap still serves if the PNG write fails.
                memory.put(url, bitmap);
                try (FileOutputStream out = new FileOutputStream(fileFor(url))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    // the copy in memory still serves
                }
            }

            private File fileFor(String url) {
                return new File(dir, url.replaceAll("[^A-Za-z0-9.-]", "_") + ".png");
            }
        };
    }

    public static ImageLoader.ImageCache getCache() {
        return cache;
    }
}
