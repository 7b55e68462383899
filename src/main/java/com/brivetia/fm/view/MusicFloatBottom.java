/*
 * Provides one shared mini-player bar that is built once, moved between host layouts and kept in
 * step with the playing track. getMusicView inflates the bar and its CirclePlay cover on first
 * use, and add() moves it into whichever layout asks for it. resetMusicInFloatBottom fills in
 * name, author, cover and favourite icon, then shows the bar. Clicks become play/pause, favourite
 * toggling, next track, or, for the bar itself, a shared-element jump into PlayActivity. The
 * methods that touch the bar's views or currentMusic rely on getMusicView and
 * resetMusicInFloatBottom having run first.
 */
package com.brivetia.fm.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fm.cash.CollectionCash;
import com.brivetia.fm.manager.ActivityManager;
import com.brivetia.fm.manager.MusicOprationManager;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.mp3.MusicCash;
import com.brivetia.fm.mp3.MusicHelper;
import com.brivetia.fm.tools.ReflectTool;
import com.brivetia.fm.tools.SizeTool;
import com.brivetia.fm.view.bomb.PopuBomb;
import com.brivetia.fms.PlayActivity;
import com.brivetia.fms.R;
import com.lantador.activityoptions.ActivityCompatICS;
import com.lantador.activityoptions.ActivityOptionsCompatICS;
import com.selvobex.events.Event;
import com.selvobex.events.EventEngine;
import com.selvobex.events.EventType;

/**
 * 单例模式创建播放时的floatbottom
 */
public class MusicFloatBottom implements View.OnClickListener {

    /**
     * A copy, made with ReflectTool.copy, of the last track given to resetMusicInFloatBottom;
     * refreshInfo and notifyCollection compare ids against it.
     */
    private Music currentMusic;
    private View musicView = null;
    private CirclePlay circlePlay = null;
    /**
     * Created lazily by getInstance and cleared by destroy, which makes the next getInstance build
     * a fresh object.
     */
    private static MusicFloatBottom instance = null;
    /**
     * Set through setCurrentBitmap and cleared on every track change, so readers get null until
     * the new cover has been set.
     */
    public Bitmap currentBitmap;

    Handler handler = new Handler();
    /**
     * The layout currently holding musicView; add empties it before attaching elsewhere, because a
     * view may have only one parent.
     */
    LinearLayout lastLayout;

    TextView tv_music_name;//音乐名字
    TextView tv_music_person;//音乐作者

    LinearLayout ll_start;

    /**
     * Toggles the inner R.id.rl container, not musicView itself, and does nothing before
     * getMusicView has run.
     */
    public void show(){
        if (musicView != null){
            View rl = musicView.findViewById(R.id.rl);
            rl.setVisibility(View.VISIBLE);
        }
    }

    public void hide(){
        if (musicView != null){
            View rl = musicView.findViewById(R.id.rl);
            rl.setVisibility(View.GONE);
        }
    }

    public View  getMusicView(){
        if (musicView == null) {
            musicView = View.inflate(App.get(), R.layout.view_music_float_bottom, null);
            //默认隐藏
            hide();
            musicView.setOnClickListener(this);
            Bitmap bitmap = BitmapFactory.decodeResource(App.get().getResources(), R.drawable.shoucang_bofang_bg);
            int r =bitmap.getHeight();

            // Used as the top margin; it centres the play square in the background height and adds
            // 12 px. With r = 100: 50.0 - (75/2 = 37) + 12 = 25.
            int leftMargin = (int) ((r*1.0/2 - (r- (r/4))/2) + 12);

            // The play area is a square three quarters of the background bitmap's height, for
            // example 75×75 for r = 100.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(r  - r /4,r  - r /4);
            params.topMargin = leftMargin;
            params.leftMargin = SizeTool.dip2px(App.get(),10);

             ll_start = (LinearLayout) musicView.findViewById(R.id.ll_start);

            ll_start.setLayoutParams(params);
             ll_start.setOnClickListener(this);
            musicView.findViewById(R.id.btn_next).setOnClickListener(MusicFloatBottom.this);
            musicView.findViewById(R.id.btn_collection).setOnClickListener(MusicFloatBottom.this);

             //音乐的名称设置
             tv_music_name = (TextView) musicView.findViewById(R.id.tv_music_name);
             tv_music_person = (TextView) musicView.findViewById(R.id.tv_music_person);

            // ll_start is emptied before CirclePlay takes it over with the same side length as the
            // square.
            ll_start.removeAllViews();

            circlePlay = new CirclePlay(ll_start,r  - r /4);


        }

        return  musicView;
    }



    /**
     * The null check is repeated inside the class lock, so two threads arriving together still
     * create only one instance.
     */
    public static MusicFloatBottom  getInstance(){
        if (instance == null){
            synchronized (MusicFloatBottom.class){
                if (instance == null)
                    instance = new MusicFloatBottom();
            }
        }
        return instance;
    }

    /**
     * A null track is ignored; tv_music_name, tv_music_person and circlePlay must already exist,
     * so getMusicView has to come first.
     */
    public void resetMusicInFloatBottom(Music music){
        if (music == null)
            return;
        this.currentMusic = ReflectTool.copy(music);
        tv_music_name.setText(music.getName());
        tv_music_person.setText(music.getAuthor());

        // Drops the previous cover before circlePlay loads the new image. It is not recycled: the
        // bar and the play screen still draw it until the new one arrives.
        currentBitmap = null;

        circlePlay.setImage(music.getImageUrl());

        // Runs after currentMusic is replaced, so notifyCollection's id check matches this track
        // and the icon follows CollectionCash.
        MusicFloatBottom.getInstance().notifyCollection(music.getId(), CollectionCash.getCash().isCollection(music.getId()));

        show();
    }

