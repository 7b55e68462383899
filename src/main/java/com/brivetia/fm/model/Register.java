/*
 * Holds the result of a login or registration as five plain fields with getters and setters and no
 * other logic. platform uses the numeric codes listed in its field comment.
 */
package com.brivetia.fm.model;

/**
 * 登录、注册的结果：sid 为以后请求的 sessionId。
 */
public class Register {

	private int id;
	private String sid;
	private String effectDate;
	private String number;
	private int platform;//0 手机，1 微信，2 QQ，3 新浪

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getEffectDate() {
		return effectDate;
	}

	public void setEffectDate(String effectDate) {
		this.effectDate = effectDate;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}
}
