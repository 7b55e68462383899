/*
 * Base starter whose run only calls the subclass's openEventQueue hook.
 */
package com.selvobex.events;

/**启动器*/
public abstract class Launcher {
    /**
     * 启动
     */
    public void run() {
        openEventQueue();
    }
    /**
     * 开启 EventQueue
     */
    public abstract void openEventQueue();
}
