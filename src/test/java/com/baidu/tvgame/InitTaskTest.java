/*
 * Starts the app and runs the home screen's InitTask against a local content server. It checks the
 * Application that Robolectric made, points the QA settings at the server, and runs InitTask on
 * the shared scheduled executor. Along the way it collects both the messages InitTask posts to the
 * handler and the results of the two listeners.
 */
package com.baidu.tvgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.tvgame.business.BusinessManager;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.device.ThreadPools;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.HttpResult;
import com.baidu.tvgame.protocol.data.GameCategory;
import com.baidu.tvgame.protocol.data.HomeData;

import contentserver.ContentServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitTaskTest {

    private final List<Message> messages = new CopyOnWriteArrayList<Message>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) keeps a copy, because the looper recycles the original once
            // handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };

    static class Listener<T extends HttpResult> implements HttpListener<T> {
        /**
         * Read by the polling loop; volatile makes a write from any thread visible to it.
         */
        volatile T result;

        @Override
        public void onSuccess(T value) {
            result = value;
        }

        @Override
        public void onError(HttpError error) {
        }
    }

    /**
     * The what codes in arrival order, each followed by a space, so the assertions can match whole
     * codes as prefixes and substrings.
     */
    private String whats() {
        StringBuilder whats = new StringBuilder();
        for (Message msg : messages) {
            whats.append(msg.what).append(' ');
        }
        return whats.toString();
    }

    @Test
    public void appStartsThenHomeDataComesFromTheAssetAndTheServerAndTheGamesAreCounted() throws Exception {
        // Robolectric creates the manifest's Application, which opens what the screens use.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TVGameApplication);
        assertSame(app, TVGameApplication.getApplication());
        assertNotNull(TVGameApplication.imageLoader);
        assertNotNull(DatabaseManager.getInstance().getSession());

        // Port 0 lets the server pick a free port. Its URL goes into the QA prefs, and the test
        // later checks that QAConfig.serverUrl took it up.
        ContentServer server = new ContentServer(new File("stubs/contentserver"), 0);
        app.getSharedPreferences(QAConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server_url", server.getUrl()).commit();
        QAConfig.debugMode = true;
        Listener<HomeData> home = new Listener<HomeData>();
        Listener<GameCategory> categories = new Listener<GameCategory>();
        try {
            // As the home screen starts it.
            BusinessManager.getInstance().initialize(app);
            ThreadPools.getScheduledExecutor().execute(new InitTask(handler, home, categories, null));
            // Polls up to 400 times at 25 ms, about 10 s, until both listeners have a result and
            // 2001 has arrived; each round idles the main looper so the posted messages are
            // handled.
            for (int i = 0; i < 400 && (home.result == null || categories.result == null
                    || !whats().contains("2001")); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // No cached home data yet: the bundled one comes first, then the server's.
            assertTrue(whats(), whats().startsWith("2005 2006 2004 "));
            assertTrue(((HomeData) messages.get(0).obj).isOk());
            assertEquals(server.getUrl(), QAConfig.serverUrl);
            assertTrue(home.result.isOk());
            assertTrue(categories.result.isOk());
            // The installed apps were checked with the server: none of them has an update.
            assertTrue(whats(), whats().contains("2001"));
        } finally {
            // Resets the static QA state, so that later tests in the same JVM do not reach the
            // stopped server.
            server.stop();
            QAConfig.debugMode = false;
            QAConfig.serverUrl = "";
        }
    }
}
