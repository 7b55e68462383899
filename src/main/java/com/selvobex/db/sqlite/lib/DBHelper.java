/*
 * Opens the database named by DBEngine and builds its tables through its own SqlExecutor: onCreate
 * creates every table in TableCash, and onUpgrade drops and recreates them.
 */
package com.selvobex.db.sqlite.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库管理类
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	/**SQL语句执行者*/
	SqlExecutor sqlExecutor = new SqlExecutor();
	
	/**
	 * Name and version are read from DBEngine at construction, so DBEngine.init must run first; a
	 * version above the file's triggers onUpgrade.
	 */
	public DBHelper(Context context) {
		super(context, DBEngine.getInstace().getDB_NAME(), null, DBEngine.getInstace().getDB_VERSION());
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (sqlExecutor != null && db != null) {
			sqlExecutor.setDb(db);
			sqlExecutor.createTable();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every table listed in TableCash and creates them again, empty.
		if (sqlExecutor != null && db != null) {
			sqlExecutor.setDb(db);
			sqlExecutor.dropTable();
			sqlExecutor.createTable();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	public void destroy(){
		if (sqlExecutor != null) sqlExecutor.destroy();
	}

}
