package com.selvobex.events;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * EventEngine 可以等到事件队列事件
 * <p><b>Note:</b>此事件只能有一个监听,只会响应事件
 *
 */
public class EventEngine {
	/** 线程锁锁 */
	private Lock mLock = new ReentrantLock();
	/** 运行标识 */
	private boolean runing;
	/** 启动器 */
	EventLauncher launcher = new EventLauncher();
	private static EventEngine engine;

	private boolean isRunning() {
		try {
			mLock.lock();
			return runing;
		} finally {
			mLock.unlock();
		}
	}

	/** 开启 引擎 */
	public void startEngine() {
		// Running the launcher starts or restarts the queue checker thread.
		if (!isRunning()) {
			launcher.run();
		}
		runing = true;
	}

	/**
	 * 页面 监听
	 * 
	 * @param <T>
	 * @param listener
	 */
	public <T> void onResume(EventListener<T> listener) {
		if (listener==null) {
			throw new NullPointerException("EventListener is null");
		}
		if (listener != null) {
			// Only one listener is kept, so each call replaces the previous one.
			EventHandler.handler.addEventListener(listener);
		}
	}

	public void onPause() {
	}

	/**
	 * event
	 *
	 * @param event
	 */
	public <T> void sendMessage(Event<T> event) {
		if (event != null) {
			// A null event is ignored. Sending before any listener is registered throws.
			if (EventHandler.handler.getEventListener()==null) {
				throw new RuntimeException("please call onResume(EventListener listener) in activity's onResume");
			}
			EventHandler.handler.sendMessage(event);
		}
	}

	/** 释放 */
	public void destroy() {
		// The listener is cleared and the handler replaced by a fresh one with no listener, so a
		// delivery or a later engine still finds a handler. The next getEngine then builds a new
		// engine.
		EventHandler.handler.addEventListener(null);
		EventHandler.handler = new EventHandler();
		EventQueue.getInstance().destroy();
		runing = false;
		engine = null;
	}

	/** 获得 EventEngine 实例 */
	public static EventEngine getEngine() {
		if (engine == null) {
			synchronized (EventEngine.class) {
				if (engine == null) {
					engine = new EventEngine();
				}
			}
		}
		return engine;
	}
}
