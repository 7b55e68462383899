/*
 * getSpeed returns the constant 0 on every call.
 */
package com.brivetia.fm.app;

public class SpeedListener {

	public static int getSpeed(){
		return 0;
	}
	
	
}
