/*
 * Process-wide singleton holding the Context, database file name and version that DBHelper reads,
 * plus the shared DAO. init must run first: it normalizes name and version, calls
 * XmlManager.startParseXml, then createTable builds a new GeneralDAO, whose constructor opens the
 * database. destroy releases the DAO, empties TableCash and clears QueueDB.
 */
package com.selvobex.db.sqlite.lib;

import android.content.Context;

public class DBEngine {

	private static DBEngine INSTANCE = null;
	private Context mContext = null;
	private String DB_NAME = null;
	private int DB_VERSION = 1;
	private IDao dao;

	/**
	 * 初始化基本内容， 必须在使用该框架对应时候调用
	 * @param context context
	 * @param db_name db file name
	 * @param version db version
	 */
	public void init(Context context, String db_name, int version) {
		if (context == null)
			throw new NullPointerException("context is null");
		// Name examples: null becomes the package name plus .db, "app" becomes "app.db", and
		// "app.db" stays as it is.
		if (db_name == null)
			db_name = context.getPackageName() + ".db";
		if (!db_name.endsWith(".db"))
			db_name += ".db";
		
		if (version <= 0) version = 1;
		DB_VERSION = version;
		DB_NAME = db_name;
		this.mContext = context;
		
		initXml();
	}

	/**
	 *  销毁生成的资源，此句话不要误用，不然表资源将会被释放；
	 */
	public void destroy(){
		if (dao != null)
			dao.destroy();
		dao = null;
		TableCash.getCash().destroyCash();
		QueueDB.queue().destroy();
	}
	
	/**
	 * 预处理数据库操作接口启动；
	 */
	private void initXml() {
		XmlManager.startParseXml();
		createTable();
	}

	/**
	 * 启动表的创建阶段，如果表存在则不进行创建动作；
	 */
	public void createTable() {
		// The previous DAO's handle is closed before it is replaced, so the new GeneralDAO opens
		// with the current name and version.
		if (dao != null)
			dao.closeDb();
		dao = new GeneralDAO();
	}

	public static DBEngine getInstace() {
		if (INSTANCE == null) {
			synchronized (DBEngine.class) {
				if (INSTANCE == null)
					INSTANCE = new DBEngine();
			}
		}
		return INSTANCE;
	}

	public Context getmContext() {
		return mContext;
	}

	public String getDB_NAME() {
		if (DB_NAME == null) {
			if (mContext != null)
				DB_NAME = mContext.getPackageName() + ".db";
			else DB_NAME = "error.db";
		}
		return DB_NAME;
	}

	public int getDB_VERSION() {
		if (DB_VERSION <= 0)
			DB_VERSION = 1;
		return DB_VERSION;
	}
	public synchronized IDao dao(){
		if (dao == null)
			dao = new GeneralDAO();
		return dao;
	}
}
