/*
 * Holds one fixed-size thread pool with an unbounded task queue. init must run before addTask;
 * otherwise addTask logs and drops the task.
 */
package com.selvobex.filedownload.lib;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务执行者 线程池管理
 */
public class TaskExecutor {

	private final String TAG = TaskExecutor.class.getName();

	private ThreadPoolExecutor reportTaskThreadPool;

	private final int DEFAULT_MAX_TASK_COUNT = 5;

	private static final TaskExecutor INSTANCE = new TaskExecutor();

	private TaskExecutor() {
	}

	public static TaskExecutor getInstance() {
		return INSTANCE;
	}

	public void init() {
		init(DEFAULT_MAX_TASK_COUNT);
	}

	public void init(int maxTaskCount) {
		// A zero or negative count falls back to 5, e.g. init(0) builds a five-thread pool.
		int poolSize = maxTaskCount > 0 ? maxTaskCount : DEFAULT_MAX_TASK_COUNT;
		// Core and maximum sizes are equal, so the pool never grows past poolSize and extra tasks
		// wait in the queue.
		reportTaskThreadPool = new ThreadPoolExecutor(poolSize, poolSize, 0L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}

	public void addTask(Runnable task) {
		if (task == null) {
			Log.e(TAG, "added task is null!");
			return;
		}
		if (reportTaskThreadPool == null) {
			Log.e(TAG, "TaskExecutor instantiated at least once,"
					+ "you can do it in application object.");
			return;
		}
		reportTaskThreadPool.submit(task);
	}

}
