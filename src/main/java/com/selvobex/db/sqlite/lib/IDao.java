package com.selvobex.db.sqlite.lib;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 *  其中只有成功的回调并且 返回一个值时， 表示删除条目，或者更新条目的个数；
 */
public interface IDao {
	
	/**
	 * 选择执行数据库插入操作
	 * @param t bean对象
	 */
	<T> void add(T t);
	
	/**
	 * 选择执行数据库插入操作
	 * @param t bean对象，且插入后将会返回该值
	 * @param callback 插入结果返回接口
	 */
	<T> void add(T t,IDbCallback callback);
	/***
	 * 查询操作
	 * @param clazz bean 对应类 如User.class
	 * @param columns 字段数组
	 * @param selection 请求参数条件
	 * @param selectionArgs 请求参数条件
	 * @param groupBy 分组条件
	 * @param having having 请求参数条件
	 * @param orderBy 排序以及指定那个字段有序
	 * @return 查询否beans
	 */
	<T> List<T> query(Class<?> clazz,String []columns,String selection,String []selectionArgs,String groupBy,String having,String orderBy);
	/***
	 * 查询操作
	 * @param clazz bean 对应类 如User.class
	 * @param columns 字段数组
	 * @param selection 请求参数条件
	 * @param selectionArgs 请求参数条件
	 * @param groupBy 分组条件
	 * @param having having 请求参数条件
	 * @param orderBy 排序以及指定那个字段有序
	 * @param limit 限制查询条件
	 * @return 查询否beans
	 */
	<T> List<T> query(Class<?> clazz,String []columns,String selection,String []selectionArgs,String groupBy,String having,String orderBy,String limit);
	
	<T> List<T> queryAll(Class<?> clazz);
	/**
	 * @param clz bean 对应类  如 User.class
	 * @param whereClause 参数查询条件
	 * @param whereArgs 参数查询条件
	 */
	<T> void delete(Class<?> clz,String whereClause,String[] whereArgs);
	/**
	 * 删除返回操作
	 * @param clz bean 对应类 如User.class
	 * @param whereClause 请求参数条件
	 * @param whereArgs 请求参数条件
	 * @param callback 删除回调返回接口
	 */
	<T> void delete(Class<?> clz,String whereClause,String[] whereArgs,IDbCallback callback);
	
	/**
	 * 根据唯一值删除
	 * @param clz bean 对应类  如 User.class
	 * @param value 根据唯一主键删除
	 */
	<T> void deleteByKey(Class<?> clz,Object value);
	/**
	 * 根据唯一值删除并返回值
	 * @param clz bean 对应类 如User.class
	 * @param value 请求参数唯一主键条件 
	 * @param callback 回调返回结果，其中Object为int 参数，代表删除条目的个数
	 */
	<T> void deleteByKey(Class<?> clz,Object value,IDbCallback callback);
	
	/**
	 * 更新操作
	 * @param clazz bean 对应类 如User.class
	 * @param values 
	 * @param whereClause 请求参数条件
	 * @param whereArgs 请求参数条件
	 */
	void update(Class<?> clazz,ContentValues values,String whereClause,String[] whereArgs);
	/**
	 * Works like the four-argument update. On success the callback receives the number of rows
	 * changed.
	 */
	void update(Class<?> clazz,ContentValues values,String whereClause,String[] whereArgs,IDbCallback callback);
	/**
	 * 关闭该请求链接
	 */
	void closeDb();
	/**
	 * In AbDBDao this returns the writable database, opening it again from the helper when it has
	 * been closed.
	 */
	SQLiteDatabase getDb();
	/**
	 * Closes the database and releases the helper. Afterwards the instance has no helper to reopen
	 * a connection from, so a new DAO is needed.
	 */
	void destroy();
}
