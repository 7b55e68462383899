/*
 * Runs one download Request on a pool thread. run first asks the server for the size with a GET,
 * then download opens a second connection and streams the body to the request's full path.
 * Progress goes through the request's callback in this order: onFileLen, onStart, onProgress for
 * each chunk, then onComplate or onError. Failures are caught and passed to onError rather than
 * thrown.
 */
package com.selvobex.filedownload.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Executor implements Runnable {
	Request request;
	IFileDownCallback fileDownCallback = null;

	public Executor(Request request) {
		this.request = request;
		// The callback is read once here, so one added to the request later is not used by this
		// Executor.
		this.fileDownCallback = request.getFileDownCallback();
	}


	@Override
	public void run() {
		try {
			long len = requestFileSize(request.getUrl());
			// requestFileSize gives -1 when the server sends no Content-Length or a non-200 reply.
			// Only a negative value stops here, so a zero still downloads.
			if (len < 0) {
				if (fileDownCallback != null) {
					fileDownCallback.onError("下载出错！", new RuntimeException("下载出错！"));
				}
				return;
			}
			if (fileDownCallback != null) {
				fileDownCallback.onFileLen(len);
			}
			this.download();
		} catch (Exception e) {
			e.printStackTrace();
			if (fileDownCallback != null) {
				fileDownCallback.onError(e.getMessage(), e);
			}
		}
	}

	public void download() {
		// Any earlier file at that path is deleted first, so each run writes into an empty file.
		File saveFile = createNewFile();
		FileOutputStream output = null;
		HttpURLConnection conn = null;
		InputStream input = null;
		try {
			output = new FileOutputStream(saveFile);
			URL url = new URL(request.getUrl());
			conn = (HttpURLConnection) url.openConnection();
			input = conn.getInputStream();
			/*
			 * 把inputStream读取到的数据 输出到本地文件
			 */
			byte[] buff = new byte[100 * 1024];
			int len = -1;
			long pro = 0;// 计数
			if (fileDownCallback != null) {
				fileDownCallback.onStart();
			}
			// Each read returns at most 100 KB, and pro is the running byte total, e.g. reads of
			// 102400 then 51200 report 102400 then 153600.
			while ((len = input.read(buff)) != -1) {
				output.write(buff, 0, len);
				pro = pro + len;
				if (fileDownCallback != null) {
					fileDownCallback.onProgress(pro);
				}
				// The 50 ms pause after each chunk holds throughput to at most about 2 MB per
				// second when every read fills the buffer.
				Thread.sleep(50);
			}
			// 调用flush()方法则将该缓冲区中的数据立即写入输出流
			output.flush();
			if (fileDownCallback != null) {
				// Reports the bytes actually written, which may differ from the length given to
				// onFileLen.
				fileDownCallback.onComplate(pro);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (fileDownCallback != null) {
				fileDownCallback.onError(e.getMessage(), e);
			}
		} finally {
			// Runs on both success and failure, so the connection and both streams are released
			// either way.
			if (conn != null) {
				conn.disconnect();
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * 1.判断文件夹是否存在，存在就直接创建，否则先创建文件夹，在创建文件。 2. 如果文件存在则删除
	 * 
	 * @return
	 */
	private File createNewFile() {
		File fileDir = new File(request.getSaveDir());
		if (!fileDir.exists()) {
			// Missing parent folders are created before the file.
			fileDir.mkdirs();
		}
		File file = new File(request.getFullPath());
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			// A failed create is reported, yet the File is still returned and download goes on to
			// open it.
			e.printStackTrace();
			if (fileDownCallback != null) {
				fileDownCallback.onError(e.getMessage(), e);
			}
		}
		return file;
	}

	/**
	 * 
	 * <p>
	 * <b>Description: 请求文件大小</b><br>
	 * 
	 * @param urlString
	 * @return
	 * @throws IOException
	 * @throws Exception
	 */
	public long requestFileSize(String urlString) throws IOException, Exception {
		// Stays -1 unless the response is 200.
		long lenght = -1;
		String url = request.getUrl();
		URL mUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
		//请求超时为5s
		conn.setConnectTimeout(5 * 1000);
		// 设置请求类型为Get类型
		conn.setRequestMethod("GET");
		// 设置http头
		conn.setRequestProperty("Accept-Encoding", "identity");
		conn.setRequestProperty("Referer", url);// 设置上一地址uri
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
		// The identity Accept-Encoding set above asks for an uncompressed body, so the
		// Content-Length read below counts the bytes download will write.
		conn.connect();
		if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
		{
			// getContentLength gives -1 when the header is absent or its value does not fit in an
			// int.
			lenght = conn.getContentLength();
		}
		conn.disconnect();
		return lenght;
	}


}
