/*
 * Drives a game update end to end against the local content server. A version-1 package is
 * installed in Robolectric's package manager and announced by broadcast, TVGameManager's receivers
 * record it, and the test polls the database until version 3 from the server appears as its last
 * version code. The update screen is then opened and polled until its buttons are filled, its
 * description is checked, and Ignore is chosen and confirmed. The finally block releases the
 * manager's receivers, stops the server and clears the QA server URL, so later tests start from
 * the default configuration.
 */
package com.baidu.tvgame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.R;
import com.baidu.tvgame.business.TVGameManager;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.dao.AppInfoDao;
import com.baidu.tvgame.debug.QAConfig;

import contentserver.ContentServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameUpdateActivityTest {

    private static final String RACER = "com.example.game.nightracer";

    /**
     * Every database row for the test package. Callers take element 0, so at least one row must
     * exist once the install broadcast has been handled.
     */
    private static List<AppInfo> rows() {
        return DatabaseManager.getInstance().getSession().getAppInfoDao().queryBuilder()
                .where(AppInfoDao.Properties.packageName.eq(RACER)).list();
    }

    @Test
    public void olderGameIsOfferedItsUpdateAndIgnoringItKeepsTheGame() throws Exception {
        ContentServer server = Screens.startServer();
        Application app = RuntimeEnvironment.getApplication();
        TVGameManager manager = TVGameManager.getInstance();
        try {
            // Receivers are registered and the installed apps synced before the install, so the
            // ACTION_PACKAGE_ADDED broadcast below reaches the manager.
            manager.registerReceivers(app);
            manager.syncInstalledApps(app);
            // Version 1 of a game whose version 3 the server has; the server's answer marks it.
            PackageInfo racer = new PackageInfo();
            racer.packageName = RACER;
            racer.versionCode = 1;
            racer.versionName = "1.0";
            racer.applicationInfo = new ApplicationInfo();
            racer.applicationInfo.packageName = RACER;
            racer.signatures = new Signature[] { new Signature("0a0b0c") };
            shadowOf(app.getPackageManager()).installPackage(racer);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + RACER)));
            // Idling the main looper delivers the broadcast, but the version lookup finishes on
            // its own time.
            shadowOf(Looper.getMainLooper()).idle();
            // Waits at most 200 × 25 ms = 5 s of real time, idling the looper after each sleep to
            // run what was posted to it. Long.valueOf(3).equals stays false, without throwing,
            // while the last version code is still unset.
            for (int i = 0; i < 200 && !Long.valueOf(3).equals(rows().get(0).getLastVersionCode()); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }

            GameUpdateActivity screen = Robolectric.buildActivity(GameUpdateActivity.class).setup().get();
            // The buttons are filled after setup returns, so this waits, again for at most 5 s,
            // until the second one reads Ignore.
            for (int i = 0; i < 200 && !"Ignore".contentEquals(screen.secondButton.getText()); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Night Racer", screen.descriptionTitleView.getText().toString());
            String description = screen.descriptionView.getText().toString();
            // Versions read as name(code) for the installed and the offered build. Only this
            // prefix is checked, and the size after it is left open.
            assertTrue(description, description.startsWith("Current version: 1.0(1)\nNew version: 1.2.0(3)\nSize: "));
            assertEquals("Update", screen.firstButton.getText().toString());

            screen.secondButton.performClick();
            // The Ignore button opens a dialog, and its right button confirms.
            ShadowDialog.getLatestDialog().findViewById(R.id.metro_dialog_right_btn).performClick();
            // 300 ms of looper time lets delayed steps after the confirmation run before the empty
            // page is checked.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            assertTrue(screen.findViewById(R.id.empty_page).getVisibility() == View.VISIBLE);
            AppInfo kept = rows().get(0);
            assertTrue(kept.getIsInstall());
            // Ignoring records the offered version, 3, as ignored while the install flag stays
            // set, and leaves the manager's game list empty.
            assertEquals(3L, kept.getLastIgnoreVersionCode());
            assertTrue(manager.getGameList().isEmpty());
        } finally {
            manager.release(app);
            server.stop();
            // Stopping the server leaves this static URL pointing at it, so it is reset by hand.
            QAConfig.serverUrl = "";
        }
    }
}
