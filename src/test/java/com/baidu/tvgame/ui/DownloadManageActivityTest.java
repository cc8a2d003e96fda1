package com.baidu.tvgame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.tvgame.R;
import com.baidu.tvgame.download.DownloadFileManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadManageActivityTest {

    private static final int SIZE = 100 * 1024;

    private static void await(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, done.call());
    }

    @Test
    public void downloadInProgressPausesResumesAndIsDeleted() throws Exception {
        // A slow server: the game comes in 1 KB pieces, one each 150 ms, so the download stays in progress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/racer.apk", exchange -> {
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < SIZE / 1024; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(150);
                }
            } catch (Exception e) {
                // the app has let go of the download
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/racer.apk";
        try {
            // As the detail screen starts a download.
            DownloadFileManager.getInstance().addTask(url, "racer.apk", "TVGame", "Night Racer", "Race at night",
                    false, "", null, SIZE, true);
            final DownloadManageActivity screen = Robolectric.buildActivity(DownloadManageActivity.class).setup().get();
            final TextView first = screen.firstButton;
            final TextView progress = screen.progressView;
            await("in progress", () -> "Pause".contentEquals(first.getText()) && progress.getText().toString().matches("[1-9][0-9]?%"));
            assertEquals("Night Racer", screen.descriptionTitleView.getText().toString());

            screen.gallery.getChildAt(0).performClick();
            assertEquals("Continue", first.getText().toString());
            // The download has stopped once the manager has recorded where it got to.
            await("paused", () -> DownloadFileManager.getInstance().getTaskByUrl(url).getTotalSize() != null);
            assertEquals(Integer.valueOf(2), DownloadFileManager.getInstance().getTaskByUrl(url).getStatus());

            screen.gallery.getChildAt(0).performClick();
            await("resumed", () -> "Pause".contentEquals(first.getText()) && progress.getText().toString().matches("[1-9][0-9]?%"));

            screen.secondButton.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.metro_dialog_right_btn).performClick();
            await("deleted", () -> screen.findViewById(R.id.empty_page).getVisibility() == View.VISIBLE);
            assertNull(DownloadFileManager.getInstance().getTaskByUrl(url));
        } finally {
            server.stop(0);
        }
    }
}
