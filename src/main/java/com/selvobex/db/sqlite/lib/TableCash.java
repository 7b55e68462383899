/*
 * One eager process-wide list of TableEntity mappings that SqlExecutor and GeneralDAO read;
 * destroyCash sets the list to null and only clear() creates it again.
 */
package com.selvobex.db.sqlite.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化数据库之类，以免多次xml文件解析
 * 
 */
public class TableCash {
	
	private List<TableEntity> tables;
	private final static TableCash cash = new TableCash();
	
	private TableCash(){
		clear();
	}
	
	public synchronized void addTable(TableEntity tableEntity){
		if(tableEntity != null)
			tables.add(tableEntity);
	}
	
	/**
	 * 释放连接， 但是不重新初始化
	 */
	public void clear(){
		if (tables == null)
			tables = new ArrayList<TableEntity>();
		tables.clear();
	}
	
	/**
	 * 释放资源，但是不再初始化了；
	 */
	public void destroyCash(){
		if (tables != null)
			tables.clear();
		tables = null;
	}
	
	public static TableCash getCash(){
		return cash;
	}
	
	/**
	 * Returns a copy, so later addTable calls don't change a list being iterated.
	 */
	public List<TableEntity> list(){
		return new ArrayList<TableEntity>(tables);
	}
}
