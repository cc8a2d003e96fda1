package com.baidu.tvgame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.tvgame.R;
import com.baidu.tvgame.debug.QAConfig;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static String shown(AboutActivity screen) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            TextView title = (TextView) screen.findViewById(R.id.about_pop_title);
            if (title != null && title.isShown()) {
                return title.getText() + ": " + ((TextView) screen.findViewById(R.id.about_protocol)).getText();
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    @Test
    public void theServersAgreementsShowOverThePageAndBackClosesThem() throws Exception {
        ContentServer server = new ContentServer(new File("stubs/contentserver"), 0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(QAConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server_url", server.getUrl()).commit();
        QAConfig.loadConfig(app);
        try {
            AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
            screen.findViewById(R.id.about_user_protocol_btn).performClick();
            assertEquals("Service agreement: This is the service agreement of the game centre's test catalog.",
                    shown(screen));

            screen.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(null, screen.findViewById(R.id.about_pop_title));
            assertFalse(screen.isFinishing());

            screen.findViewById(R.id.about_legal_protocol_btn).performClick();
            assertEquals("Disclaimer: The games of this test catalog are placeholders.", shown(screen));
        } finally {
            server.stop();
            QAConfig.serverUrl = "";
        }
    }
}
