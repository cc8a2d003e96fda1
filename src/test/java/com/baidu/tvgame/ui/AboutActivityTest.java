package com.baidu.tvgame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.tvgame.R;
import com.baidu.tvgame.debug.QAConfig;

import contentserver.ContentServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        ContentServer server = Screens.startServer();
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

    @Test
    public void anAgreementThatArrivesWhileTheScreenIsStoppedClosesWithOneBack() throws Exception {
        ContentServer server = Screens.startServer();
        try {
            ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
            AboutActivity screen = controller.get();
            View button = screen.findViewById(R.id.about_user_protocol_btn);
            button.performClick();
            // The screen goes to the background before the answer comes; the system hides a stopped
            // activity's window.
            controller.pause().stop();
            screen.getWindow().getDecorView().setVisibility(View.INVISIBLE);
            Screens.waitFor(() -> screen.findViewById(R.id.about_pop_title).getVisibility() == View.VISIBLE);
            controller.restart().start().resume();
            screen.getWindow().getDecorView().setVisibility(View.VISIBLE);
            assertEquals("Service agreement: This is the service agreement of the game centre's test catalog.",
                    shown(screen));

            screen.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(null, screen.findViewById(R.id.about_pop_title));
            assertTrue(button.isFocusable());
            assertFalse(screen.isFinishing());
        } finally {
            server.stop();
            QAConfig.serverUrl = "";
        }
    }
}
