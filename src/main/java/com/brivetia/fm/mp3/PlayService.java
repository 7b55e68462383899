/*
 * An Android Service that owns the player's lifetime. Creating it initializes MusicHelper and
 * registers ControlReceiver for the mp3 control action. Destroying it releases the player, clears
 * the static seek bar holder and unregisters the receiver. Control broadcasts, such as those
 * IntentManager builds, become calls on MusicCash and MusicHelper.
 */
package com.brivetia.fm.mp3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.SeekBar;

public class PlayService extends Service {
	
	private static Parms parms = null;

	/**
	 * Stored statically so ControlReceiver can reach the seek bar. A null argument is rejected,
	 * and onDestroy clears the field.
	 */
	public static void setParms(Parms pms) {
		if (pms == null)
			throw new NullPointerException("parms is null ");
		parms = pms;
	}

	ControlReceiver controlReceiver = null;
	
	public static class Parms {
		public SeekBar seekBar = null;
		public Parms(SeekBar s) {
			seekBar = s;
		}
		public void destroy(){
			seekBar = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and can only be started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		MusicHelper.getHelper().init();
		controlReceiver = new ControlReceiver();
		registerReceiver(controlReceiver, new IntentFilter(ControlReceiver.action_mp3_control));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		MusicHelper.getHelper().destroy();
		if(parms != null){
			parms.destroy();
			parms = null;
		}
		if(controlReceiver != null){
			unregisterReceiver(controlReceiver);
		}
		super.onDestroy();
	}
	
	
	
	public class ControlReceiver extends BroadcastReceiver{
		public static final String action_mp3_control = "com.selvobex.mp3.lib.use.PlayService.ControlReceiver.action_mp3_control";
		
		public static final String extra_key = "extra_key";
		public static final int extra_play = 0;
		public static final int extra_pause = 1;
		public static final int extra_next = 2;
		public static final int extra_last = 3;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String action = intent.getAction();
				if(action != null && action_mp3_control.equals(action)){
					// A missing extra reads as -1, which matches no case, so the broadcast is
					// ignored. For play, the seek bar is restarted if one was set, and then the
					// track under the cursor plays if the queue is nonempty.
					switch (intent.getIntExtra(extra_key, -1)) {
					case extra_play:
						if(PlayService.parms != null ) {
							MusicHelper.getHelper().restartSeekBar(parms.seekBar);
						}
						MusicCash.getCash().play();
						break;
					case extra_pause:
						MusicCash.getCash().pause();
						break;
					case extra_next:
						MusicHelper.getHelper().next();
						break;
					case extra_last:
						MusicHelper.getHelper().last();
						break;
					}
				}
			}
		}
		
	}

}
