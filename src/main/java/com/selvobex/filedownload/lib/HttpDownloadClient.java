/*
 * Singleton entry point that queues download Requests. submit starts the client on first use and
 * validates the request, then has a pool thread put it into TaskQueue. The TaskCheckWorker thread
 * takes each request from there and hands it back to the same pool as an Executor.
 */
package com.selvobex.filedownload.lib;

/**
 * HttpDownloadClient,使用此client要先在AndroidManifest.xml中注册权限:
 * 
 * <pre>
 * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
 * </pre>
 *
 */
public class HttpDownloadClient implements IDownload{

	private static HttpDownloadClient instance = null;
	
	public static HttpDownloadClient client() {
		if (instance == null) {
			synchronized (HttpDownloadClient.class) {
				if (instance == null) {
					instance = new HttpDownloadClient();
				}
			}
		}
		return instance;
	}
	
	private boolean isStart = false;
	TaskCheckWorker fileDownTasker = null;
	
	public synchronized void init() {
		if (!isStart) {
			// Ten threads, shared by the queuing tasks and the Executor downloads.
			TaskExecutor.getInstance().init(10);
			if (fileDownTasker != null) {
				fileDownTasker.close();
			}
			fileDownTasker = new TaskCheckWorker();
			fileDownTasker.start();
			isStart = true;
		}
	}
	
	public synchronized void stop() {
		isStart = false;
		// A client that was never started has no worker to close.
		if (fileDownTasker != null) {
			fileDownTasker.close();
		}
		// Dropping the instance makes the next client() call build a fresh, unstarted client.
		instance = null;
	}
	
	@Override
	public void submit(final Request request) {
		if (request == null) {
			throw new NullPointerException("Request is null");
		}
		if (!isStart) {
			init();
		}
		// checked has already sent the failure reason to the request's callback before this
		// throws.
		if (!request.checked()) {
			throw new IllegalArgumentException(request.toString());
		}
        TaskExecutor.getInstance().addTask(new Runnable(){

			@Override
			public void run() {
				TaskQueue.queue.add(request);
			}
        });
	}
	
	@Override
	public String getFileName() {
		return null;
	}

	@Override
	public long getFileLen() {
		return 0;
	}

	public boolean isStart() {
		return isStart;
	}
	
}
