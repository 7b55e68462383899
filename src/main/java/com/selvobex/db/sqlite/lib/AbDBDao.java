/*
 * Base for DAOs holding one DBHelper and its writable SQLiteDatabase, opened in the constructor
 * from DBEngine's context; getDb reopens a closed handle, closeDb drops only the handle, and
 * destroy also releases the helper.
 */
package com.selvobex.db.sqlite.lib;

import android.database.sqlite.SQLiteDatabase;

/**
 *  数据库持久化操作抽象类
 *
 */
public abstract class AbDBDao implements IDao {
	DBHelper dbHelper = null;
	SQLiteDatabase db = null;

	protected AbDBDao() {
		dbHelper = new DBHelper(DBEngine.getInstace().getmContext());
		db = dbHelper.getWritableDatabase();
	}

	public synchronized SQLiteDatabase getDb() {
		if (db == null && dbHelper != null)
			db = dbHelper.getWritableDatabase();
		if (!db.isOpen()){
			db.close();
			db = null;
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}
	
	public void closeDb() {
		if (db != null)
			db.close();
		db = null;
	}

	public void destroy(){
		if (db != null)
			db.close();
		db = null;
		if (dbHelper != null)
			dbHelper.destroy();
		dbHelper = null;
	}
	
}
