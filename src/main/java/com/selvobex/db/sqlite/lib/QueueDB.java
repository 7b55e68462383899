/*
 * Singleton bounded queue, capacity 50, of database tasks that DbExecuteTasker takes and runs one
 * at a time; add throws IllegalStateException when 50 tasks are waiting.
 */
package com.selvobex.db.sqlite.lib;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 数据库单队列执行操作
 *
 */
public class QueueDB {
	private BlockingQueue<IExecutor> queue;
	private static volatile QueueDB instance = null;
	
	public QueueDB(){
		queue = new ArrayBlockingQueue<IExecutor>(50);
	}
	
	public static QueueDB queue(){
		if (instance == null){
			synchronized (QueueDB.class) {
				if (instance == null)
					instance = new QueueDB();
			}
		}
		return instance;
	}
	
	public void add(IExecutor e){
		if (e != null)
			queue.add(e);
	}
	
	public IExecutor get(){
		IExecutor e = null;
		try {
			// Blocks until a task arrives; an interrupt makes it return null, which the tasker
			// skips.
			e = queue.take();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return e;
	}
	
	/**
	 * 销毁数据库操作
	 */
	public void destroy(){
		if (queue != null)
			queue.clear();
	}
	
	/**
	 * 执行数据库操作接口
	 *
	 */
	public interface IExecutor{
		void execute();
	}
	
}
