/*
 * Builds and runs table DDL for DBHelper's create and upgrade callbacks, one statement per
 * TableEntity in TableCash, in one shared StringBuilder. setDb must be called before createTable
 * or dropTable; the methods that fill the buffer are synchronized and clear it before each
 * statement.
 */
package com.selvobex.db.sqlite.lib;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 负责执行SQL语句
 * 
 */
public class SqlExecutor {

	SQLiteDatabase db = null;
	final DBEngine engine = DBEngine.getInstace();
	StringBuilder stringCash = new StringBuilder();

	protected SqlExecutor() {
	}

	protected void createTable() {
		if (db != null) {
			try {
				TableCash cash = TableCash.getCash();
				for (TableEntity t : cash.list())
					createT(t);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	synchronized void createT(TableEntity t) {
		if (stringCash == null)
			stringCash = new StringBuilder();
		if (t != null) {
			clear();
			stringCash.append("create table ").append(t.getName()).append("(");
			for (FiledEntity f : t.getFiledEntities()) {
				// A field for which isNullValue(getPrimary()) is false becomes the key column;
				// e.g. integer id gives "id integer primary key AUTOINCREMENT," and a not-null
				// varchar name of size 20 gives "name varchar (20) not null  ,".
				if (!f.isNullValue(f.getPrimary())) {
					stringCash.append(f.getName()).append(" ")
							.append(f.getType())
							.append(" primary key AUTOINCREMENT,");
				} else {
					stringCash.append(f.getName()).append(" ")
							.append(f.getType() + " ");
					if (f.getType().contains("varchar"))
						stringCash.append('(').append(f.getSize() + "")
								.append(") ");
					if (!f.isNull())
						stringCash.append("not null ");
					if (f.getDefaultValue() != null)
						stringCash.append(" default ")
								.append("'" + f.getDefaultValue())
								.append("' ,");
					else
						stringCash.append(" ,");
				}
			}
			// Drops the comma left by the last column before the statement is closed.
			if (stringCash.charAt(stringCash.length() - 1) == ',')
				stringCash.deleteCharAt(stringCash.length() - 1);
			stringCash.append(" );");
			Log.e("create table", stringCash.toString());
			try {
				db.execSQL(stringCash.toString());
			} catch (Exception e) {
				Log.e("sql execute error", stringCash.toString());
			}
		}
	}

	void clear() {
		try {
			stringCash.delete(0, stringCash.length());
		} catch (Exception e) {
		}
	}

	public synchronized void dropTable() {
		TableCash cash = TableCash.getCash();
		for (TableEntity t : cash.list()) {
			clear();
			stringCash.append("DROP TABLE IF EXISTS ").append(t.getName())
					.append(";");
			Log.e("SqlExecutor  表删除", stringCash.toString());
			db.execSQL(stringCash.toString());
		}
	}

	public synchronized void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	public void destroy() {
		if (stringCash != null) {
			clear();
			stringCash = null;
		}
		db = null;
	}

}
