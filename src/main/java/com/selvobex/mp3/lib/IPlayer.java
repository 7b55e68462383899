/*
 * Playback contract: play, pause and stop, plus reading and setting the status.
 */
package com.selvobex.mp3.lib;

public interface IPlayer {
	 void play(String url);
	 void pause();
	 void stop();
	 Status getStatus();
	 void setStatus(Status  newStatus);
	 boolean isPlaying();
}
