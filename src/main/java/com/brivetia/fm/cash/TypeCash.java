/*
 * Caches Type rows in memory for lookup by id and mirrors additions into the database. load
 * replaces the list with every stored row. get returns the matching Type, or a new empty Type when
 * none matches, so it never returns null. add skips null and entries already present by equals.
 */
package com.brivetia.fm.cash;

import com.brivetia.fm.model.Type;
import com.selvobex.db.sqlite.lib.DBEngine;

import java.util.ArrayList;
import java.util.List;

public class TypeCash {

	private static TypeCash INSTANCE = null;
	
	private List<Type> list = new ArrayList<Type>();
	
	public static TypeCash getCash(){
		if(INSTANCE == null){
			synchronized (TypeCash.class) {
				if(INSTANCE == null){
					INSTANCE = new TypeCash();
				}
			}
		}
		return INSTANCE;
	}
	
	public Type get(int id){
		Type t = null;
		for(Type type : list){
			if(type.getId() == id){
				t = type;
				break;
			}
		}
		if(t == null)
			t = new Type();
		return t;
	}
	
	public void add(Type type){
		if(type != null && ! list.contains(type)){
			list.add(type);
			DBEngine.getInstace().dao().add(type);
		}
	}
	
	public void load(){
		List<Type> objs = DBEngine.getInstace().dao().queryAll(Type.class);
		list.clear();
		if(objs != null)
			list.addAll(objs);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<Type> list(){
		return list;
	}
}
