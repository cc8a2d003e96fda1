/*
 * Runs DownloadFileManager against a ContentServer in three cases. The first is a game download
 * that is paused, resumed and handed to the installer. The second is an observer added while other
 * observers sit inside a progress callback. The third is a sandbox game announced by broadcast and
 * offered in a dialog when a screen starts. Screen, an empty BaseActivity, gives the manager an
 * activity in front from which to start the installer and show dialogs. Observer records each
 * progress value and the final status, and its await pumps the main looper until onFinish has set
 * a status.
 */
package com.baidu.tvgame.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.tvgame.R;
import com.baidu.tvgame.business.TVGameManager;
import com.baidu.tvgame.dao.Download;
import com.baidu.tvgame.device.StorageUtils;
import com.baidu.tvgame.protocol.data.AppDetailInfo;
import com.baidu.tvgame.ui.BaseActivity;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        /**
         * The fields are volatile because the callbacks run on the download thread while the test
         * thread reads these fields.
         */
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
            // Cleared before stopTask so that later chunks do not stop the task again. stopTask
            // runs from inside the callback, on the download thread.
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
            // Up to 400 rounds of 25 ms. status stays -1 until onFinish, so a timeout leaves -1
            // for the asserts to catch.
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
        // 65536 bytes from a Random seeded with 7, so the content is the same on every run, and
        // the first chunk ends before the file does (checked below).
        byte[] game = new byte[64 * 1024];
        new Random(7).nextBytes(game);
        Files.write(folder.newFolder("files").toPath().resolve("racer.apk"), game);
        ContentServer server = new ContentServer(folder.getRoot(), 0);
        // The activity is set up before the download, so it is in front when the finished file's
        // installer is started.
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
            // The first progress value is where the paused run stopped. The row's current size and
            // the temp file's length must both equal it.
            long paused = observer.progress.get(0);
            // The observer's fileStatus and the row's status are both 2 after the pause.
            assertEquals(2, observer.status);
            assertEquals(Integer.valueOf(2), row.getStatus());
            assertEquals(Long.valueOf(paused), row.getCurrentSize());
            assertEquals(paused, new File(row.getTempPath()).length());
            assertTrue(paused < game.length);

            observer.status = -1;
            observer.progress.clear();
            // resumeTask returns the same id, so the resumed run continues the existing row and
            // adds no new one.
            assertEquals(id, manager.resumeTask(id, observer));
            observer.await();

            // The first chunk after the resume follows the bytes already there.
            assertEquals(0, observer.status);
            assertTrue(observer.progress.get(0) > paused);
            File apk = new File(StorageUtils.getAvailablePath(0), "racer.apk");
            // The whole file is compared with the served bytes, so a resume that skipped or
            // repeated a range fails here.
            assertArrayEquals(game, Files.readAllBytes(apk.toPath()));
            // After completion the temp file is gone, and the row holds status 3 with both sizes
            // at 65536.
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

    @Test
    public void observerThatAScreenAddsWhileADownloadReportsIsToldOfItsEnd() throws Exception {
        ContentServer server = new ContentServer(new File("stubs/contentserver"), 0);
        // The two latches form a handshake. reporting opens once a listener is inside onProgress,
        // and added holds the listeners there, for up to 5 s, until the screen's observer has been
        // registered.
        final CountDownLatch reporting = new CountDownLatch(1);
        final CountDownLatch added = new CountDownLatch(1);
        // The download thread tells these of its progress while the screen adds its own observer.
        DownloadFileManager manager = DownloadFileManager.getInstance();
        // Two blocking listeners, so addListener below runs while the download thread is inside a
        // callback of the listeners already registered.
        for (int i = 0; i < 2; i++) {
            manager.addListener(new Observer() {
                @Override
                public void onProgress(long taskId, long totalBytes, long downloadBytes) {
                    reporting.countDown();
                    try {
                        added.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            });
        }
        Observer screen = new Observer();
        try {
            // The task gets a null observer and a size of 0, so the screen's observer hears about
            // this task only through addListener.
            manager.addTask(server.getUrl() + "files/cover_1001.png", "cover_1001.png", "business", "", "",
                    true, null, null, 0, true);
            assertTrue(reporting.await(5, TimeUnit.SECONDS));
            manager.addListener(screen);
            added.countDown();
            // The screen's observer must still get onFinish with status 0, although it joined
            // after the reporting began.
            screen.await();
            assertEquals(0, screen.status);
        } finally {
            server.stop();
        }
    }

    @Test
    public void sandboxGameInstalledWhileAwayIsOfferedWhenAScreenComesBack() {
        Application app = RuntimeEnvironment.getApplication();
        TVGameManager games = TVGameManager.getInstance();
        games.registerReceivers(app);
        games.syncInstalledApps(app);
        AppDetailInfo game = new AppDetailInfo();
        game.id = "1003";
        game.package_name = "com.example.samplegame";
        game.title = "100% Blocks";
        game.gameType = 102;
        game.apk_url = "http://127.0.0.1/files/blockdrop.apk";
        // The broadcast below carries only the APK URL and a path, so the title shown later must
        // come from this saved game, found by its apk_url.
        games.saveGameInfo(game);
        // The download manager tells of the sandbox game it has installed.
        app.sendBroadcast(new Intent("com.baidu.action.PACKAGE_ADDED").putExtra("intent_extra_pkg_url", game.apk_url)
                .putExtra("intent_extra_pkg_path", "/sdcard/download/blockdrop.apk"),
                "com.baidu.tvgame.permission.APP_BROADCAST");
        // Idling delivers the broadcast. It was sent with a receiver permission, so only receivers
        // holding that permission get it.
        shadowOf(Looper.getMainLooper()).idle();

        // A screen starting afterwards is what shows the offer; the dialog is then read through
        // ShadowDialog.getLatestDialog.
        Robolectric.buildActivity(Screen.class).setup();
        ViewGroup text = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.metro_dialog_container);
        // The saved title, 100% Blocks, appears in the text of the first child of the dialog's
        // container.
        assertEquals("100% Blocks has been installed. Open it now?", ((TextView) text.getChildAt(0)).getText().toString());
        games.release(app);
    }
}
