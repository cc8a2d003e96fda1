package com.baidu.tvgame.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.baidu.tvgame.dao.Download;
import com.baidu.tvgame.device.StorageUtils;
import com.baidu.tvgame.ui.BaseActivity;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A screen of the app: BaseActivity hands it to the download manager while it is in front. */
    public static class Screen extends BaseActivity {
    }

    /** Watches every task; the first chunk of a run can pause it, as the pause button does. */
    static class Observer extends DownloadFileManager.TaskObserver {
        final List<Long> progress = new CopyOnWriteArrayList<Long>();
        volatile boolean pauseAtFirstChunk;
        volatile int status = -1;

        Observer() {
            super(-1);
        }

        @Override
        public void onStart(long taskId) {
        }

        @Override
        public void onProgress(long taskId, long totalBytes, long downloadBytes) {
            progress.add(downloadBytes);
            if (pauseAtFirstChunk) {
                pauseAtFirstChunk = false;
                DownloadFileManager.getInstance().stopTask(taskId);
            }
        }

        @Override
        public void onFinish(long taskId, int fileStatus) {
            status = fileStatus;
        }

        void await() throws InterruptedException {
            for (int i = 0; i < 400 && status < 0; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void gameDownloadPausesResumesFromItsTempFileAndIsInstalled() throws Exception {
        // The stand-in's catalog with a 64 KB game, so that a pause falls in the middle.
        Files.copy(new File("stubs/contentserver/catalog.json").toPath(), folder.getRoot().toPath().resolve("catalog.json"));
        byte[] game = new byte[64 * 1024];
        new Random(7).nextBytes(game);
        Files.write(folder.newFolder("files").toPath().resolve("racer.apk"), game);
        ContentServer server = new ContentServer(folder.getRoot(), 0);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        DownloadFileManager manager = DownloadFileManager.getInstance();
        String url = server.getUrl() + "files/racer.apk";
        try {
            Observer observer = new Observer();
            observer.pauseAtFirstChunk = true;
            long id = manager.addTask(url, "racer.apk", "TVGame", "Night Racer", "", true,
                    "icon", observer, game.length, true);
            observer.await();

            Download row = manager.getTaskByUrl(url);
            long paused = observer.progress.get(0);
            assertEquals(2, observer.status);
            assertEquals(Integer.valueOf(2), row.getStatus());
            assertEquals(Long.valueOf(paused), row.getCurrentSize());
            assertEquals(paused, new File(row.getTempPath()).length());
            assertTrue(paused < game.length);

            observer.status = -1;
            observer.progress.clear();
            assertEquals(id, manager.resumeTask(id, observer));
            observer.await();

            // The first chunk after the resume follows the bytes already there.
            assertEquals(0, observer.status);
            assertTrue(observer.progress.get(0) > paused);
            File apk = new File(StorageUtils.getAvailablePath(0), "racer.apk");
            assertArrayEquals(game, Files.readAllBytes(apk.toPath()));
            assertFalse(new File(row.getTempPath()).exists());
            row = manager.getTaskByUrl(url);
            assertEquals(Integer.valueOf(3), row.getStatus());
            assertEquals(Long.valueOf(game.length), row.getCurrentSize());
            assertEquals(Long.valueOf(game.length), row.getTotalSize());

            // The system installer, started from the screen in front.
            Intent install = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(apk), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.stop();
        }
    }
}
