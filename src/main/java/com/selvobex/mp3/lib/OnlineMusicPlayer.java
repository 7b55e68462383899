/*
 * Streams audio from a URL. play resets the MediaPlayer, sets the source and prepares it
 * asynchronously; onPrepared then starts playback, sets PLAYING and starts the shared
 * ProgressControl timer. Each timer tick reaches mHandler, which reads position and duration,
 * moves the registered SeekBar and reports progress to the OnPlayListener. Buffering percent goes
 * to the SeekBar's secondary progress, and dragging the SeekBar seeks the player. onCompletion
 * reports the finished URL and stops the timer.
 */
package com.selvobex.mp3.lib;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class OnlineMusicPlayer extends AbPlayer implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private SeekBar mSeekBar = null;
	Lock mLock = new ReentrantLock();
	/**
	 * When false, the handler stops moving the SeekBar but still reports progress to the listener;
	 * registerSeekBarUI sets it back to true.
	 */
	boolean hasProgressBar = true ;

	public OnlineMusicPlayer() {
		// mHandler is already set here, because field initializers run before the rest of the
		// constructor body.
		ProgressControl.getInstance().init(mHandler);
		initMediaplayer();
	}
	/**
	 * 暂停 进度条 更新
	 */
	public void stopSeekBar() {
		if (this.mSeekBar != null) {
			// This only clears the flag, and does nothing without a registered SeekBar; the
			// progress timer keeps running.
			hasProgressBar = false ;
		}
	}
	/**
	 * 重新启动 进度条更新
	 * @param seekBar  在ViewHolder 中的seekbar
	 */
	public void restartSeekBar(SeekBar seekBar) {
		if (seekBar != null) {
			this.mSeekBar = seekBar;
			this.registerSeekBarUI(seekBar);
			ProgressControl.getInstance().startProgressControl();
		}
	}

	@Override
	public void play(String url) {
		if(url == null){
			return ;
		}
		/** 当playUrl相同且处于暂停状态时继续播放**/
		if(this.playUrl !=null && this.playUrl.equals(url) && this.getStatus() == Status.PAUSE){
			// This resumes through AbPlayer.play, which calls start without preparing again.
			super.play(url);
		}else{
			this.playUrl = url ;
			if(url != null){
				try {
		            // 重置多媒体
		            this.mPlayer.stop();
		            this.mPlayer.reset();
		            // 设置多媒体的数据来源
		            this.mPlayer.setDataSource(url);
		            // The stream is prepared off the calling thread, so play returns at once.
		            // 准备多媒体，准备好后在 onPrepared 中开始播放
		            this.mPlayer.prepareAsync();
				} catch (IllegalArgumentException e) {
					// Each failure is passed to OnPlayListener.onError, and playback does not
					// start.
					e.printStackTrace();
					super.callError(e, e.getMessage());
				} catch (SecurityException e) {
					e.printStackTrace();
					super.callError(e, e.getMessage());
				} catch (IllegalStateException e) {
					e.printStackTrace();
					super.callError(e, e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					super.callError(e, e.getMessage());
				}
			}
		}
	}

	@Override
	public void initMediaplayer() {
		try {
			// The constructors call this twice, so the player made first is released.
			if (this.mPlayer != null) {
				this.mPlayer.release();
			}
			this.mPlayer = new MediaPlayer();
			this.mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mPlayer.setOnBufferingUpdateListener(this);
			this.mPlayer.setOnPreparedListener(this);
			this.mPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			Mp3Debug.debug("OnlineMusicPlayer initMediaplayer", e.getMessage());
			super.callError(e, e.getMessage());
		}
	}

	/**
	 * 通过onBufferingUpdate (MediaPlayer mp, int percent) 方法可以 得到当前的缓冲百分比
	 * @param percent
	 *            代表的已经缓冲的百分比 直接全部显示
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (this.mSeekBar != null && this.mPlayer != null) {
			// The percent is passed through unchanged, which matches the 0 to 100 range set by
			// registerSeekBarUI.
			this.mSeekBar.setSecondaryProgress(percent);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != null) {
			mp.start();
			// 重置状态
			// 开启进度控制器
			this.setStatus(Status.PLAYING);
			ProgressControl.getInstance().startProgressControl();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (this.onPlayListener != null) {
			if(this.playUrl !=null){
				this.onPlayListener.onCompletion(this.playUrl);
			}
		}
		// Stopping the ticks means the handler no longer reports progress after the track ends.
		ProgressControl.getInstance().cancelProgressControl();
	}

	
	
	/* 定时更新 seekbar 的播放进度，并回调播放进度
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (OnlineMusicPlayer.this.mPlayer != null) {
				int position = OnlineMusicPlayer.this.mPlayer
						.getCurrentPosition();
				int duration = OnlineMusicPlayer.this.mPlayer.getDuration();
				// Without a positive duration the SeekBar is left alone, which avoids dividing by
				// zero, but progress is still reported below.
				if (duration > 0 && OnlineMusicPlayer.this.mSeekBar != null) {
					try {
						if(OnlineMusicPlayer.this.mLock == null){
							OnlineMusicPlayer.this.mLock = new ReentrantLock();
						}
						//暂停进度条更新时不设置进度
						if(OnlineMusicPlayer.this.mSeekBar != null && OnlineMusicPlayer.this.hasProgressBar ){
							// This scales milliseconds to the bar's range in int arithmetic: with
							// max 100, position 30000 and duration 120000, 100*30000/120000 gives
							// 25.
							long pos = OnlineMusicPlayer.this.mSeekBar.getMax()
									* position / duration;
							OnlineMusicPlayer.this.mSeekBar
									.setProgress((int) pos);
						}
						OnlineMusicPlayer.this.mLock.lock();
					} finally {
						OnlineMusicPlayer.this.mLock.unlock();
					}
				}
				if (OnlineMusicPlayer.this.onPlayListener != null) {
					OnlineMusicPlayer.this.onPlayListener.progress(playUrl,
							position, duration);
				}
			}
		}

	};
	
   	/** 提供外部注册进度条UI的接口*/
    public void registerSeekBarUI(SeekBar seekBar) {
		/** 对应的进度条的移动处理程序 */
		if (seekBar == null) {
			throw new NullPointerException("seekBar is null");
		}else{
			hasProgressBar = true ;
			this.mSeekBar = seekBar;
			// A 0 to 100 scale lets the bar show the buffering percent directly and is the base
			// for the progress and seek math.
			this.mSeekBar.setMax(100);
			this.mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		}
	}
    
	/**
	 * 进度条的滑动事件处理程序
	 */
	private class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Holds a target position in milliseconds, not a bar value.
		 */
		int progress;// 记录进度条数值

		// 当进度条停止修改的时候触发
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (OnlineMusicPlayer.this.mPlayer != null) {
				// The seek happens only when the user lets go, to the last computed position.
				OnlineMusicPlayer.this.mPlayer.seekTo(progress);
			}
		}

		/**
		 * 当进度条开始滚动的时候触发
		 */
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// 在进度条滚动的时候触发：当前进度条的刻度 * 音乐总时间 / 进度条总刻度
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (OnlineMusicPlayer.this.mPlayer != null) {
				// Converts a bar value back to milliseconds: with duration 120000, progress 25 and
				// max 100 this gives 30000. It also runs when the handler calls setProgress, not
				// only when the user drags.
				this.progress = OnlineMusicPlayer.this.mPlayer.getDuration()
						* progress / seekBar.getMax();
			}
		}
	}

	
}
