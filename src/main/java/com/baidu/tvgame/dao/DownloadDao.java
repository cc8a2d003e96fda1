/*
 * Maps Download objects to rows of the DOWNLOAD table for greenDAO's AbstractDao. bindValues fills
 * an insert or update statement from an entity, and the two readEntity methods rebuild or refresh
 * an entity from a cursor row. The ordinals in Properties set both the cursor position (offset
 * plus ordinal) and the statement slot (ordinal plus one), so the table definition, bindValues and
 * both readers must keep the same 15-column order. Four columns besides the key are NOT NULL, and
 * their fields are written and read without null checks.
 */
package com.baidu.tvgame.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD".
 */
public class DownloadDao extends AbstractDao<Download, Long> {

    public static final String TABLENAME = "DOWNLOAD";

    /**
     * Properties of entity Download, referencing the column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property fileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property url = new Property(2, String.class, "url", false, "URL");
        public final static Property path = new Property(3, String.class, "path", false, "PATH");
        public final static Property mimeType = new Property(4, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property currentSize = new Property(5, Long.class, "currentSize", false, "CURRENT_SIZE");
        public final static Property totalSize = new Property(6, Long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property startTime = new Property(7, Long.class, "startTime", false, "START_TIME");
        public final static Property title = new Property(8, String.class, "title", false, "TITLE");
        public final static Property description = new Property(9, String.class, "description", false, "DESCRIPTION");
        public final static Property wifiOnly = new Property(10, Boolean.class, "wifiOnly", false, "WIFI_ONLY");
        public final static Property status = new Property(11, Integer.class, "status", false, "STATUS");
        public final static Property coverIconUrl = new Property(12, String.class, "coverIconUrl", false, "COVER_ICON_URL");
        public final static Property tempPath = new Property(13, String.class, "tempPath", false, "TEMP_PATH");
        /**
         * isSDcard is a String, not a Boolean like wifiOnly, and maps to a NOT NULL TEXT column,
         * so every stored download needs a non-null value for it.
         */
        public final static Property isSDcard = new Property(14, String.class, "isSDcard", false, "IS_SDCARD");
    }

    public DownloadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, an existing DOWNLOAD table is left unchanged. FILE_NAME, URL,
        // PATH and IS_SDCARD are NOT NULL, and WIFI_ONLY is an INTEGER holding a boolean as 1 or
        // 0.
        db.execSQL("CREATE TABLE " + constraint + "'DOWNLOAD' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'FILE_NAME' TEXT NOT NULL ," + // 1: fileName
                "'URL' TEXT NOT NULL ," + // 2: url
                "'PATH' TEXT NOT NULL ," + // 3: path
                "'MIME_TYPE' TEXT," + // 4: mimeType
                "'CURRENT_SIZE' INTEGER," + // 5: currentSize
                "'TOTAL_SIZE' INTEGER," + // 6: totalSize
                "'START_TIME' INTEGER," + // 7: startTime
                "'TITLE' TEXT," + // 8: title
                "'DESCRIPTION' TEXT," + // 9: description
                "'WIFI_ONLY' INTEGER," + // 10: wifiOnly
                "'STATUS' INTEGER," + // 11: status
                "'COVER_ICON_URL' TEXT," + // 12: coverIconUrl
                "'TEMP_PATH' TEXT," + // 13: tempPath
                "'IS_SDCARD' TEXT NOT NULL );"); // 14: isSDcard
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table raises an SQL error; either way, all download rows
        // are removed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOWNLOAD'";
        db.execSQL(sql);
    }

    /**
     * Binds the entity's fields to the statement, skipping null optional columns.
     */
    protected void bindValues(SQLiteStatement stmt, Download entity) {
        // Resets every slot to NULL first, so nullable fields skipped below are stored as NULL
        // instead of keeping values from the entity bound before.
        stmt.clearBindings();

        // A null id leaves slot 1 NULL, so SQLite assigns the next AUTOINCREMENT id, which
        // updateKeyAfterInsert then copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // fileName, url and path go unchecked into slots 2 to 4 because their columns are NOT
        // NULL. SQLiteStatement.bindString throws IllegalArgumentException for a null value, so a
        // missing one stops the write here.
        stmt.bindString(2, entity.getFileName());
        stmt.bindString(3, entity.getUrl());
        stmt.bindString(4, entity.getPath());

        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(5, mimeType);
        }

        Long currentSize = entity.getCurrentSize();
        if (currentSize != null) {
            stmt.bindLong(6, currentSize);
        }

        Long totalSize = entity.getTotalSize();
        if (totalSize != null) {
            stmt.bindLong(7, totalSize);
        }

        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(8, startTime);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(10, description);
        }

        Boolean wifiOnly = entity.getWifiOnly();
        if (wifiOnly != null) {
            // wifiOnly true is stored as 1 and false as 0, and readEntity maps any non-zero value
            // back to true.
            stmt.bindLong(11, wifiOnly ? 1l : 0l);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer status is widened to long for bindLong.
            stmt.bindLong(12, status);
        }

        String coverIconUrl = entity.getCoverIconUrl();
        if (coverIconUrl != null) {
            stmt.bindString(13, coverIconUrl);
        }

        String tempPath = entity.getTempPath();
        if (tempPath != null) {
            stmt.bindString(14, tempPath);
        }
        // isSDcard goes last, into slot 15, without a null check because IS_SDCARD is NOT NULL; a
        // null value fails the same way as fileName.
        stmt.bindString(15, entity.getIsSDcard());
    }

    /**
     * Reads the primary key at the given column offset.
     */
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the offset itself, as the first of this entity's columns; a NULL there
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds an entity from the cursor row starting at the given column offset.
     */
    public Download readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull because getLong, getInt and getShort return
        // primitives. For example, with offset 2, url is read from column 4 and isSDcard from
        // column 16.
        Download entity = new Download( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // fileName
                cursor.getString(offset + 2), // url
                cursor.getString(offset + 3), // path
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mimeType
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // currentSize
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // totalSize
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // startTime
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // title
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // description
                cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // wifiOnly
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // status
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // coverIconUrl
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // tempPath
                cursor.getString(offset + 14) // isSDcard
        );
        return entity;
    }

    /**
     * Stores the row id assigned by the insert as the entity's key.
     */
    protected Long updateKeyAfterInsert(Download entity, long rowId) {
        // Copies the SQLite row id into the entity, so later updates and deletes of this download
        // use that row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns the entity's key, or null for a null entity.
     */
    public Long getKey(Download entity) {
        // A null entity gives a null key rather than an exception.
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
    protected void readEntity(Cursor cursor, Download entity, int offset) {
        // Overwrites all fields of an existing entity from the row, setting nullable ones back to
        // null where the column is NULL. The offsets must stay the same as in the constructor
        // variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.getString(offset + 1));
        entity.setUrl(cursor.getString(offset + 2));
        entity.setPath(cursor.getString(offset + 3));
        entity.setMimeType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCurrentSize(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTotalSize(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setStartTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDescription(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Any non-zero stored value becomes true, and NULL stays null rather than false.
        entity.setWifiOnly(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCoverIconUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTempPath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsSDcard(cursor.getString(offset + 14));
    }

    /**
     * Returning true lets the base class update and reload stored Download entities.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
