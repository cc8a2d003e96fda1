/*
 * Drives BusinessManager against a ContentServer that serves the stubs/contentserver folder. The
 * test points QAConfig at the server through its preferences, lets the manager initialize and
 * fetch its config, and then pumps the main looper until results arrive. Results are read through
 * three channels: a StartToast posted to the handler, values stored through PreferenceUtils, and a
 * cover unpacked under StorageUtils.getBusinessDir(). In finally, the server is stopped and the
 * static QAConfig.serverUrl is cleared, so later tests in the same JVM do not reach a dead URL.
 */
package com.baidu.tvgame.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.device.PreferenceUtils;
import com.baidu.tvgame.device.StorageUtils;
import com.baidu.tvgame.protocol.data.StartToast;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusinessManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StartToast toast;

    /**
     * The handler is bound to the main looper, so it sees messages only when the test idles that
     * looper. Only a message with what 2008 is kept, and its obj is cast to StartToast.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2008) {
                toast = (StartToast) msg.obj;
            }
        }
    };

    /** The covers folder holds an unpacked cover: a folder with the cover's XML at its top. */
    private static boolean coverUnpacked() {
        File[] covers = new File(StorageUtils.getBusinessDir()).listFiles();
        // Exactly one entry is expected, and it must be a folder with animation.xml in it. A lone
        // archive that has not been unpacked, or a second entry, gives false. A missing directory
        // makes listFiles return null, which also gives false.
        return covers != null && covers.length == 1 && new File(covers[0], "animation.xml").exists();
    }

    @Test
    public void configFromTheServerGivesTheToastTheSwitchesAndTheCoverOfTheSplash() throws Exception {
        ContentServer server = new ContentServer(new File("stubs/contentserver"), 0);
        Application app = RuntimeEnvironment.getApplication();
        // commit, not apply, so the URL is written before QAConfig.loadConfig reads the
        // preferences on the next line.
        app.getSharedPreferences(QAConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server_url", server.getUrl()).commit();
        QAConfig.loadConfig(app);
        try {
            // As the home screen (initialize) and the start (loadConfig) do.
            BusinessManager manager = BusinessManager.getInstance();
            manager.initialize(app);
            manager.loadConfig(handler);
            // Waits up to 400 rounds of 25 ms, about ten seconds, for both the toast and the
            // unpacked cover. Sleeping lets work on other threads progress, and idling delivers
            // what that work posts to the main looper. When time runs out the loop just ends, and
            // the asserts below show what is missing.
            for (int i = 0; i < 400 && (toast == null || !coverUnpacked()); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals("Welcome to the game centre", toast.getContent());
            // The server's switches are stored as ints. 0 is the default passed to getValue, so
            // reading 1 shows the server's value was written.
            assertEquals(1, (int) PreferenceUtils.getValue(app, "category_display", 0));
            assertEquals(1, (int) PreferenceUtils.getValue(app, "sandbox_mode", 0));
            assertTrue(coverUnpacked());
            assertNotNull(manager.generateView(1, app));
            manager.resetAnimation();
        } finally {
            server.stop();
            QAConfig.serverUrl = "";
        }
    }

    @Test
    public void toastOfEveryDayIsShownOnlyOnceADay() throws Exception {
        // Writes a private copy of the catalog with is_cycle switched from 0 to 1. The replace
        // needs the exact text "is_cycle": 0 with one space; if the text differs, the copy comes
        // out unchanged.
        String catalog = new String(Files.readAllBytes(new File("stubs/contentserver/catalog.json").toPath()), "UTF-8");
        Files.write(folder.getRoot().toPath().resolve("catalog.json"),
                catalog.replace("\"is_cycle\": 0", "\"is_cycle\": 1").getBytes("UTF-8"));
        // The config points at the cover archive, so files/cover.zip is copied next to the edited
        // catalog for this server to serve.
        Files.copy(new File("stubs/contentserver/files/cover.zip").toPath(),
                folder.newFolder("files").toPath().resolve("cover.zip"));
        ContentServer server = new ContentServer(folder.getRoot(), 0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(QAConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server_url", server.getUrl()).commit();
        QAConfig.loadConfig(app);
        try {
            BusinessManager manager = BusinessManager.getInstance();
            manager.initialize(app);
            manager.loadConfig(handler);
            for (int i = 0; i < 400 && toast == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Welcome to the game centre", toast.getContent());

            // The next start on the same day: the config comes (and is cached again), no toast.
            toast = null;
            // The fetched config is cached as config_data.json in the app's files. Deleting it and
            // waiting for it to come back is how the test knows the second loadConfig has
            // finished, since no toast is expected to signal that.
            File cached = app.getFileStreamPath("config_data.json");
            assertTrue(cached.delete());
            manager.loadConfig(handler);
            for (int i = 0; i < 400 && !cached.exists(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One more idle after the file appears, so a toast posted just after the cache write
            // would still be delivered and caught by assertNull.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(cached.exists());
            // The first run has already shown the daily toast, so the same day's second config
            // must not post it again.
            assertNull(toast);
        } finally {
            server.stop();
            QAConfig.serverUrl = "";
        }
    }
}
