/*
 * Holds one table mapping: the table name, the bean class name GeneralDAO matches by, and its
 * field list. The getter returns a copy, while the setter stores the list it is given.
 */
package com.selvobex.db.sqlite.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应 xml 的 标签
 * 
 */
public class TableEntity {
	private String name;

	private List<FiledEntity> filedEntities;

	private String beanClassPath;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<FiledEntity> getFiledEntities() {
		return new ArrayList<FiledEntity>(filedEntities);
	}

	public void setFiledEntities(List<FiledEntity> filedEntities) {
		this.filedEntities = filedEntities;
	}

	public String getBeanClassPath() {
		return beanClassPath;
	}

	public void setBeanClassPath(String beanClassPath) {
		this.beanClassPath = beanClassPath;
	}
}
