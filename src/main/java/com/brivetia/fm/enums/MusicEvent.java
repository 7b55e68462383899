package com.brivetia.fm.enums;

/**
 * 歌曲事件
 * 包含  上一首   下一首   暂停   播放
 *
 */
public enum MusicEvent {

	/**
	 * LAST is the previous track.
	 */
	LAST,
	NEXT,
	PAUSE,
	PLAY
}
