/*
 * Base player that keeps a lock-guarded playback status and tells a registered OnPlayListener when
 * playback starts or fails. Subclasses build the MediaPlayer in initMediaplayer, which the
 * constructor calls. play, pause and stop then drive that player and record the result through
 * setStatus. destroyMediaPlayer also cancels the shared ProgressControl timer, and releasePlayer
 * clears all state for shutdown.
 */
package com.selvobex.mp3.lib;

import android.media.MediaPlayer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbPlayer implements IPlayer{
	Lock mLock = new ReentrantLock();
	MediaPlayer mPlayer = null;
	protected Status status = null;
	OnPlayListener onPlayListener = null;
	protected String playUrl = null ;
	public abstract void initMediaplayer();
	public AbPlayer(){
		this.status = Status.STOP;
		// This runs the subclass override before the subclass's own field initializers have run.
		initMediaplayer();
	}
	@Override
	public void play(String url) {
		this.playUrl = url ;
		if(this.mPlayer == null ){
			throw new NullPointerException("MediaPlayer is null");
		}
		// It only starts when not already PLAYING; if start throws, the failure is logged and the
		// status is left unchanged.
		if(this.status != Status.PLAYING){
			try {
				this.mPlayer.start();
				this.setStatus(Status.PLAYING);
			} catch (Exception e) {
				Mp3Debug.debug("AbPlayer play()",e.getMessage());
			}
		}
	}
	@Override
	public void pause() {
		if(this.mPlayer == null ){
			throw new NullPointerException("MediaPlayer is null");
		}
		try {
			this.mPlayer.pause();
			this.setStatus(Status.PAUSE);
		} catch (Exception e) {
			Mp3Debug.debug("AbPlayer pause()",e.getMessage());
		}
	}
	@Override
	public void stop() {
		if(this.mPlayer == null ){
			throw new NullPointerException("MediaPlayer is null");
		}
		try {
			// This leaves mPlayer null, so a later play, pause or stop throws NullPointerException
			// until initMediaplayer builds a new player.
			this.destroyMediaPlayer();//func setStatus()
			this.setStatus(Status.STOP);
		} catch (Exception e) {
			Mp3Debug.debug("AbPlayer stop()",e.getMessage());
		}
	}
	@Override
	public Status getStatus(){
		if(this.status == null){
			this.status = Status.STOP;
		}
		return this.status ;
	}
	@Override
	public void setStatus(Status  newStatus){
		// releasePlayer nulls the lock, so it is recreated here on the next status change.
		if(this.mLock == null ){
			this.mLock = new ReentrantLock();
		}
		try {
			this.mLock.lock();
			if(newStatus == null){
				this.status = Status.STOP;
			}else{
				this.status = newStatus ;
				// The listener runs while the lock is held and receives the current playUrl.
				if(this.onPlayListener != null && newStatus == Status.PLAYING){
					this.onPlayListener.startPlay(playUrl);
				}
			}
		} finally {
			this.mLock.unlock();
		}
	}
	
	public void registerOnPlayListener(OnPlayListener listener){
		if(listener ==null){
			throw new NullPointerException("OnPlayListener is null");
		}
		this.onPlayListener = listener ;
	}
	protected void  destroyMediaPlayer(){
		if( this.mPlayer != null){
			this.mPlayer.stop();
			this.mPlayer.release();
			this.mPlayer = null ;
		}
		this.setStatus(Status.STOP);
		// ProgressControl is one shared instance, so this stops its progress ticks for every user
		// of it.
		ProgressControl.getInstance().cancelProgressControl();
	}
	
	/**
	 * <b> 在软件退出的时候释放播放器</b>
	 */
	public void releasePlayer(){
		this.destroyMediaPlayer();
		this.mLock = null ;
		this.mPlayer = null ;
		this.status = null ;
		this.onPlayListener = null ;
	}
	
	protected void callError(Throwable e ,String erroMsg){
		if(this.onPlayListener !=null){
			this.onPlayListener.onError(this.playUrl,e,erroMsg);
		}
	}
	@Override
	public boolean isPlaying(){
		return (this.status != null && this.status == Status.PLAYING);
	}
}
