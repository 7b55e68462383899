/*
 * Holds the three parts of a server reply envelope as plain fields. The data part stays as text
 * rather than a parsed object.
 */
package com.brivetia.fm.model;

/**
 * 服务器回复的外层：codeFlag 为 1 表示成功，data 为 json 文本（没有时为 null），message 为提示。
 */
public class GenericModel {

	private int codeFlag;
	private String data;
	private String message;

	public int getCodeFlag() {
		return codeFlag;
	}

	public void setCodeFlag(int codeFlag) {
		this.codeFlag = codeFlag;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
