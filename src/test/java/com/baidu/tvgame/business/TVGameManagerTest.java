/*
 * Drives TVGameManager through install and removal broadcasts, with the catalog served by a
 * ContentServer. After the receivers are registered and installed apps synced, every setHandler or
 * notifyGameCount call leads to a message whose arg2 is a count. The test awaits the expected
 * what:count pair after each step and reads the installed-games table through row(). The stages
 * run in order on one manager: install version 1 against catalog version 3, ignore version 3,
 * remove the package, then announce a package that does not exist.
 */
package com.baidu.tvgame.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.dao.AppInfoDao;
import com.baidu.tvgame.debug.QAConfig;

import contentserver.ContentServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TVGameManagerTest {

    private static final String RACER = "com.example.game.nightracer";

    /** The update-count messages of the home screen, as "what:count". */
    private final List<String> messages = new CopyOnWriteArrayList<String>();

    /**
     * Every message reaching this handler on the main looper is kept as what:arg2; for example,
     * what 2001 with arg2 0 becomes 2001:0.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what + ":" + msg.arg2);
        }
    };

    private void awaitMessage(String message) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds. The assert message prints the full
        // list, so a failure shows which messages did arrive.
        for (int i = 0; i < 200 && !messages.contains(message); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(messages.toString(), messages.contains(message));
    }

    private static AppInfo row(String packageName) {
        List<AppInfo> rows = DatabaseManager.getInstance().getSession().getAppInfoDao().queryBuilder()
                .where(AppInfoDao.Properties.packageName.eq(packageName)).list();
        // Each package must have exactly one row, so a duplicate row for the same package fails
        // here.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void packageAddedAndRemovedUpdateTheInstalledTableAndTheUpdateCount() throws Exception {
        ContentServer server = new ContentServer(new File("stubs/contentserver"), 0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(QAConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server_url", server.getUrl()).commit();
        QAConfig.loadConfig(app);
        TVGameManager manager = TVGameManager.getInstance();
        try {
            // As the start does (InitTask); nothing installed is in the catalog yet.
            manager.registerReceivers(app);
            manager.syncInstalledApps(app);
            // Registering the handler is what leads to the awaited message; its arg2 of 0 means no
            // installed game is counted yet.
            manager.setHandler(handler);
            awaitMessage("2001:0");

            // Version 1 of a game whose version 3 the server has.
            PackageInfo racer = new PackageInfo();
            racer.packageName = RACER;
            racer.versionCode = 1;
            racer.versionName = "1.0";
            racer.applicationInfo = new ApplicationInfo();
            racer.applicationInfo.packageName = RACER;
            // The same signature value that TestTVGameApplication gives the host package.
            racer.signatures = new Signature[] { new Signature("0a0b0c") };
            shadowOf(app.getPackageManager()).installPackage(racer);
            // The broadcast is sent after the install, so the receiver finds the package already
            // in the package manager.
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + RACER)));
            // arg2 is now 1, because the installed versionCode 1 is below the catalog's 3.
            awaitMessage("2000:1");
            AppInfo installed = row(RACER);
            assertTrue(installed.getIsInstall());
            assertEquals(Integer.valueOf(100), installed.getGameType());
            assertEquals("Night Racer", installed.getAppName());
            // The version code comes from the installed package. The game type, name and last
            // version code come from the catalog.
            assertEquals(Long.valueOf(1), installed.getVersionCode());
            assertEquals(Long.valueOf(3), installed.getLastVersionCode());

            // The user ignores version 3 (the updates screen); the next check keeps it ignored.
            installed.setLastIgnoreVersionCode(3);
            DatabaseManager.getInstance().getSession().getAppInfoDao().update(installed);
            messages.clear();
            // Setting the handler again makes a fresh count. It must be 0 now that the ignored
            // version equals the last version, 3.
            manager.setHandler(handler);
            awaitMessage("2001:0");

            // The package is deleted before the broadcast, so the receiver sees it gone.
            shadowOf(app.getPackageManager()).deletePackage(RACER);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + RACER)));
            shadowOf(Looper.getMainLooper()).idle();
            // The row stays but is marked not installed: row() still finds exactly one row for the
            // package.
            assertFalse(row(RACER).getIsInstall());
            // The home screen counts again when it comes back to the front.
            messages.clear();
            manager.notifyGameCount();
            awaitMessage("2001:0");

            // A package that is gone again when its added broadcast comes is not recorded.
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gone")));
            shadowOf(Looper.getMainLooper()).idle();
            // com.example.gone was never installed in the package manager, so the added broadcast
            // names a package the receiver cannot find, and no row may be written.
            assertTrue(DatabaseManager.getInstance().getSession().getAppInfoDao().queryBuilder()
                    .where(AppInfoDao.Properties.packageName.eq("com.example.gone")).list().isEmpty());
        } finally {
            // Paired with registerReceivers, and placed in finally so it also runs after a failed
            // assert.
            manager.release(app);
            server.stop();
            QAConfig.serverUrl = "";
        }
    }
}
