/*
 * A SpringLooper that moves the spring system forward only when step is called, using a logical
 * time step from the caller instead of a real clock.
 */
package com.brivetia.fm.togglebutton;

import com.facebook.rebound.SpringLooper;

public class SteppingLooper extends SpringLooper {

	private boolean mStarted;
	private long mLastTime;

	/** 启动循环。 ***/
	@Override
	public void start() {
		mStarted = true;
		mLastTime = 0;
	}

	/** 使用给定的逻辑时间步幅进行单步 弹簧系统。 **/
	public boolean step(final long deltaMillis) {
		boolean idle = false;
		if (mSpringSystem != null && mStarted) {
			// Logical time adds up from zero after start, so steps of 16 and 16 pass 16 and then
			// 32 to loop.
			final long adjustedTime = mLastTime + deltaMillis;
			mSpringSystem.loop(adjustedTime);
			mLastTime = adjustedTime;
			idle = mSpringSystem.getIsIdle();
		}
		// Returns false when the looper is not started or has no spring system.
		return idle;
	}

	/** 停止弹簧系统继续前进.  **/

	@Override
	public void stop() {
		mStarted = false;
	}
}
