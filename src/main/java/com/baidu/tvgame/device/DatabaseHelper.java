/*
 * Database open helper that changes how schema upgrades run: a move from version 1 to 2 only adds
 * the business table and leaves existing data in place, while every other version change goes to
 * DevOpenHelper's own onUpgrade.
 */
package com.baidu.tvgame.device;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.tvgame.dao.BusinessDao;
import com.baidu.tvgame.dao.DaoMaster.DevOpenHelper;

public class DatabaseHelper extends DevOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 从版本1升到版本2时只需创建业务表，其他情况交给默认处理
		if (oldVersion == 1 && newVersion == 2) {
			BusinessDao.createTable(db, false);
		} else {
			super.onUpgrade(db, oldVersion, newVersion);
		}
	}

}
