/*
 * Base activity for the screens here: it hides the window title, registers each instance with
 * ActivityManager and keeps the floating music bar in step with playback. onResume records the
 * activity as the visible one and sets the bar to play or pause from MusicHelper. It also hands
 * the activity to EventEngine as its listener, paired with the EventEngine.onPause call in
 * onPause. onEvent then reacts to PLAY, PAUSE and ERROR events.
 */
package com.brivetia.fms;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.brivetia.fm.manager.ActivityManager;
import com.brivetia.fm.mp3.MusicCash;
import com.brivetia.fm.mp3.MusicHelper;
import com.brivetia.fm.tools.ToastTool;
import com.brivetia.fm.view.MusicFloatBottom;
import com.selvobex.events.Event;
import com.selvobex.events.EventEngine;
import com.selvobex.events.EventListener;
import com.selvobex.events.EventType;

public class BaseActivity extends FragmentActivity implements EventListener<Object> {

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityManager.getInstance().add(this);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onResume()
     */
    @Override
    protected void onResume() {
        ActivityManager.getInstance().setCurrentVisibleActivity(this);
        if (MusicHelper.getHelper().isPlaying()) {
            MusicFloatBottom.getInstance().play();
        } else {
            MusicFloatBottom.getInstance().pause();
        }
        EventEngine.getEngine().onResume(this);
        super.onResume();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onPause()
     */
    @Override
    protected void onPause() {
        EventEngine.getEngine().onPause();
        super.onPause();
    }

    /* (non-Javadoc)
     * @see com.selvobex.events.EventListener#onEvent(com.selvobex.events.Event)
     */
    @Override
    public void onEvent(Event<Object> event) {
        if (event.getEventType() == EventType.PLAY) {
            // On PLAY the bar is first reset to the current track from MusicCash so it shows what
            // is playing, then switched to its playing state.
            MusicFloatBottom.getInstance().resetMusicInFloatBottom(
                    MusicCash.getCash().getCurrentIndexMusic());
            MusicFloatBottom.getInstance().play();
        } else if (event.getEventType() == EventType.PAUSE) {
            MusicFloatBottom.getInstance().pause();
        } else if (event.getEventType() == EventType.ERROR) {
            // The event parameter's toString is what the toast shows, so an ERROR event needs a
            // non-null parameter.
            ToastTool.show(event.getEventParameter().toString());
        }
    }
}
