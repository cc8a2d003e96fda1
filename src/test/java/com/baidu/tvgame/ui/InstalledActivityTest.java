/*
 * Tests the installed-games screen over the app's database and Robolectric's package manager. The
 * first test follows a sandbox game from saveGameInfo through the plugin loader's add broadcast to
 * its listing, with a size taken from its APK, and then to its uninstall, after which the APK file
 * is gone and the row's install flag is cleared. The second shows that the uninstall question
 * keeps the game it named after a storage change shrinks the list. The third pages quickly through
 * sixteen games and checks which labels are laid out and what the selected one's uninstall
 * question says.
 */
package com.baidu.tvgame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.R;
import com.baidu.tvgame.business.TVGameManager;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.dao.AppInfoDao;
import com.baidu.tvgame.protocol.data.AppDetailInfo;
import com.baidu.tvgame.ui.widget.GalleryLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstalledActivityTest {

    @Test
    public void installedSandboxGameIsListedAndUninstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TVGameManager manager = TVGameManager.getInstance();
        manager.registerReceivers(app);
        // Receivers are registered before the broadcast below so the manager handles it. The
        // manager is released at the end of this test.
        manager.syncInstalledApps(app);
        // The detail screen records a sandbox game before its download; once the download manager
        // has handed the APK to the plugin loader, it announces the game.
        AppDetailInfo game = new AppDetailInfo();
        game.id = "1003";
        game.package_name = "com.example.samplegame";
        game.gameType = 102;
        game.title = "Block Drop";
        game.apk_url = "http://127.0.0.1/files/blockdrop.apk";
        manager.saveGameInfo(game);
        File apk = new File(app.getFilesDir(), "blockdrop.apk");
        // The APK is copied from the build output, so target/game/samplegame.apk must exist.
        // Files.copy throws if the destination already exists.
        Files.copy(new File("target/game/samplegame.apk").toPath(), apk.toPath());
        // The URL extra equals the saved apk_url, and the path extra names the copied file.
        app.sendBroadcast(new Intent("com.baidu.action.PACKAGE_ADDED")
                .putExtra("intent_extra_pkg_url", game.apk_url).putExtra("intent_extra_pkg_path", apk.getPath()));
        shadowOf(Looper.getMainLooper()).idle();

        InstalledActivity screen = Robolectric.buildActivity(InstalledActivity.class).setup().get();
        // The size comes from the APK once the screen has looked it up.
        String expected = "Size: [0-9.]+ kB\nVersion: --\nLast played: --";
        // Polls for at most 200 × 25 ms = 5 s of real time.
        for (int i = 0; i < 200 && !screen.descriptionView.getText().toString().matches(expected); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String description = screen.descriptionView.getText().toString();
        assertTrue(description, description.matches(expected));
        assertTrue("Block Drop".contentEquals(screen.descriptionTitleView.getText()));
        assertTrue("Uninstall".contentEquals(screen.firstButton.getText()));

        // Clicking the only gallery item opens the uninstall question, and its right button
        // confirms.
        screen.gallery.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.metro_dialog_right_btn).performClick();
        // The empty page shows once the only game is gone. The loop waits for it for at most 5 s.
        for (int i = 0; i < 200 && screen.findViewById(R.id.empty_page).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.findViewById(R.id.empty_page).getVisibility() == View.VISIBLE);
        assertFalse(apk.exists());
        assertFalse(DatabaseManager.getInstance().getSession().getAppInfoDao().queryBuilder()
                .where(AppInfoDao.Properties.packageName.eq(game.package_name)).list().get(0).getIsInstall());
        manager.release(app);
    }

    @Test
    public void theGameNamedInTheQuestionIsUninstalledAfterTheListShrank() throws Exception {
        // Two installed games of type 100 are put straight into the database and the package
        // manager, with package names built from the titles, e.g. com.example.desertrally.
        AppInfoDao dao = DatabaseManager.getInstance().getSession().getAppInfoDao();
        for (String name : new String[] { "Desert Rally", "Night Racer" }) {
            AppInfo game = new AppInfo();
            game.setAppName(name);
            game.setPackageName("com.example." + name.replace(" ", "").toLowerCase());
            PackageInfo installed = new PackageInfo();
            installed.packageName = game.getPackageName();
            installed.applicationInfo = new ApplicationInfo();
            installed.applicationInfo.packageName = game.getPackageName();
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(installed,
                    new PackageStats(game.getPackageName()));
            game.setGameType(100);
            game.setIsInstall(true);
            dao.insert(game);
        }
        final InstalledActivity screen = Robolectric.buildActivity(InstalledActivity.class).setup().get();
        // Desert Rally is shown first. RIGHT then selects position 1, Night Racer, and CENTER asks
        // to uninstall it.
        Screens.waitFor(() -> "Desert Rally".contentEquals(screen.descriptionTitleView.getText()));
        Screens.press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
        Screens.waitFor(() -> screen.gallery.getSelectedPosition() == 1);
        Screens.press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Night Racer"));

        // While the question is open, Desert Rally goes and a storage change reloads the list.
        AppInfo other = dao.queryBuilder().where(AppInfoDao.Properties.appName.eq("Desert Rally")).list().get(0);
        other.setIsInstall(false);
        dao.update(other);
        screen.onStorageStatusChanged(3);
        // The list shrinks to one entry, so position 1 no longer exists. Confirming must still use
        // the package that was named in the question.
        Screens.waitFor(() -> ReflectionHelpers.<List<?>>getField(screen, "apps").size() == 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.metro_dialog_right_btn).performClick();
        // The uninstall is requested by starting an activity whose data is a package: URI.
        assertEquals("package:com.example.nightracer",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
    }

    @Test
    public void manyGamesPageOnInOrderAndTheSelectedOneIsOfferedForUninstall() throws Exception {
        AppInfoDao apps = DatabaseManager.getInstance().getSession().getAppInfoDao();
        // Sixteen games, Game 10 to Game 25, all of type 102 and with lastRun 0.
        for (int i = 10; i <= 25; i++) {
            AppInfo app = new AppInfo();
            app.setPackageName("com.example.game" + i);
            app.setAppName("Game " + i);
            app.setGameType(102);
            app.setIsInstall(true);
            app.setLastRun(0L);
            apps.insert(app);
        }
        final InstalledActivity screen = Robolectric.buildActivity(InstalledActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A gallery with neither a highlight drawable nor its padding lays out its items too.
        GalleryLayout plain = new GalleryLayout(screen);
        plain.setAdapter(new GalleryLayout.GalleryAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup container) {
                View item = new View(screen);
                item.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
                return item;
            }
        });
        plain.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        plain.layout(0, 0, 800, 400);
        assertEquals(2, plain.getChildCount());

        // Keys faster than the scroll, whose frames (which the test's window does not draw) come after.
        for (int i = 0; i < 8; i++) {
            // Eight RIGHT presses from the first game select Game 18 (10 + 8).
            Screens.press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // 40 frames of 20 ms give 800 ms of looper time for the scroll to finish.
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            screen.gallery.computeScroll();
        }
        StringBuilder shown = new StringBuilder();
        View selected = null;
        // Children without a label are skipped. The rest should read Game 16 to Game 24, which
        // puts Game 18 among them.
        for (int i = 0; i < screen.gallery.getChildCount(); i++) {
            TextView label = (TextView) screen.gallery.getChildAt(i).findViewById(R.id.gallery_item_label);
            if (label != null) {
                shown.append(label.getText()).append('\n');
                selected = "Game 18".contentEquals(label.getText()) ? screen.gallery.getChildAt(i) : selected;
            }
        }
        assertEquals("Game 16\nGame 17\nGame 18\nGame 19\nGame 20\nGame 21\nGame 22\nGame 23\nGame 24\n",
                shown.toString());
        // Clicking the selected item asks whether to uninstall it.
        selected.performClick();
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Uninstall Game 18?"));
    }
}
