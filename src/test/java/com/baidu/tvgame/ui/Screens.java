/*
 * Helpers shared by the screen tests. startServer serves the stubs/contentserver directory and
 * writes its URL into the QA preferences before loading them, so it must run before a screen that
 * contacts the server is built; stop undoes both. waitFor polls with real sleeps while advancing
 * the looper, press sends D-pad keys through the view root, and texts flattens the visible text
 * views into one line each.
 */
package com.baidu.tvgame.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.tvgame.debug.QAConfig;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the screens' tests share: the content server, waiting for the app, keys and texts. */
final class Screens {

    /** The content-server stand-in, with the app's QA setting pointed at it. */
    static ContentServer startServer() throws IOException {
        ContentServer server = new ContentServer(new File("stubs/contentserver"), 0);
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously rather than in the background like apply, so loadConfig on
        // the next line reads the new URL.
        app.getSharedPreferences(QAConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server_url", server.getUrl()).commit();
        QAConfig.loadConfig(app);
        return server;
    }

    static void stop(ContentServer server) {
        server.stop();
        // The static URL outlives the server, so it is cleared as well.
        QAConfig.serverUrl = "";
    }

    /** Runs the main looper, its clock with the real one, while the workers answer. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits at most 400 × 25 ms = 10 s, and the looper's clock advances by the same 25 ms as
        // each real sleep.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        // Fails the test if the condition is still false after the last try.
        assertTrue(done.getAsBoolean());
    }

    /** A remote-control key through the window's input pipeline, out of touch mode as on a TV. */
    static void press(Activity activity, int code) {
        // Leaving touch mode and giving the window focus lets the D-pad keys move focus.
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false);
        activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        // Down and up share one timestamp, and the looper is idled after each so its handling
        // finishes before the next.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now,
                    action, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_DPAD));
            ShadowLooper.idleMainLooper();
        }
    }

    /** The texts shown under a view, one a line. */
    static String texts(View view) {
        // A hidden or gone view contributes nothing, and neither do any of its descendants.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            // Each TextView's text is followed by a newline. For example, a group holding "A" and
            // "B" gives "A\nB\n".
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
