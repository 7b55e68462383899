/*
 * Static factory for the four control broadcasts that PlayService.ControlReceiver handles. Each
 * Intent carries the receiver's action plus an int under extra_key that selects play, pause, next
 * or last.
 */
package com.brivetia.fm.mp3;

import android.content.Intent;

public class IntentManager {
    
    /**
     * Throws on any call, including a call through reflection, so the class only ever serves its
     * static methods.
     */
    private IntentManager(){
        throw new AssertionError();
    }
    
    public static Intent getIntent_play(){
        Intent intent = new Intent(PlayService.ControlReceiver.action_mp3_control);
        intent.putExtra(PlayService.ControlReceiver.extra_key, PlayService.ControlReceiver.extra_play);
        return intent;
    }
    
    public static Intent getIntent_pause(){
        Intent intent = new Intent(PlayService.ControlReceiver.action_mp3_control);
        intent.putExtra(PlayService.ControlReceiver.extra_key, PlayService.ControlReceiver.extra_pause);
        return intent;
    }
    
    public static Intent getIntent_next(){
        Intent intent = new Intent(PlayService.ControlReceiver.action_mp3_control);
        intent.putExtra(PlayService.ControlReceiver.extra_key, PlayService.ControlReceiver.extra_next);
        return intent;
    }
    
    public static Intent getIntent_last(){
        Intent intent = new Intent(PlayService.ControlReceiver.action_mp3_control);
        intent.putExtra(PlayService.ControlReceiver.extra_key, PlayService.ControlReceiver.extra_last);
        return intent;
    }
}
