/*
 * Holds one ad record as plain fields with accessors. copy hands the work to ReflectTool.copy and
 * narrows the return type to Ad, so callers need no cast.
 */
package com.brivetia.fm.model;

import com.brivetia.fm.tools.ReflectTool;

/**
 * 广告：图片 img，点击打开 key 指向的链接。
 */
public class Ad extends AbModel {

	/**
	 * A fixed serial version keeps serialized ads readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String img;
	private int type;
	private String key;
	private String name;
	private String content;//html
	private int sort;
	private boolean flag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public Ad copy() {
		return ReflectTool.copy(this);
	}
}
