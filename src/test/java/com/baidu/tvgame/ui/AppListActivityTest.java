package com.baidu.tvgame.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.R;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.dao.AppInfoDao;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.ui.widget.MetroLayout;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppListActivityTest {

    private static <T extends AppListActivity> T start(Class<T> screen, String id, String title) {
        Intent intent = new Intent().putExtra("intent_extra_id", id).putExtra("intent_extra_title", title);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The names in the grid of the current page. */
    private static String shown(AppListActivity list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.viewPager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) list.viewPager.getChildAt(i);
            if (page.getLeft() == list.viewPager.getCurrentItem() * list.viewPager.getWidth()
                    && page.getChildAt(1) instanceof MetroLayout) {
                ViewGroup grid = (ViewGroup) page.getChildAt(1);
                for (int item = 0; item < grid.getChildCount(); item++) {
                    if (grid.getChildAt(item).getTag() instanceof AppListActivity.AppItemHolder) {
                        names.append(((AppListActivity.AppItemHolder) grid.getChildAt(item).getTag()).title.getText())
                                .append('\n');
                    }
                }
            }
        }
        return names.toString();
    }

    @Test
    public void aCategoryComesPageByPageAndAGameOpensItsDetail() throws Exception {
        ContentServer server = Screens.startServer();
        try {
            final StoreListActivity list = start(StoreListActivity.class, "6", "Puzzle");
            Screens.waitFor(() -> list.viewPager.getAdapter().getCount() == 2 && shown(list).length() > 0);
            assertEquals("Tile Swap\nColor Flow\nNumber Maze\nPipe Link\nGem Rows\nSudoku Nine\n"
                    + "Box Pusher\nLight Grid\nPath Finder\nShape Fit\nMirror Beams\nWord Garden\n", shown(list));

            // Right from the last column goes to the next page.
            Screens.press(list, KeyEvent.KEYCODE_DPAD_DOWN);
            for (int i = 0; i < 6; i++) {
                Screens.press(list, KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            Screens.waitFor(() -> shown(list).equals("Block Drop\n"));
            Screens.press(list, KeyEvent.KEYCODE_DPAD_CENTER);
            Intent detail = shadowOf(list).getNextStartedActivity();
            assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("1003", detail.getStringExtra("intent_extra_id"));
        } finally {
            Screens.stop(server);
        }
    }

    @Test
    public void withTheServerDownTheNoNetworkPageShows() throws Exception {
        // The app is pointed at a server that has stopped.
        Screens.startServer().stop();
        try {
            final StoreListActivity list = start(StoreListActivity.class, "6", "Puzzle");
            Screens.waitFor(() -> list.findViewById(R.id.empty_page).getVisibility() == View.VISIBLE);
            ImageView image = (ImageView) list.findViewById(R.id.empty_page_image);
            assertEquals(R.drawable.pic_network, shadowOf(image.getDrawable()).getCreatedFromResId());
        } finally {
            QAConfig.serverUrl = "";
        }
    }

    private static AppInfo game(String name, int type, boolean installed, long lastRun) {
        AppInfo game = new AppInfo();
        game.setAppName(name);
        game.setPackageName("com.example." + name.length());
        game.setGameType(type);
        game.setIsInstall(installed);
        game.setLastRun(lastRun);
        return game;
    }

    @Test
    public void myGamesAreTheInstalledOnesAndRecentlyPlayedThoseOfTheLastNinetyDays() throws Exception {
        long now = System.currentTimeMillis();
        AppInfoDao dao = DatabaseManager.getInstance().getSession().getAppInfoDao();
        dao.insert(game("Block Drop", 102, true, now - 1000));
        dao.insert(game("Night Racer", 100, true, 0));
        dao.insert(game("Desert Rally", 102, true, now - 91L * 24 * 3600 * 1000));
        dao.insert(game("Table Tennis", 100, false, now));

        final MyGameActivity mine = start(MyGameActivity.class, "1", "My games");
        Screens.waitFor(() -> shown(mine).equals("Block Drop\nDesert Rally\nNight Racer\n"));
        final RecentlyPlayedActivity recent = start(RecentlyPlayedActivity.class, "2", "Recently played");
        Screens.waitFor(() -> shown(recent).equals("Table Tennis\nBlock Drop\n"));

        // Once none was played within the 90 days, a reload (a storage change) empties the list.
        dao.deleteAll();
        recent.onStorageStatusChanged(3);
        Screens.waitFor(() -> recent.findViewById(R.id.empty_page).getVisibility() == View.VISIBLE
                && shown(recent).isEmpty());
    }
}
