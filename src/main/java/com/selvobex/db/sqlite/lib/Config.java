package com.selvobex.db.sqlite.lib;

/**
 *  config.xml  中  name 需要加上 luo_ 前缀， 表示该bean  来自数据库操作类
 *
 */
public class Config {
	/**
	 * Only config file names that start with this prefix are treated as table definitions.
	 */
	public static final String startWith = "luo_"; // 需要添加的前缀
}
