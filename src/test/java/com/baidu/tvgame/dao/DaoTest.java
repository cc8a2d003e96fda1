/*
 * Stores and reads the AppInfo, Download and Business tables through DaoSession. Each test clears
 * the session cache between a write and a read, so the values come back from SQLite rather than
 * from objects held in memory. The last test builds a version-1 file by hand and lets
 * DatabaseManager open it, checking that the upgrade keeps the existing rows. After every test the
 * shared database is closed.
 */
package com.baidu.tvgame.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.device.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three tables of app_status.db through DatabaseManager's session, as the managers use them. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * The last test closes the database itself before reopening; closing after every test leaves
     * no handle open on this test's file.
     */
    @After
    public void closeDatabase() {
        DatabaseManager.getInstance().close();
    }

    /**
     * Builds an installed game row of type 100 with a fixed game id and name, and sets the ignored
     * version to the given versionCode.
     */
    private static AppInfo installed(String packageName, long versionCode, long lastVersionCode) {
        AppInfo app = new AppInfo();
        app.setPackageName(packageName);
        app.setGameId("1001");
        app.setAppName("Night Racer");
        app.setVersionCode(versionCode);
        app.setLastVersionCode(lastVersionCode);
        app.setLastIgnoreVersionCode(versionCode);
        app.setGameType(100);
        app.setIsInstall(true);
        return app;
    }

    @Test
    public void appInfoRowsAreStoredQueriedAndUpdated() {
        AppInfoDao dao = DatabaseManager.getInstance().getSession().getAppInfoDao();
        AppInfo racer = installed("com.example.game.nightracer", 2, 2);
        // insertInTx writes both rows in one transaction. greenDAO sets each entity's new key,
        // which the update of racer below relies on.
        dao.insertInTx(Arrays.asList(racer, installed("com.example.game.blockdrop", 5, 5)));

        // An answer of the version check raises the last version (TVGameManager's update count).
        racer.setLastVersionCode(3L);
        dao.update(racer);
        // Built from the Properties' column names, so the raw clause follows the generated schema.
        // It selects installed type-100 rows whose last version code is above the installed one:
        // racer (3 > 2) qualifies, blockdrop (5 > 5) does not.
        String upgrades = "where " + AppInfoDao.Properties.isInstall.columnName + " = 1 and "
                + AppInfoDao.Properties.gameType.columnName + " = 100 and "
                + AppInfoDao.Properties.lastVersionCode.columnName + " > "
                + AppInfoDao.Properties.versionCode.columnName;
        // Clearing the cache makes queryRaw build new entities from the rows instead of handing
        // back racer itself.
        DatabaseManager.getInstance().getSession().clear();
        List<AppInfo> found = dao.queryRaw(upgrades);

        assertEquals(1, found.size());
        assertEquals("com.example.game.nightracer", found.get(0).getPackageName());
        assertEquals("1001", found.get(0).getGameId());
        assertEquals(Long.valueOf(3), found.get(0).getLastVersionCode());
        // between is inclusive, so both rows of type 100 fall in 100 to 102 and the count is 2.
        assertEquals(2, dao.queryBuilder().where(AppInfoDao.Properties.isInstall.eq(true),
                AppInfoDao.Properties.gameType.between(100, 102)).list().size());
    }

    @Test
    public void downloadRowKeepsEachColumn() {
        DownloadDao dao = DatabaseManager.getInstance().getSession().getDownloadDao();
        // The constructor takes the columns in order, with a null id so the database assigns one.
        // Here 10 is the current size and 197 the total size.
        long id = dao.insert(new Download(null, "1001_game.apk", "http://host/files/nightracer.apk",
                "/sdcard/tvgame/download/1001_game.apk", "TVGame", 10L, 197L, 1700000000L,
                "Night Racer", "197 B", true, 1, "http://host/files/icon_1001.png",
                "/sdcard/tvgame/download/tmp/x", "SDCARD_HASFILE"));
        DatabaseManager.getInstance().getSession().clear();

        Download row = dao.queryBuilder().where(DownloadDao.Properties.url.eq(
                "http://host/files/nightracer.apk")).list().get(0);
        // Status 3 replaces the inserted 1. After a fresh load it must have survived along with
        // every other column.
        row.setStatus(3);
        dao.update(row);
        DatabaseManager.getInstance().getSession().clear();
        Download done = dao.load(id);

        assertEquals("1001_game.apk", done.getFileName());
        assertEquals("/sdcard/tvgame/download/1001_game.apk", done.getPath());
        assertEquals("TVGame", done.getMimeType());
        assertEquals(Long.valueOf(10), done.getCurrentSize());
        assertEquals(Long.valueOf(197), done.getTotalSize());
        assertEquals("Night Racer", done.getTitle());
        assertTrue(done.getWifiOnly());
        assertEquals(Integer.valueOf(3), done.getStatus());
        assertEquals("/sdcard/tvgame/download/tmp/x", done.getTempPath());
        assertEquals("SDCARD_HASFILE", done.getIsSDcard());
    }

    @Test
    public void businessRowsOfAType() {
        BusinessDao dao = DatabaseManager.getInstance().getSession().getBusinessDao();
        // now is a fixed number rather than the clock, so both rows' windows of now - 10 to now +
        // 10 always contain it.
        long now = 1750000000L;
        // Only the first row has type 1. The second, of type 2 with null cover fields, must be
        // filtered out even though its window also contains now.
        dao.insertInTx(new Business(null, 1, 7L, 1, now - 10, now + 10, "abc", "http://host/cover.zip",
                "/data/business/abc", 0L), new Business(null, 2, 8L, 0, now - 10, now + 10, null, null, null, 1L));

        // le and ge are inclusive, so a row starting or ending exactly at now would still match.
        List<Business> covers = dao.queryBuilder().where(BusinessDao.Properties.type.eq(1),
                BusinessDao.Properties.startTime.le(now), BusinessDao.Properties.endTime.ge(now)).list();

        assertEquals(1, covers.size());
        assertEquals("/data/business/abc", covers.get(0).getStorePath());
        assertEquals(Long.valueOf(7), covers.get(0).getBusinessId());
    }

    @Test
    public void versionOneDatabaseGainsTheBusinessTableAndKeepsItsRows() {
        // The app's start opened the current database: begin again from a version-1 file.
        DatabaseManager.getInstance().close();
        RuntimeEnvironment.getApplication().deleteDatabase("app_status.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("app_status.db"), null);
        // With false, each createTable issues CREATE TABLE without IF NOT EXISTS, which works
        // because the file was just deleted. The business table is left out on purpose.
        AppInfoDao.createTable(old, false);
        DownloadDao.createTable(old, false);
        // Only three columns are given, so the others must accept null or a default for this
        // insert to succeed.
        old.execSQL("INSERT INTO APP_INFO (PACKAGE_NAME, LAST_READ_VERSION_CODE, LAST_IGNORE_VERSION_CODE)"
                + " VALUES ('com.example.game.nightracer', 1, 1)");
        // Stamping version 1 means the next open through the helper runs its upgrade, which must
        // add the business table and keep the app row.
        old.setVersion(1);
        old.close();

        // getSession reopens the database after the close above, so the upgrade runs here and
        // yields one app row and an empty business table.
        DaoSession session = DatabaseManager.getInstance().getSession();

        assertEquals(1, session.getAppInfoDao().count());
        assertEquals(0, session.getBusinessDao().count());
    }
}
