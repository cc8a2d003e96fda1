package com.baidu.tvgame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.avatar.AvatarHost;
import com.baidu.tvgame.R;
import com.baidu.tvgame.business.TVGameManager;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", shadows = { AvatarHost.ArchivePackageManagerShadow.class })
public class AppDetailActivityTest {

    private static String text(AppDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void aGameShowsItsDetailThenDownloadsAndStartsThroughThePluginLoader() throws Exception {
        ContentServer server = Screens.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // As the home screen does at its start.
        TVGameManager.getInstance().registerReceivers(app);
        TVGameManager.getInstance().syncInstalledApps(app);
        try {
            Intent intent = new Intent().putExtra("intent_extra_id", "1003");
            final AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
            Screens.waitFor(() -> text(detail, R.id.app_detail_title).equals("Block Drop"));
            assertEquals("Download", text(detail, R.id.app_detail_primary_btn_text));
            assertTrue(text(detail, R.id.app_detail_base_info).startsWith("Puzzle | 1.2 | 8 KB |"));
            assertTrue(text(detail, R.id.app_detail_player_vote).endsWith("9.0"));
            assertEquals("Stack the falling blocks and clear full rows.",
                    Screens.texts(detail.findViewById(R.id.app_detail_description_container)).trim());
            Screens.waitFor(() -> detail.findViewById(R.id.app_detail_snapshots_2).getVisibility() == View.VISIBLE);

            detail.findViewById(R.id.app_detail_primary_btn).performClick();
            Screens.waitFor(() -> text(detail, R.id.app_detail_primary_btn_text).equals("Play"));

            detail.findViewById(R.id.app_detail_primary_btn).performClick();
            Intent room = shadowOf(app).getNextStartedActivity();
            assertEquals("com.baidu.avatar.room.RoomActivity", room.getComponent().getClassName());
        } finally {
            Screens.stop(server);
        }
    }
}
