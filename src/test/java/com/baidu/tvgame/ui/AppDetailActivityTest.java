package com.baidu.tvgame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.avatar.AvatarHost;
import com.baidu.tvgame.R;
import com.baidu.tvgame.business.TVGameManager;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.data.AppDetailInfo;
import com.baidu.tvgame.protocol.data.GameDetailData;
import com.google.gson.Gson;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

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

    /** The description layer's text, opened from the page and closed again with BACK. */
    private static String description(AppDetailActivity detail) {
        detail.findViewById(R.id.app_detail_description_container).performClick();
        String shown = text(detail, R.id.app_detail_pop_description);
        detail.onBackPressed();
        return shown;
    }

    @Test
    public void aPageReusedForAnotherGameShowsThatGamesDescriptionAndScreenshots() throws Exception {
        ContentServer server = Screens.startServer();
        try {
            ActivityController<AppDetailActivity> controller = Robolectric.buildActivity(AppDetailActivity.class,
                    new Intent().putExtra("intent_extra_id", "1003")).setup();
            final AppDetailActivity detail = controller.get();
            Screens.waitFor(() -> detail.findViewById(R.id.app_detail_snapshots_2).getVisibility() == View.VISIBLE);
            assertEquals("Stack the falling blocks and clear full rows.", description(detail));

            // Desert Rally has one screenshot where Block Drop has two.
            controller.newIntent(new Intent().putExtra("intent_extra_id", "1002"));
            Screens.waitFor(() -> ((NetworkImageView) detail.findViewById(R.id.app_detail_snapshots_1)).getImageURL()
                    .endsWith("shot_1002_1.png"));
            assertEquals(View.INVISIBLE, detail.findViewById(R.id.app_detail_snapshots_2).getVisibility());
            assertEquals("Three rally stages across the dunes, against the clock.", description(detail));
        } finally {
            Screens.stop(server);
        }
    }

    @Test
    public void aGameWithoutScreenshotsOrSizeShowsNoOldScreenshotsAndDownloads() throws Exception {
        ContentServer server = Screens.startServer();
        try {
            final AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                    new Intent().putExtra("intent_extra_id", "1003")).setup().get();
            Screens.waitFor(() -> detail.findViewById(R.id.app_detail_snapshots_1).getTag() != null);

            // The server's answer for a game that lists neither screenshots nor a size.
            Gson gson = new Gson();
            GameDetailData answer = gson.fromJson("{\"errno\":0}", GameDetailData.class);
            AppDetailInfo shown = ReflectionHelpers.getField(detail, "appDetail");
            answer.data = gson.fromJson(gson.toJson(shown), AppDetailInfo.class);
            answer.data.title = "Plain Game";
            answer.data.screen_shot = "";
            answer.data.size = "";
            ReflectionHelpers.<HttpListener<GameDetailData>>getField(detail, "detailListener").onSuccess(answer);
            Screens.waitFor(() -> text(detail, R.id.app_detail_title).equals("Plain Game")
                    && detail.findViewById(R.id.app_detail_snapshots_1).getVisibility() != View.VISIBLE);

            detail.findViewById(R.id.app_detail_primary_btn).performClick();
            assertEquals("Pause", text(detail, R.id.app_detail_primary_btn_text));
            // The download ends within the case, so its result does not reach the next case.
            Screens.waitFor(() -> !text(detail, R.id.app_detail_primary_btn_text).equals("Pause"));
        } finally {
            Screens.stop(server);
        }
    }
}
