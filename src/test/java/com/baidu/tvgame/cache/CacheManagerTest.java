/*
 * Fetches an icon over HTTP through a Volley ImageLoader built on CacheManager's cache. It then
 * stops the server, re-initialises CacheManager on the same cache directory, and expects a second
 * loader to hand back the bitmap at once from disk. Native graphics mode is needed so that
 * decoding the PNG gives a real bitmap with a real width.
 */
package com.baidu.tvgame.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.tvgame.device.ThreadPools;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** Images through the loader that TVGameApplication builds over CacheManager's cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheManagerTest {

    /**
     * Keeps the last bitmap delivered. Errors are ignored, so a failed fetch shows only as a null
     * bitmap after the wait.
     */
    private static class Listener implements ImageLoader.ImageListener {
        Bitmap bitmap;

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
            // On a miss, Volley's ImageLoader calls this at once with a null bitmap and again when
            // the image arrives, so the loop waits for a non-null value.
            bitmap = response.getBitmap();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    @Test
    public void fetchedIconComesBackFromDiskAfterARestartWithoutTheServer() throws Exception {
        ContentServer server = new ContentServer(new File("stubs/contentserver"), 0);
        String url = server.getUrl() + "files/icon_1001.png";
        File cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
        // Initialised on the application's cache directory; the second init below reuses that same
        // directory.
        CacheManager.init(cacheDir);
        Listener fetched = new Listener();
        new ImageLoader(ThreadPools.getRequestQueue(), CacheManager.getCache()).get(url, fetched);
        for (int i = 0; i < 200 && fetched.bitmap == null; i++) {
            Thread.sleep(25);
            // the loader hands out its answers in batches, after a delay on the main looper
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // The server is stopped before the second lookup, so only the copy on disk can answer it.
        server.stop();
        assertNotNull(fetched.bitmap);

        // A new start has an empty memory cache: the copy on disk answers at once.
        CacheManager.init(cacheDir);
        Bitmap cached = new ImageLoader(ThreadPools.getRequestQueue(), CacheManager.getCache())
                .get(url, new Listener()).getBitmap();

        assertNotNull(cached);
        // 96 is the width of icon_1001.png served from the stubs folder, so a decoded bitmap of
        // another size would fail here.
        assertEquals(96, cached.getWidth());
    }
}
