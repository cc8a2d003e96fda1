/*
 * Maps Business objects to rows of the ten-column BUSINESS table for greenDAO's AbstractDao. The
 * base class calls bindValues when it writes, and readKey and the two readEntity methods when it
 * loads or refreshes. Each column's ordinal in Properties is its cursor position after the row
 * offset and one below its statement slot, so createTable, bindValues and both readEntity methods
 * must list the columns in the same order. updateKeyAfterInsert turns the generated row id into
 * the entity key.
 */
package com.baidu.tvgame.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BUSINESS".
 */
public class BusinessDao extends AbstractDao<Business, Long> {

    public static final String TABLENAME = "BUSINESS";

    /**
     * Properties of entity Business, referencing the column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * type is declared with primitive int.class and maps to the only NOT NULL column besides
         * the key, so it is the one field bound and read without a null check.
         */
        public final static Property type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property businessId = new Property(2, Long.class, "businessId", false, "BUSINESS_ID");
        public final static Property priority = new Property(3, Integer.class, "priority", false, "PRIORITY");
        public final static Property startTime = new Property(4, Long.class, "startTime", false, "START_TIME");
        public final static Property endTime = new Property(5, Long.class, "endTime", false, "END_TIME");
        public final static Property md5 = new Property(6, String.class, "md5", false, "MD5");
        public final static Property url = new Property(7, String.class, "url", false, "URL");
        public final static Property storePath = new Property(8, String.class, "storePath", false, "STORE_PATH");
        public final static Property showTimes = new Property(9, Long.class, "showTimes", false, "SHOW_TIMES");
    }

    public BusinessDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, an existing BUSINESS table is kept unchanged, so a change to
        // these columns does not reach databases that already have the table. A null id at insert
        // lets SQLite assign _id through AUTOINCREMENT.
        db.execSQL("CREATE TABLE " + constraint + "'BUSINESS' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TYPE' INTEGER NOT NULL ," + // 1: type
                "'BUSINESS_ID' INTEGER," + // 2: businessId
                "'PRIORITY' INTEGER," + // 3: priority
                "'START_TIME' INTEGER," + // 4: startTime
                "'END_TIME' INTEGER," + // 5: endTime
                "'MD5' TEXT," + // 6: md5
                "'URL' TEXT," + // 7: url
                "'STORE_PATH' TEXT," + // 8: storePath
                "'SHOW_TIMES' INTEGER);"); // 9: showTimes
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BUSINESS'";
        db.execSQL(sql);
    }

    /**
     * Binds the entity's fields to the statement, skipping null optional columns.
     */
    protected void bindValues(SQLiteStatement stmt, Business entity) {
        // Resets every slot to NULL, so optional fields skipped below are stored as NULL and
        // nothing carries over from the previously bound entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound unconditionally because TYPE is NOT NULL.
        stmt.bindLong(2, entity.getType());

        Long businessId = entity.getBusinessId();
        if (businessId != null) {
            stmt.bindLong(3, businessId);
        }

        Integer priority = entity.getPriority();
        if (priority != null) {
            // The Integer priority is widened to long, since bindLong is the only integer binder.
            stmt.bindLong(4, priority);
        }

        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(5, startTime);
        }

        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(6, endTime);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(7, md5);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }

        String storePath = entity.getStorePath();
        if (storePath != null) {
            stmt.bindString(9, storePath);
        }

        Long showTimes = entity.getShowTimes();
        if (showTimes != null) {
            stmt.bindLong(10, showTimes);
        }
    }

    /**
     * Reads the primary key at the given column offset.
     */
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at the offset itself; a NULL there gives
        // a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds an entity from the cursor row starting at the given column offset.
     */
    public Business readEntity(Cursor cursor, int offset) {
        // Reads offset plus ordinal for each field; for example, with offset 0, type comes from
        // column 1 and showTimes from column 9. Nullable columns go through isNull first because
        // getLong and getInt cannot return null.
        Business entity = new Business( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // businessId
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // priority
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // startTime
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // endTime
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // md5
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // storePath
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // showTimes
        );
        return entity;
    }

    /**
     * Stores the row id assigned by the insert as the entity's key.
     */
    protected Long updateKeyAfterInsert(Business entity, long rowId) {
        // Writes the row id SQLite assigned into the entity, so later updates and deletes address
        // that row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns the entity's key, or null for a null entity.
     */
    public Long getKey(Business entity) {
        // A null entity yields a null key instead of an exception.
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
    protected void readEntity(Cursor cursor, Business entity, int offset) {
        // Sets every field, including nullable ones back to null, so a refreshed entity matches
        // the stored row. The order and offsets must match the constructor variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setBusinessId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPriority(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setStartTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setEndTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setMd5(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStorePath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setShowTimes(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
    }

    /**
     * Returning true lets the base class update and reload stored Business entities.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
