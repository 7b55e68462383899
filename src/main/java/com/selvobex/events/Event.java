/*
 * Pairs an EventType with one parameter of type T. The constructor accepts null for either, since
 * nothing checks them.
 */
package com.selvobex.events;

/**
 * 事件：类型和一个参数，创建后不再改变。
 *
 * @param <T> 参数类型
 */
public class Event<T> {

	private final EventType eventType;
	private final T eventParameter;

	public Event(EventType eventType, T eventParameter) {
		this.eventType = eventType;
		this.eventParameter = eventParameter;
	}

	public EventType getEventType() {
		return eventType;
	}

	public T getEventParameter() {
		return eventParameter;
	}
}
