/*
 * Checks that the help screen pages through the help pictures listed in the server's config, with
 * one dot per picture. The config is loaded as the app start does it, and the test polls until
 * config_data.json exists in the files directory before opening the screen. dots and press are
 * borrowed from BaiduGamePadActivityTest.
 */
package com.baidu.tvgame.ui;

import static com.baidu.tvgame.ui.BaiduGamePadActivityTest.dots;
import static com.baidu.tvgame.ui.BaiduGamePadActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Gallery;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.tvgame.R;
import com.baidu.tvgame.business.BusinessManager;
import com.baidu.tvgame.debug.QAConfig;

import contentserver.ContentServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SettingHelpActivityTest {

    @Test
    public void theServersHelpPicturesPageWithTheirDots() throws Exception {
        ContentServer server = Screens.startServer();
        Application app = RuntimeEnvironment.getApplication();
        try {
            // As the start loads the config, which lists the help pictures.
            BusinessManager.getInstance().initialize(app);
            BusinessManager.getInstance().loadConfig(new Handler(Looper.getMainLooper()));
            // Polls for at most 200 × 25 ms = 5 s until the loaded config has been saved.
            for (int i = 0; i < 200 && !new File(app.getFilesDir(), "config_data.json").exists(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }

            SettingHelpActivity screen = Robolectric.buildActivity(SettingHelpActivity.class).setup().get();
            // "o" marks the selected one of two dots: the first picture, then the second after
            // RIGHT.
            assertEquals("o.", dots(screen));
            press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(".o", dots(screen));
            NetworkImageView picture = (NetworkImageView) ((Gallery) screen.findViewById(R.id.snapshot_gallery)).getSelectedView();
            // The selected picture's URL is built on the test server's own URL, so the picture
            // comes from the listed config.
            assertEquals(server.getUrl() + "files/help_2.png", picture.getImageURL());
        } finally {
            server.stop();
            // Stopping the server leaves the static URL set, so it is cleared here as well.
            QAConfig.serverUrl = "";
        }
    }
}
