/*
 * Worker thread that takes QueueDB tasks and runs them one at a time until stopTasker ends the
 * loop.
 */
package com.selvobex.db.sqlite.lib;

/**
 * db 执行runnable,采用单线程队列方式，针对数据库不需要考虑同步问题；
 *
 */
public class DbExecuteTasker extends Thread {
	
	private boolean isAlive = true;
	
	@Override
	public void run() {
		while(isAlive){
			QueueDB.IExecutor e = QueueDB.queue().get();
			if (e != null)
				e.execute();
		}
	}
	
	public void stopTasker(){
		isAlive = false;
		interrupt();
	}
}