    public Music getCurrentMusic() {
        return currentMusic;
    }

    //更新music的信息
    public void refreshInfo(final Music music){
        if (music != null)
        {
            // Updates for any other track are dropped; currentMusic must already be set because it
            // is read without a check.
            if (music.getId() == currentMusic.getId())//判断是不是同一首
            {
                    //更新MusicCash的缓存里面的音乐
                    final MusicCash cash = MusicCash.getCash();
                    cash.update(music);

                    // The bar is repainted through runOnUiThread of the currently visible
                    // activity, so refreshInfo may be called from another thread.
                    ActivityManager.getInstance().getCurrentVisibleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetMusicInFloatBottom(music);
                        }
                    });
            }

        }

    }

    public void play(){
        if (circlePlay != null)
        {
            circlePlay.play();
        }
    }

    public void pause(){
        if (circlePlay != null)
            circlePlay.pause();
    }

    public  void destroy(){
        musicView = null;
        instance = null;
    }

    /**
     * A null layout is ignored; the view is inflated on demand, and the previous host loses all
     * its children, not just the bar.
     */
    public void add(LinearLayout layout){
        if(layout != null)
        {
             if(lastLayout != null)
                 lastLayout.removeAllViews();
            if (musicView == null)
                getMusicView();
            layout.addView(musicView);
             lastLayout = layout;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_start://开始播放按钮
                // The same button toggles, pausing when MusicHelper reports playback and playing
                // otherwise.
                if (!MusicHelper.getHelper().isPlaying())//停止了
                    MusicOprationManager.play();
                else//播放的时候，可以作为pause操作
                    MusicOprationManager.pause();
                break;
            case R.id.btn_collection://收藏按钮
                if (currentMusic != null) {
                    // The icon is switched at once, before MusicOprationManager records the
                    // change: a favourited track gets the like2 icon and is removed, otherwise a
                    // PopuBomb shows over the button and the track is added.
                    if (CollectionCash.getCash().isCollection(currentMusic.getId()))//已经收藏了
                    {
                        musicView.findViewById(R.id.btn_collection).setBackgroundResource(R.drawable.tuijian_like2_icon);
                        MusicOprationManager.unCollection(currentMusic.getId());
                    }
                    else {
                        PopuBomb popuBomb = new PopuBomb(App.get());
                        popuBomb.show(musicView.findViewById(R.id.btn_collection));
                        musicView.findViewById(R.id.btn_collection).setBackgroundResource(R.drawable.tuijian_like_icon);

                        MusicOprationManager.collection(currentMusic);
                    }

                }
                break;
            case R.id.btn_next: {//下一首
                MusicOprationManager.next();
                break;
            }
            // Only musicView itself reaches here among the views given this listener, so tapping
            // the bar body opens the play screen.
            default:
                start();
                break;
        }
    }

    //显示播放的动画
    void start(){
        circlePlay.show();
        // The transition starts 50 ms after circlePlay.show() on this class's main-thread handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each pair ties a view on the bar to an id in PlayActivity's layout, so these
                // five views animate across to their counterparts.
                screenTransitAnimByPair(
                        Pair.create(circlePlay.getBtn_icon(), R.id.iv_image),
                        Pair.create(musicView.findViewById(R.id.btn_collection), R.id.tv_collection),
                        Pair.create(musicView.findViewById(R.id.tv_music_name), R.id.tv_name),
                        Pair.create(musicView.findViewById(R.id.btn_next), R.id.tv_next),
                        Pair.create(musicView.findViewById(R.id.tv_music_person), R.id.tv_person)
                        );
            }
        }, 50);

    }

    public void screenTransitAnimByPair(Pair<View, Integer>... views) {
        //切换到PlayActivity的动画
        ActivityOptionsCompatICS compat = ActivityOptionsCompatICS.makeSceneTransitionAnimation(ActivityManager.getInstance().getCurrentVisibleActivity(), views);
        // Options, intent context and starting activity all come from the activity visible at the
        // time of the call.
        ActivityCompatICS.startActivity(ActivityManager.getInstance().getCurrentVisibleActivity(), new Intent(ActivityManager.getInstance().getCurrentVisibleActivity(), PlayActivity.class), compat.toBundle());
    }

    //通知是否收藏
    public void notifyCollection(int mId, boolean isCollection){
        // Only the current track's icon is touched: tuijian_like_icon when favourited,
        // tuijian_like2_icon when not.
        if (mId == currentMusic.getId())
            if (isCollection)
                musicView.findViewById(R.id.btn_collection).setBackgroundResource(R.drawable.tuijian_like_icon);
            else
                musicView.findViewById(R.id.btn_collection).setBackgroundResource(R.drawable.tuijian_like2_icon);
    }


    public void setCurrentBitmap(Bitmap currentBitmap) {
         //通过EventEngine发送播放图片更换的消息
         EventEngine.getEngine().sendMessage(new Event<Object>(EventType.CHANGE_PLAY_IMAGE,null));
         this.currentBitmap = currentBitmap;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }
}
