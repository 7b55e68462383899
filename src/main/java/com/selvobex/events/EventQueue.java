/*
 * Singleton buffer of up to 100 events that a background checker thread drains onto the Android
 * main thread. add requires startChecker to have run, because it throws while isRunning is false.
 * The checker blocks in take, then posts each event to the main looper, where the current
 * EventHandler listener is read at delivery time. destroy stops the checker and drops the
 * instance, so the next getInstance builds an empty queue.
 */
package com.selvobex.events;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;

public class EventQueue {
	
	private ArrayBlockingQueue<Event> queue;
	
	private static EventQueue INSTANCE = null;

	private EventQueue() {
		isRunning=false;
		queue=new ArrayBlockingQueue<>(100);
	}
	public static  EventQueue getInstance(){
		if (INSTANCE==null) {
			synchronized (EventQueue.class) {
				if (INSTANCE==null) {
					INSTANCE=new EventQueue();
				}
			}
		}
		return INSTANCE;
	}
	private CheckQueueThread thread = null;
	volatile boolean isRunning = false;

	
    class  CheckQueueThread extends Thread {
		/**
		 * Bound to the main looper, so listeners run on the UI thread whichever thread added the
		 * event.
		 */
		Handler uiHandler =new Handler(Looper.getMainLooper());
		@Override
		public void run() {
			while (isRunning) {
				Event e=get();
				// get returns null after an interrupt, and the loop then rechecks isRunning.
				if (e!=null) {
					runThreadInUIThread(e);
				}
			}
		}
		/**
		 * 在主线程中 执行
		 *
		 * @param e
		 */
		private void runThreadInUIThread(final Event e) {
			if (uiHandler==null) {
				uiHandler = new Handler(Looper.getMainLooper());
			}
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// Looked up at delivery, so a listener set or cleared after add decides who
					// gets the event; with none, the event is dropped.
					EventListener eventListener = EventHandler.handler.getEventListener();
					if (eventListener!=null) {
						eventListener.onEvent(e);
					}
				}
			});
		}

	}

    CheckQueueThread getChecker() {
		if (!isRunning) {
			startChecker();
		}
		return thread;
	}
   
    public synchronized void startChecker(){
		// Set before the thread starts, or its first isRunning check may see false and end it.
		isRunning = true;
    	if (thread == null) {
			thread = new CheckQueueThread();
		}
		// A finished thread cannot be restarted, so a new one is made; a live thread is kept, so
		// repeated calls do not add checkers.
		if (!thread.isAlive()) {//判断线程是否存在
			thread = new CheckQueueThread();
			thread.start();
		}
	}
	public <T> void add(Event<T> event){
		if (!isRunning) {
			throw new RuntimeException("CheckQueueThread not running please call startChecker");
		}

		if (event!=null) {
			// ArrayBlockingQueue.add throws IllegalStateException when 100 events are already
			// waiting.
			queue.add(event);
		}
	}
	public <T>Event<T> get() {
		Event<T> t=null;
		try {
			t = queue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return t;
	}
	public void destroy(){
		isRunning=false;
		// A checker blocked in take is woken, sees isRunning false and ends.
		if (thread != null) {
			thread.interrupt();
		}
		thread =null;
		queue.clear();
		INSTANCE=null;
	}
}
