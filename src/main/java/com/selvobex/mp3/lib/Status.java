/*
 * The three playback states; AbPlayer treats a null status as STOP.
 */
package com.selvobex.mp3.lib;

public enum Status {
	 PLAYING,STOP,PAUSE
}
