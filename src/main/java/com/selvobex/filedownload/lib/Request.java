/*
 * Describes one download: source URL, target folder, file name and an optional callback. The
 * constructor rejects a null for any of the three strings, and checked gates submission on SD card
 * state.
 */
package com.selvobex.filedownload.lib;

import com.brivetia.fm.tools.FileTool;

import java.io.File;

/**
 * 
 * 下载实体类
 * 
 *
 */
public class Request { 
	private String url = null; // 下载地址
	private String saveDir = null; // 保存目录
	private String fileName = null; // 保存名
	private IFileDownCallback fileDownCallback = null;
	
	public Request(String url, String saveDir, String fileName) {
		super();
		if (url == null) {
			throw new NullPointerException("url is null");
		}
		if (saveDir == null) {
			throw new NullPointerException("saveDir is null");
		}
		if (fileName == null) {
			throw new NullPointerException("fileName is null");
		}
		this.url = url;
		this.saveDir = saveDir;
		this.fileName = fileName;
	}
	
	/**
	 * Fails when the card is unavailable or has 20 or less free, a figure the message treats as
	 * MB; e.g. 20 fails and 21 passes. Add the callback before calling this, or the reasons are
	 * not reported.
	 */
	public boolean checked() {
		boolean result = false;
		
		if (!FileTool.sdCardIsAvial()) {
			if (fileDownCallback != null) {
				fileDownCallback.onError("sd卡不用可用,无法下载~", new Exception());
			}
			return result;
		}
		long freeSize = FileTool.sdCardFreeSize();
		if (freeSize <= 20l) {
			if (fileDownCallback != null) {
				fileDownCallback.onError("sd卡剩余:" + freeSize + "MB,不足20MB无法下载~", new Exception());
			}
			return result;
		}
		result = true;
		
		return result;
	}


	public void addFileDownCallback(IFileDownCallback fileDownCallback) {
		this.fileDownCallback = fileDownCallback;
	}

	public IFileDownCallback getFileDownCallback() {
		return fileDownCallback;
	}

	public String getUrl() {
		return url;
	}


	/**
	 * Unlike the constructor, the setters do no null check.
	 */
	public void setSaveDir(String saveDir) {
		this.saveDir = saveDir;
	}


	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	
	public String getSaveDir() {
		return saveDir;
	}

	public String getFileName() {
		return fileName;
	}
	
	public String getFullPath() {
		// E.g. saveDir /sdcard/music and fileName a.mp3 give /sdcard/music/a.mp3 on Android.
		return saveDir + File.separator + fileName;
	}
	@Override
	public String toString() {
		return "Request [url=" + url	+ ", saveDir="	+ saveDir + ", fileName=" + fileName + ", fileDownCallback="	+ fileDownCallback + "]";
	}
	
}
