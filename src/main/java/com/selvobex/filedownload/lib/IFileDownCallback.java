/*
 * Callbacks a download reports through: start, total length, cumulative progress, completion and
 * errors.
 */
package com.selvobex.filedownload.lib;

public interface IFileDownCallback {
	
	void onStart();

	void onFileLen(long len);
	
	void onProgress(long progress);
	
	void onComplate(long size);
	
	void onError(String msg, Throwable e);
	
}
