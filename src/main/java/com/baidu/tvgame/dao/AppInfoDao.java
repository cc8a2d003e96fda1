/*
 * Maps AppInfo objects to rows of the APP_INFO SQLite table for greenDAO's AbstractDao. The base
 * class calls these hooks when it inserts, updates, loads and refreshes. Writes go through
 * bindValues, which puts each field into a statement slot one above the column's ordinal in
 * Properties. Reads go through the two readEntity methods, which take each column at the cursor
 * offset plus that ordinal. createTable, the Properties ordinals, bindValues and both readEntity
 * methods therefore share one 27-column order, and a column added, removed or moved must be
 * changed in all of them together. After an insert, the generated row id is written back to the
 * entity as its key.
 */
package com.baidu.tvgame.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "APP_INFO".
 */
public class AppInfoDao extends AbstractDao<AppInfo, Long> {

    /**
     * Table name constant; createTable and dropTable repeat it as a literal instead of reading
     * this field, so a rename must touch all three places.
     */
    public static final String TABLENAME = "APP_INFO";

    /**
     * Properties of entity AppInfo, referencing the column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the cursor position that readEntity reads (offset plus 0 here), and
         * the statement slot in bindValues is the ordinal plus one.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property packageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property gameId = new Property(2, String.class, "gameId", false, "GAME_ID");
        public final static Property appName = new Property(3, String.class, "appName", false, "APP_NAME");
        public final static Property versionName = new Property(4, String.class, "versionName", false, "VERSION_NAME");
        public final static Property versionCode = new Property(5, Long.class, "versionCode", false, "VERSION_CODE");
        public final static Property signMd5 = new Property(6, String.class, "signMd5", false, "SIGN_MD5");
        public final static Property coverIcon = new Property(7, String.class, "coverIcon", false, "COVER_ICON");
        public final static Property gameType = new Property(8, Integer.class, "gameType", false, "GAME_TYPE");
        public final static Property lastVersionCode = new Property(9, Long.class, "lastVersionCode", false, "LAST_VERSION_CODE");
        public final static Property coverImage = new Property(10, String.class, "coverImage", false, "COVER_IMAGE");
        public final static Property isInstall = new Property(11, Boolean.class, "isInstall", false, "IS_INSTALL");
        public final static Property rate = new Property(12, String.class, "rate", false, "RATE");
        public final static Property isSystemApp = new Property(13, Integer.class, "isSystemApp", false, "IS_SYSTEM_APP");
        public final static Property launchCounts = new Property(14, Integer.class, "launchCounts", false, "LAUNCH_COUNTS");
        public final static Property totalTimes = new Property(15, Long.class, "totalTimes", false, "TOTAL_TIMES");
        public final static Property lastRun = new Property(16, Long.class, "lastRun", false, "LAST_RUN");
        /**
         * Declared with primitive long.class, unlike the boxed types around it. Together with the
         * NOT NULL constraints in createTable, this marks lastReadVersionCode and
         * lastIgnoreVersionCode as fields that are written and read without null checks.
         */
        public final static Property lastReadVersionCode = new Property(17, long.class, "lastReadVersionCode", false, "LAST_READ_VERSION_CODE");
        public final static Property lastIgnoreVersionCode = new Property(18, long.class, "lastIgnoreVersionCode", false, "LAST_IGNORE_VERSION_CODE");
        public final static Property onShelf = new Property(19, String.class, "onShelf", false, "ON_SHELF");
        public final static Property downloadUrl = new Property(20, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property newSize = new Property(21, Long.class, "newSize", false, "NEW_SIZE");
        public final static Property lastVersionName = new Property(22, String.class, "lastVersionName", false, "LAST_VERSION_NAME");
        public final static Property lastVersionTime = new Property(23, Long.class, "lastVersionTime", false, "LAST_VERSION_TIME");
        public final static Property sourceGameId = new Property(24, String.class, "sourceGameId", false, "SOURCE_GAME_ID");
        public final static Property description = new Property(25, String.class, "description", false, "DESCRIPTION");
        public final static Property apkPath = new Property(26, String.class, "apkPath", false, "APK_PATH");

    }

