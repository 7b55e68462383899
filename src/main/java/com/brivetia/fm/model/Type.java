/*
 * Holds one audio category: name, image address, counters, sort order and creation-time text.
 * Equality and hashing use only id, so sets and list lookups treat categories with the same id as
 * one category even when their counts differ. copy delegates to ReflectTool.copy and returns a
 * Type-typed result.
 */
package com.brivetia.fm.model;

import com.brivetia.fm.tools.ReflectTool;

/**
 * 音频分类。两个分类的 id 相同即相等。
 */
public class Type extends AbModel {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String imageUrl;
	private int number;//分类下的节目数
	private int used;
	private int share;
	private int download;
	private int comment;
	private int sort;
	private String createTime;//毫秒值的文本

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setUsed(int used) {
		this.used = used;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public void setDownload(int download) {
		this.download = download;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public Type copy() {
		return ReflectTool.copy(this);
	}

	@Override
	public boolean equals(Object o) {
		// Accepts subclasses as well. Objects whose id was never set share id 0 and are therefore
		// equal.
		return o instanceof Type && ((Type) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returns id, which stays consistent with equals.
		return id;
	}
}
