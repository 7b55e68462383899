/*
 * Shared bounded buffer of at most 10 Requests; get blocks until one arrives and returns null if
 * interrupted.
 */
package com.selvobex.filedownload.lib;

import java.util.concurrent.ArrayBlockingQueue;

public class TaskQueue {

	public static final TaskQueue queue = new TaskQueue();
	private ArrayBlockingQueue<Request> list = new ArrayBlockingQueue<Request>(
			10);

	public void add(Request task) {
		if (task != null) {
			// ArrayBlockingQueue.add throws IllegalStateException when 10 requests are already
			// waiting.
			list.add(task);
		}
	}

	public Request get() {
		Request t = null;
		try {
			t = list.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return t;
	}
}