    /**
     * Both arguments go straight to AbstractDao; this class adds no state of its own, so every
     * method here works only from its arguments.
     */
    public AppInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing APP_INFO table is left as it is, so a change to this
        // statement does not reach databases that already have the table. With false, the
        // statement fails if the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, an insert that leaves slot 1 unbound
        // gets a new id from SQLite, and ids of deleted rows are not handed out again. Besides the
        // key, PACKAGE_NAME and the two version-code columns are the only NOT NULL columns,
        // matching the fields that bindValues binds without a check.
        db.execSQL("CREATE TABLE " + constraint + "'APP_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PACKAGE_NAME' TEXT NOT NULL ," + // 1: packageName
                "'GAME_ID' TEXT," + // 2: gameId
                "'APP_NAME' TEXT," + // 3: 应用名称
                "'VERSION_NAME' TEXT," + // 4: 应用版本名
                "'VERSION_CODE' INTEGER," + // 5: 版本号
                "'SIGN_MD5' TEXT," + // 6: 签名信息
                "'COVER_ICON' TEXT," + // 7: coverIcon
                "'GAME_TYPE' INTEGER," + // 8: 游戏所属的类型
                "'LAST_VERSION_CODE' INTEGER," + // 9: lastVersionCode
                "'COVER_IMAGE' TEXT," + // 10: coverImage
                "'IS_INSTALL' INTEGER," + // 11: 是否安装
                "'RATE' TEXT," + // 12: 评分
                "'IS_SYSTEM_APP' INTEGER," + // 13: 是否系统应用
                "'LAUNCH_COUNTS' INTEGER," + // 14: 启动次数
                "'TOTAL_TIMES' INTEGER," + // 15: 启动的时间统计
                "'LAST_RUN' INTEGER," + // 16: 最后启动的时间
                "'LAST_READ_VERSION_CODE' INTEGER NOT NULL ," + // 17: 游戏最后阅读的版本号
                "'LAST_IGNORE_VERSION_CODE' INTEGER NOT NULL ," + // 18: 游戏最后忽略的版本号
                "'ON_SHELF' TEXT," + // 19: 是否上架
                "'DOWNLOAD_URL' TEXT," + // 20: 下载地址
                "'NEW_SIZE' INTEGER," + // 21: newSize
                "'LAST_VERSION_NAME' TEXT," + // 22: lastVersionName
                "'LAST_VERSION_TIME' INTEGER," + // 23: lastVersionTime
                "'SOURCE_GAME_ID' TEXT," + // 24: sourceGameId
                "'DESCRIPTION' TEXT," + // 25: 游戏描述
                "'APK_PATH' TEXT);"); // 26: apk路径
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error instead of doing
        // nothing; either way, all stored rows of the table are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APP_INFO'";
        db.execSQL(sql);
    }

    /**
     * Binds the entity's fields to the statement, skipping null optional columns.
     */
    protected void bindValues(SQLiteStatement stmt, AppInfo entity) {
        // Clearing first resets every slot to NULL. Each null field skipped below is then stored
        // as NULL rather than keeping a value left in the reused statement by the previous entity.
        stmt.clearBindings();

        // A null id leaves slot 1 NULL, which lets SQLite pick the row id. A non-null id is
        // inserted as given, and an id that already exists breaks the primary-key constraint
        // unless the statement used replaces rows.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check because PACKAGE_NAME is NOT NULL. Android's
        // SQLiteStatement.bindString rejects null with an IllegalArgumentException, so an entity
        // without a package name fails here before reaching the database.
        stmt.bindString(2, entity.getPackageName());

        String gameId = entity.getGameId();
        if (gameId != null) {
            stmt.bindString(3, gameId);
        }

        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(4, appName);
        }

        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(5, versionName);
        }

        Long versionCode = entity.getVersionCode();
        if (versionCode != null) {
            stmt.bindLong(6, versionCode);
        }

        String signMd5 = entity.getSignMd5();
        if (signMd5 != null) {
            stmt.bindString(7, signMd5);
        }

        String coverIcon = entity.getCoverIcon();
        if (coverIcon != null) {
            stmt.bindString(8, coverIcon);
        }

        Integer gameType = entity.getGameType();
        if (gameType != null) {
            // Integer fields such as gameType are widened to long, since SQLiteStatement binds
            // integer values only through bindLong.
            stmt.bindLong(9, gameType);
        }

        Long lastVersionCode = entity.getLastVersionCode();
        if (lastVersionCode != null) {
            stmt.bindLong(10, lastVersionCode);
        }

        String coverImage = entity.getCoverImage();
        if (coverImage != null) {
            stmt.bindString(11, coverImage);
        }

        Boolean isInstall = entity.getIsInstall();
        if (isInstall != null) {
            // Booleans are stored as 1 or 0 in an INTEGER column. For example, isInstall true
            // binds 1, and readEntity turns it back into true because 1 != 0.
            stmt.bindLong(12, isInstall ? 1l : 0l);
        }

        String rate = entity.getRate();
        if (rate != null) {
            stmt.bindString(13, rate);
        }

        Integer isSystemApp = entity.getIsSystemApp();
        if (isSystemApp != null) {
            stmt.bindLong(14, isSystemApp);
        }

        Integer launchCounts = entity.getLaunchCounts();
        if (launchCounts != null) {
            stmt.bindLong(15, launchCounts);
        }

        Long totalTimes = entity.getTotalTimes();
        if (totalTimes != null) {
            stmt.bindLong(16, totalTimes);
        }

        Long lastRun = entity.getLastRun();
        if (lastRun != null) {
            stmt.bindLong(17, lastRun);
        }
        // Slots 18 and 19 are bound unconditionally because LAST_READ_VERSION_CODE and
        // LAST_IGNORE_VERSION_CODE are NOT NULL.
        stmt.bindLong(18, entity.getLastReadVersionCode());

        stmt.bindLong(19, entity.getLastIgnoreVersionCode());

        String onShelf = entity.getOnShelf();
        if (onShelf != null) {
            stmt.bindString(20, onShelf);
        }
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
			stmt.bindString(21,
					downloadUrl);
        }

        Long newSize = entity.getNewSize();
        if (newSize != null) {
            stmt.bindLong(22, newSize);
        }

        String lastVersionName = entity.getLastVersionName();
        if (lastVersionName != null) {
            stmt.bindString(23, lastVersionName);
        }

        Long lastVersionTime = entity.getLastVersionTime();
        if (lastVersionTime != null) {
            stmt.bindLong(24, lastVersionTime);
        }

        String sourceGameId = entity.getSourceGameId();
        if (sourceGameId != null) {
            stmt.bindString(25, sourceGameId);
        }
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(26, description);
        }
        String apkPath = entity.getApkPath();
        if (apkPath != null) {
            // Slot 27 is the last slot and holds APK_PATH, ordinal 26. The slot a value lands in
            // follows the column order, not the field name.
            stmt.bindString(27, apkPath);
        }
    }

    /**
     * Reads the primary key at the given column offset.
     */
    public Long readKey(Cursor cursor, int offset) {
        // offset points at the first of this entity's columns in the row. It is 0 for a plain
        // query and can be higher when these columns follow other columns, as in a joined query;
        // the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds an entity from the cursor row starting at the given column offset.
     */
    public AppInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which must match the column order.
        // Nullable columns are checked with isNull first because getLong and getInt return
        // primitives and cannot report NULL. For example, with offset 3, packageName is read from
        // cursor column 4 and apkPath from column 29.
        AppInfo entity = new AppInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // packageName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // gameId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // appName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // versionName
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // versionCode
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // signMd5
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // coverIcon
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // gameType
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // lastVersionCode
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // coverImage
                cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isInstall
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // rate
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // isSystemApp
                cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // launchCounts
                cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // totalTimes
                cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // lastRun
                cursor.getLong(offset + 17), // lastReadVersionCode
                cursor.getLong(offset + 18), // lastIgnoreVersionCode
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // onShelf
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // downloadUrl
                cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // newSize
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // lastVersionName
                cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // lastVersionTime
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // sourceGameId
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // description
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // apkPath
        );
        return entity;
    }

    /**
     * Stores the row id assigned by the insert as the entity's key.
     */
    protected Long updateKeyAfterInsert(AppInfo entity, long rowId) {
        // Called by the base class after an insert with the row id SQLite returned. Writing it
        // into the entity lets a later update or delete find the same row, and the same value is
        // returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns the entity's key, or null for a null entity.
     */
    public Long getKey(AppInfo entity) {
        // A null entity gives a null key instead of throwing, so callers need no separate null
        // check on the entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Reads the row starting at the given column offset into an existing entity.
     */
    @Override
    protected void readEntity(Cursor cursor, AppInfo entity, int offset) {
        // Overwrites every field of an existing object from the row, setting nullable ones back to
        // null where the column is NULL, so the object matches the stored row. The offsets must
        // stay the same as in the constructor variant above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.getString(offset + 1));
        entity.setGameId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAppName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVersionName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVersionCode(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSignMd5(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCoverIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGameType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setLastVersionCode(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setCoverImage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // getShort reads the 1 or 0 written by bindValues, and any non-zero value counts as true.
        entity.setIsInstall(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setRate(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIsSystemApp(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setLaunchCounts(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setTotalTimes(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setLastRun(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        // No isNull check here, since this column is NOT NULL.
        entity.setLastReadVersionCode(cursor.getLong(offset + 17));
        entity.setLastIgnoreVersionCode(cursor.getLong(offset + 18));
        entity.setOnShelf(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDownloadUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setNewSize(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setLastVersionName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setLastVersionTime(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setSourceGameId(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setDescription(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setApkPath(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
    }

    /**
     * Returning true lets the base class run operations that change or reload an already stored
     * entity, which rely on getKey and the three-argument readEntity.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
