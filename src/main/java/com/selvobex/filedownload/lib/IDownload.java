/*
 * Contract for a downloader that accepts Requests and reports file name and length.
 */
package com.selvobex.filedownload.lib;

/**
 * 
 * 下载 接口
 * 
 *
 */
public interface IDownload {
    
	void submit(Request request);
	
	String getFileName();
	
	long getFileLen();
	
}
