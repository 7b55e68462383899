/*
 * A plain pair of integer ids linking one music item to one category, with a getter and setter for
 * each.
 */
package com.brivetia.fm.db.model;

/**
 * 本地保存的音频与分类的对应关系。
 */
public class Music_Type {

	private int musicId;
	private int typeId;

	public int getMusicId() {
		return musicId;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
}
