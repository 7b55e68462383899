package com.selvobex.events;

/**
 * EventListener
 * @param <T>
 *
 */
public interface EventListener<T> {
	/**
	 * Runs on the main thread, once for each event taken from the queue.
	 */
	public void onEvent(Event<T> event);
}
