/*
 * Drives playback of the MusicCash queue by wrapping one OnlineMusicPlayer in a singleton. init
 * must run before startPlay, which throws otherwise. init replaces any earlier player and
 * registers a listener that picks the next track by playMode on each completion and reports errors
 * and play starts as events. startPlay plays a URL and, when the track is in neither the cache
 * list nor the download list, also downloads it into the cache for later plays.
 */
package com.brivetia.fm.mp3;

import android.util.Log;
import android.widget.SeekBar;

import com.brivetia.fm.cash.CashCash;
import com.brivetia.fm.manager.UploadCmdManager;
import com.brivetia.fm.model.DbCashMusic;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.tools.NetTool;
import com.selvobex.events.Event;
import com.selvobex.events.EventEngine;
import com.selvobex.events.EventType;
import com.selvobex.filedownload.lib.HttpDownloadClient;
import com.selvobex.filedownload.lib.IFileDownCallback;
import com.selvobex.filedownload.lib.Request;
import com.selvobex.mp3.lib.OnPlayListener;
import com.selvobex.mp3.lib.OnlineMusicPlayer;
import com.selvobex.mp3.lib.Status;

public class MusicHelper {

	private MusicHelper() {
	}

	private static MusicHelper INSTANCE = null;
	OnlineMusicPlayer player;
	/**
	 * Package-private. onCompletion, next and last all read it, and in RANDOM mode both next and
	 * last pick a random entry.
	 */
	PlayMode playMode = PlayMode.NORMAL;

	enum PlayMode {
		SINGLE, NORMAL, RANDOM, ONE_STOP
	}

	public static MusicHelper getHelper() {
		if (INSTANCE == null) {
			synchronized (MusicHelper.class) {
				if (INSTANCE == null) {
					INSTANCE = new MusicHelper();
				}
			}
		}
		return INSTANCE;
	}

	public void stopSeekBar() {
		if (player != null) {
			player.stopSeekBar();
		}
	}

	public void restartSeekBar(SeekBar StartSeekBar) {
		if (StartSeekBar != null) {
			if (player != null) {
				player.restartSeekBar(StartSeekBar);
			}
		}
	}

	public void init() {
		// Releases any previous player first, so calling init twice never leaves two players
		// alive.
		destroy();
		player = new OnlineMusicPlayer();
		player.registerOnPlayListener(new OnPlayListener() {
			public void progress(String url, long current, long duration) {
			}

			public void onSuccess(String url) {
			}

			public void onError(String url, Throwable e, String errorMsg) {
				Log.e("====================", errorMsg);
				EventEngine.getEngine().sendMessage(
						new Event<String>(EventType.ERROR, "播放错误！"));
			}

			// Calls player.play directly, so unlike startPlay it skips the network check, the
			// upload call and the cache download.
			public void onCompletion(String url) {
				if (PlayMode.SINGLE == playMode) {
					// 单曲循环
					player.play(MusicCash.getCash().getCurrentPlayMusicUrl());
				} else if (PlayMode.NORMAL == playMode) {// 列表循环，最后一首后回到第一首
					// In NORMAL mode the last entry wraps to index 0: with 4 entries and playIndex
					// 3, the next track played is entry 0.
					if (MusicCash.getCash().isLastOne()) {
						MusicCash.getCash().resetOne();
						player.play(MusicCash.getCash().getCurrentPlayMusicUrl());
					} else {
						Music m = MusicCash.getCash().next();
						if (m != null) {
							player.play(MusicCash.getCash().getCurrentPlayMusicUrl());
						}
					}
				} else if (PlayMode.ONE_STOP == playMode) {
					// 播完即停
				} else if (PlayMode.RANDOM == playMode) {
					// Moves the index to a random entry and plays it, as next() and last() do.
					MusicCash.getCash().random();
					player.play(MusicCash.getCash().getCurrentPlayMusicUrl());
				}
			}

			public void startPlay(String url) {
				if (null != url)
					EventEngine
							.getEngine()
							.sendMessage(
									new Event<Integer>(EventType.PLAY,
											MusicCash.getCash()
													.getCurrentPlayMusicId()));
			}
		});
	}

	public void destroy() {
		if (player != null) {
			player.releasePlayer();
			player = null;
		}
	}

	public void startPlay(final String url) {
		// A track already in the cache or download list skips both the network check and the
		// background download below.
		boolean isSave = MusicCash.getCash().isInDownload();
		if (!isSave) {
			int type = NetTool.getNetType();
			// A value of -1 from NetTool.getNetType is treated as no network, so an error event is
			// sent and nothing plays.
			if (type == -1) {
				EventEngine.getEngine().sendMessage(
						new Event<String>(EventType.ERROR, "哎呀，你的网络不给力哦！"));
				return;
			}
		}
		if (player == null) {
			throw new NullPointerException("player is null ,please call init method");
		}
		try {
			player.play(url);
			Music m = MusicCash.getCash().getCurrentIndexMusic();
			if(m != null){
				UploadCmdManager.cmd().uploadCancelCollectionOrDownload(m.getId(), 1);
			}
			if (!isSave) {
				// Downloads the same url into the DbCashMusic's save dir under its file name. The
				// entry is added to CashCash only when the download completes, after which
				// getCurrentPlayMusicUrl can pick the local file on a later play.
				final DbCashMusic cashMusic = new DbCashMusic(MusicCash
						.getCash().getCurrentIndexMusic());
				Request r = new Request(url, cashMusic.getSaveDir(),cashMusic.getFileName());
				r.addFileDownCallback(new IFileDownCallback() {

					@Override
					public void onStart() {
					
					}

					@Override
					public void onProgress(long pro) {
					
					}

					@Override
					public void onFileLen(long len) {
					
					}

					@Override
					public void onError(String msg, Throwable e) {
					
					}

					@Override
					public void onComplate(long cost) {
						CashCash.getCash().add(cashMusic);
					}
				});
				HttpDownloadClient.client().submit(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * In non-random modes, returns -1 and sends an error event when the cursor is already at the
	 * end. Otherwise it moves the cursor and, if a player exists, marks it PLAYING and plays the
	 * new track through startPlay.
	 */
	public int next() {
		if (PlayMode.RANDOM == playMode) {
			MusicCash.getCash().random();
		} else {
			Music m = MusicCash.getCash().next();
			if (m == null) {
				EventEngine.getEngine().sendMessage(
						new Event<Object>(EventType.ERROR, "没有下一首了"));
				return -1;
			}
		}
		if (player != null) {
			player.setStatus(Status.PLAYING);
			startPlay(MusicCash.getCash().getCurrentPlayMusicUrl());
		}
		return 0;
	}

	public int last() {
		if (PlayMode.RANDOM == playMode) {
			MusicCash.getCash().random();
		} else {
			Music m = MusicCash.getCash().last();
			if (m == null) {
				EventEngine.getEngine()
						.sendMessage(
								new Event<Object>(EventType.ERROR, "没有上一首了"));
				return -1;
			}
		}
		player.setStatus(Status.PLAYING);
		startPlay(MusicCash.getCash().getCurrentPlayMusicUrl());
		return 0;
	}

	public boolean isPlaying() {
		return player == null ? false : player.isPlaying();
	}

	public void pause() {
		if (player != null) {
			player.pause();
			EventEngine
					.getEngine()
					.sendMessage(
							new Event<Integer>(EventType.PAUSE, MusicCash
									.getCash().getCurrentPlayMusicId()));
		}
	}

}
