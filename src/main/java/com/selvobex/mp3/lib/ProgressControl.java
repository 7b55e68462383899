package com.selvobex.mp3.lib;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：此类是进度条的控制器
 */
public class ProgressControl {
	
	private static final long DEFAULT_PROGRESS_PERIOD = 1000;
	private static final ProgressControl INSTACE = new ProgressControl();
	private long progressPeriod = DEFAULT_PROGRESS_PERIOD;
	private Timer mTimer = null;
	private Handler mHandler = null;
	private TimerTask timerTask = null;
	
	public static final int MSG_CONTROL_PROGRESS = 0 ;
	private ProgressControl(){
	}

	/**
	 * 将整个控制工具类设置为 单例模式
	 * @return
	 */
	public static ProgressControl getInstance(){
		return INSTACE;
	}
	
	private void taskCall(){
		synchronized (INSTACE) {
			// The handler must be set through init or setHandler before a start. Messages are
			// handled on that handler's thread, not on the timer thread.
			mHandler.sendEmptyMessage(MSG_CONTROL_PROGRESS);
		}
	}
	
	/**
	 * 开始定时向外部传入的 handler 发送进度消息
	 */
	public void startProgressControl(){
		synchronized (ProgressControl.class) {
			// A cancelled Timer or TimerTask cannot be scheduled again, so each start cancels and
			// builds fresh ones.
			this.cancelProgressControl();
			if(this.timerTask ==null){
				/** every progressPeriod  take a sendEmptyMessage(MSG_CONTROL_PROGRESS)**/
				this.timerTask = new TimerTask() {
					@Override
					public void run() {
						taskCall();
					}
				};
			}
			if(this.mTimer == null){
				this.mTimer = new Timer();
			}
			// The first tick fires at once, then one every progressPeriod ms (1000 by default).
			// Scheduled under the lock, so no cancel or start comes between.
			this.mTimer.schedule(timerTask, 0, progressPeriod);
		}
	}
	
	public void cancelProgressControl(){
		synchronized (ProgressControl.class) {
			if(this.timerTask !=null){
				this.timerTask.cancel();
				this.timerTask = null;
			}
				
			if(this.mTimer != null){
				this.mTimer.cancel();
				this.mTimer = null ;
			}
		}
	}

	/**
	 * 设置进度刷新周期，只有大于200毫秒时才生效
	 * @param progressPeriod
	 */
	public void setProgressPeriod(long progressPeriod) {
		// Values of 200 ms or less are ignored. A new period applies only at the next start.
		if(progressPeriod > 200){
			this.progressPeriod = progressPeriod;
		}
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	

	/**
	 * 此处初始化，会替换之前传入的handler
	 * @param mHandler
	 */
	public void init(Handler mHandler) {
		// This creates the timer and task but schedules nothing until startProgressControl.
		this.setHandler(mHandler);
		if(this.mTimer == null){
			this.mTimer = new Timer();
		}
		if(this.timerTask == null){
			this.timerTask = new TimerTask() {
				@Override
				public void run() {
					taskCall();
				}
			};
		}
	}

	/**
	 * 停止进度更新
	 */
	public void stopSeekBar() {
		this.cancelProgressControl();
	}
}
