/*
 * Holds one user's account data: login name and password, profile fields, session values such as
 * sid and effectDate, the platform the account came from, and nicknames for three third-party
 * platforms. copyRegister fills the identity and session fields from a Register. The
 * platform-indexed nickname methods route a numeric platform code to one of the three nickname
 * fields.
 */
package com.brivetia.fm.model;

import com.brivetia.fm.tools.ReflectTool;

public class User extends AbModel {

	private static final long serialVersionUID = 1L;

	private String account;//用户名
	private String password;//密码

	/**
	 * Starts at -1, so an unset sex differs from 0.
	 */
	private int sex = -1;//用户性别
	private String nickName;//昵称

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public AbModel copy() {
		// Delegates to ReflectTool.copy, which decides how deep the copy goes.
		return ReflectTool.copy(this);
	}

	private String sid;
	private String effectDate;
	private int platform = 0;
	private int id;
	private int status;
	private Platform[] withPlatform;
	private String numberPlatform;
	private String wxNickName,qqNickName,weiboNickName;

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

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setWithPlatform(Platform[] withPlatform) {
		this.withPlatform = withPlatform;
	}

	public Platform[] getWithPlatform() {
		return withPlatform;
	}

	public void setNumberPlatform(String numberPlatform) {
		this.numberPlatform = numberPlatform;
	}

	public String getNumberPlatform() {
		return numberPlatform;
	}

	/**
	 * Copies only id, sid, effectDate, platform and the register number (into account), and leaves
	 * every other field as it was. A null register leaves the user unchanged.
	 */
	public void copyRegister(Register register) {
		if (register == null) {
			return;
		}
		this.id = register.getId();
		this.sid = register.getSid();
		this.effectDate = register.getEffectDate();
		this.account = register.getNumber();
		this.platform = register.getPlatform();
	}

	public String getWxNickName() {
		// The three third-party nickname getters replace a null field with "" on read, so they
		// never return null, even after a setter stored null.
		if (wxNickName == null) {
			wxNickName = "";
		}
		return wxNickName;
	}

	public void setWxNickName(String wxNickName) {
		this.wxNickName = wxNickName;
	}

	public String getQqNickName() {
		if (qqNickName == null) {
			qqNickName = "";
		}
		return qqNickName;
	}

	public void setQqNickName(String qqNickName) {
		this.qqNickName = qqNickName;
	}

	public String getWeiboNickName() {
		if (weiboNickName == null) {
			weiboNickName = "";
		}
		return weiboNickName;
	}

	public void setWeiboNickName(String weiboNickName) {
		this.weiboNickName = weiboNickName;
	}

	/**
	 * Maps 1 to wxNickName, 2 to qqNickName and every other value to weiboNickName, so platform 0
	 * and platform 3 both write the weibo field. getThirdNickName uses the same mapping.
	 */
	public void setThirdNickName(int platform,String name){
		if (platform == 1) {
			setWxNickName(name);
		}else if(platform == 2){
			setQqNickName(name);
		}else{
			setWeiboNickName(name);
		}
	}

	public String getThirdNickName(int platform){
		return platform == 1 ? getWxNickName():platform == 2 ? getQqNickName():getWeiboNickName();
	}
	
	/**
	 * Defaults to "", but the setter stores whatever it is given, including null.
	 */
	private String usrIconUrl = "";
	public void setUsrIconUrl(String iconUrl){
		this.usrIconUrl = iconUrl;
	}
	public String getUsrIconUrl(){
		return usrIconUrl;
	}

	/**
	 * Holds one platform number string for each entry of withPlatform.
	 */
	public static class Platform {
		public String number;

		public Platform(String n) {
			number = n;
		}
	}

}
