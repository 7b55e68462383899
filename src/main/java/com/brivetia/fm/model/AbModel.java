/*
 * Abstract serializable base for models that each supply their own copy().
 */
package com.brivetia.fm.model;

import java.io.Serializable;

/**
 * 实体基类
 */
public abstract class AbModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * 返回复杂对象的一个拷贝
	 */
	public abstract AbModel copy();
	
}
