package com.selvobex.events;

/**
 * Event 启动器
 * 
 */
public class EventLauncher extends Launcher{
	/** start event queue */
	public void openEventQueue() {
		// Starts or restarts the thread that delivers queued events.
		EventQueue.getInstance().startChecker();
	}
}
