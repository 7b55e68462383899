/*
 * Thread that takes queued Requests from TaskQueue one at a time and hands each to the pool as an
 * Executor, until close clears its flag.
 */
package com.selvobex.filedownload.lib;

public class TaskCheckWorker extends Thread{
	volatile boolean isRunning = true;
	public TaskCheckWorker(){};
	@Override
	public void run() {
		while(isRunning){
			Request task = TaskQueue.queue.get();
			if(task != null){
				download(task);
			}
		}
	}

	void download(Request request) {
		if (request != null) {
			TaskExecutor.getInstance().addTask(new Executor(request));
		}
	}
	
	public void close() {
		isRunning = false;
	}
}
