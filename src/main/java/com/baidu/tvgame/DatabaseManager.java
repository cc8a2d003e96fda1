/*
 * Holds one lazily created DAO session over the writable "app_status.db" database. getInstance
 * uses double-checked locking on the class, and close clears the session and drops the instance,
 * so the next getInstance opens a new one.
 */
package com.baidu.tvgame;

import android.database.sqlite.SQLiteDatabase;

import com.baidu.tvgame.dao.DaoMaster;
import com.baidu.tvgame.dao.DaoSession;
import com.baidu.tvgame.device.DatabaseHelper;

public class DatabaseManager {
	
	private static volatile DatabaseManager instance = null;
	
	private DaoSession session;  
	public static DatabaseManager getInstance() {
		if (instance == null) {
			synchronized (DatabaseManager.class) {
				if (instance == null) {
					instance = new DatabaseManager();
				}
			}
		}
		return instance;  
	}
	
	private DatabaseManager(){
		DaoMaster.DevOpenHelper helper = new DatabaseHelper(TVGameApplication.getApplication(), "app_status.db", null);
		// Opening a writable database does disk work on whichever thread first calls getInstance.
		SQLiteDatabase db = helper.getWritableDatabase();
		DaoMaster daoMaster = new DaoMaster(db);
		session = daoMaster.newSession();
	}

	public DaoSession getSession() {
		return session;
	}
	
	public void close(){
		if (session != null) {
			session.clear();
			session = null;
		}
		instance = null;
	}



}
