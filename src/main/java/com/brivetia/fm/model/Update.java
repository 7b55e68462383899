/*
 * Holds the fields of a version-check reply: a flag, a summary text, an integer version code, the
 * download address of the package, the version name and the size. Getters and setters store and
 * return each value unchanged, with no checks or conversion. The size is kept as text, not as a
 * number.
 */
package com.brivetia.fm.model;

public class Update {

	private int flag;
	private String abstracts;// 摘要
	private int versioncode;// 版本代号，这里用版本号
	private String apkurl;// apk的下载地址
	private String versionname;// 版本名
	private String versionsize;// 版本大小

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public String getVersionsize() {
		return versionsize;
	}

	public void setVersionsize(String versionsize) {
		this.versionsize = versionsize;
	}

}
