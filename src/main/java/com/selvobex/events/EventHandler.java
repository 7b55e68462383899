package com.selvobex.events;

/**
 * EventHandler 事件处理
 * <p><b>Note:</b>首先需要注册一个监听 为了接收事件,{@link #sendMessage(Event)}方法是非阻塞式的
 *
 */
public class EventHandler {
	/**  事件监听 */
	private EventListener eventListener;
	/**  Event 处理器  */
	public static EventHandler handler = new EventHandler();
	EventHandler(){}
	/**
	 * 添加监听
	 *
	 * @param eventListener
	 */
	public void addEventListener(EventListener eventListener){
		// Both the read and the write lock the class, so a listener set on one thread is seen by
		// the delivery thread.
		synchronized (EventHandler.class) {
			this.eventListener = eventListener;
		}
	}
	/**
	 * get
	 *
	 * @return
	 */
	public EventListener getEventListener() {
		synchronized (EventHandler.class) {
			return eventListener;
		}
	}
	/**
	 * event
	 *
	 * @param event
	 */
	public <T> void sendMessage(Event<T> event) {
		// Returns at once. The queue throws if its checker is not running or it already holds 100
		// events.
		if (event != null) {
			EventQueue.getInstance().add(event);
		}
	}

}
