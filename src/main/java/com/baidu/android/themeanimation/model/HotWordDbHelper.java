/*
 * Opens the SQLite database hotworddb at schema version 1. When the database is first created, it
 * makes hotwordtable with an integer id and a required text info column. Upgrading does nothing.
 */
package com.baidu.android.themeanimation.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.android.themeanimation.util.Logger;

public class HotWordDbHelper extends SQLiteOpenHelper {

    final HotWordProvider provider;

    public HotWordDbHelper(HotWordProvider provider, Context context) {
        super(context, "hotworddb", null, 1);
        this.provider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table hotwordtable(id int, info text not null);";

        db.execSQL(sql);
        Logger.log("http", "create table");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
