/*
 * Static entry points that turn music actions in the UI into broadcasts to the player, updates to
 * the music, collection and download caches, and starts of DownloadService. Before it sends a
 * playback broadcast, each playback path checks for the carrier network while
 * Config.setting.wifi_play is false. In that case a dialog on ActivityManager's current visible
 * activity warns that playing will use mobile data. Confirming stores true and then sends the
 * broadcast, so later calls skip the dialog. Cancelling stores false and sends nothing.
 */
package com.brivetia.fm.manager;

import android.content.Intent;
import android.view.View;

import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.CollectionCash;
import com.brivetia.fm.cash.DownloadCash;
import com.brivetia.fm.model.DbCashMusic;
import com.brivetia.fm.model.DbCollectionMusic;
import com.brivetia.fm.model.DbDownLoadMusic;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.mp3.IntentManager;
import com.brivetia.fm.mp3.MusicCash;
import com.brivetia.fm.niftydialog.Effectstype;
import com.brivetia.fm.niftydialog.NiftyDialogBuilder;
import com.brivetia.fm.service.DownloadService;
import com.brivetia.fm.tools.NetTool;
import com.brivetia.fm.tools.ToastTool;
import com.brivetia.fm.view.MusicFloatBottom;

import java.util.ArrayList;
import java.util.List;

public class MusicOprationManager {

    //上一首
    public static void last(){

        // Network type 1 is the case the code marks as the carrier network; any other type
        // broadcasts at once.
        if(NetTool.getNetType() == 1 && !Config.setting.wifi_play){
            // The dialog is hosted by the visible activity, or by the last added one, or by a new
            // BaseActivity when none is known.
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(ActivityManager.getInstance().getCurrentVisibleActivity());
            dialogBuilder.withTitle("提示")
                    .isCancelableOnTouchOutside(false)
                    .withMessage("使用运营商网络播放会消耗流量,从而产生相应费用,确定开启吗?")
                    .withDuration(500)
                    .withEffect(Effectstype.RotateBottom)
                    .withButton1Text("开启")
                    .withButton2Text("取消")
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Storing true before the broadcast means the next previous, next or
                            // play call goes straight through.
                            Config.setting.change_wifi_play(true);
                            dialogBuilder.dismiss();

                            App.get().sendBroadcast(IntentManager.getIntent_last());
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel only stores false; the previous-track broadcast is not sent.
                            Config.setting.change_wifi_play(false);
                            dialogBuilder.dismiss();
                        }
                    })
                    .show();
        }else
            App.get().sendBroadcast(IntentManager.getIntent_last());

    }

    //下一首
    public static void next(){
        // Same gate and dialog as last(); only the broadcast sent on confirm differs.
        if(NetTool.getNetType() == 1 && !Config.setting.wifi_play){ //运行商网
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(ActivityManager.getInstance().getCurrentVisibleActivity());
            dialogBuilder.withTitle("提示")
                    .isCancelableOnTouchOutside(false)
                    .withMessage("使用运营商网络播放会消耗流量,从而产生相应费用,确定开启吗?")
                    .withDuration(500)
                    .withEffect(Effectstype.RotateBottom)
                    .withButton1Text("开启")
                    .withButton2Text("取消")
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Config.setting.change_wifi_play(true);
                            dialogBuilder.dismiss();

                            App.get().sendBroadcast(IntentManager.getIntent_next());
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Config.setting.change_wifi_play(false);
                            dialogBuilder.dismiss();
                        }
                    })
                    .show();
        }else{
            App.get().sendBroadcast(IntentManager.getIntent_next());
        }
    }

    //设置播放队列
    public static void setPlayList(List<Music> ms, int mId, byte currentType){
        // A null or empty list leaves MusicCash unchanged and only hides the floating player bar.
        if(ms != null && ms.size() > 0){
            // mId picks the current song inside the new list, and currentType is passed through to
            // MusicCash.
            MusicCash.getCash().resetList(ms, mId, currentType);
            //显示浮动在底部的播放控件
            MusicFloatBottom.getInstance().show();
        }else{//列表为空，则隐藏底部播放的小控件
            MusicFloatBottom.getInstance().hide();
        }
    }

    //播放音乐
    public static void play(final int musicId){
        //播放列表中有该歌曲时才播放
        if(MusicOprationManager.hasInPlayList(musicId)){
            //运营商网络播放会消耗流量,从而产生相应费用,确定开启吗
            if(NetTool.getNetType() == 1 && !Config.setting.wifi_play){
                // Reached only when musicId is already in MusicCash's play list; otherwise
                // play(int) does nothing at all.
                final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(ActivityManager.getInstance().getCurrentVisibleActivity());
                dialogBuilder.withTitle("提示")
                        .isCancelableOnTouchOutside(false)
                        .withMessage("使用运营商网络播放会消耗流量,从而产生相应费用,确定开启吗?")
                        .withDuration(500)
                        .withEffect(Effectstype.RotateBottom)
                        .withButton1Text("开启")
                        .withButton2Text("取消")
                        .setButton1Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Config.setting.change_wifi_play(true);
                                dialogBuilder.dismiss();

                                // The song is selected in MusicCash before the play broadcast, so
                                // the player picks up this id.
                                MusicCash.getCash().setMusic(musicId);
                                App.get().sendBroadcast(IntentManager.getIntent_play());
                            }
                        })
                        .setButton2Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Config.setting.change_wifi_play(false);
                                dialogBuilder.dismiss();
                            }
                        })
                        .show();
            }else{ //wifi网络
                // The same select-then-broadcast order is used when no dialog is needed.
                MusicCash.getCash().setMusic(musicId);
                App.get().sendBroadcast(IntentManager.getIntent_play());
            }

        }
    }

    //判断播放列表中是否有该歌曲
    public static boolean hasInPlayList(int mId){
        // Delegates to MusicCash; the list set by setPlayList decides the answer.
        return MusicCash.getCash().hasInPlayList(mId);
    }

    //播放
    public static void play(){
        //运营商网络播放会消耗流量,从而产生相应费用,确定开启吗
        if(NetTool.getNetType() == 1 && !Config.setting.wifi_play){
            // Plays whatever MusicCash already has selected; no song id changes here.
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(ActivityManager.getInstance().getCurrentVisibleActivity());
            dialogBuilder.withTitle("提示")
                    .isCancelableOnTouchOutside(false)
                    .withMessage("使用运营商网络播放会消耗流量,从而产生相应费用,确定开启吗?")
                    .withDuration(500)
                    .withEffect(Effectstype.RotateBottom)
                    .withButton1Text("开启")
                    .withButton2Text("取消")
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Config.setting.change_wifi_play(true);
                            dialogBuilder.dismiss();

                            App.get().sendBroadcast(IntentManager.getIntent_play());
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Config.setting.change_wifi_play(false);
                            dialogBuilder.dismiss();
                        }
                    })
                    .show();
        }else{ // wifi网络
            App.get().sendBroadcast(IntentManager.getIntent_play());
        }


    }
    //暂停
    public static void pause(){
        // Pause is sent without the network check, since it starts no streaming.
        App.get().sendBroadcast(IntentManager.getIntent_pause());
    }

    //收藏
    public static void collection(Music music){
        // Saves the song locally first, then reports it with code 4, which the call marks as a
        // collection upload.
        CollectionCash.getCash().add(new DbCollectionMusic(music));
        UploadCmdManager.cmd().uploadCancelCollectionOrDownload(music.getId(), 4); //上传收藏的音频到服务器
    }

    //取消收藏
    public static void unCollection(int id){
        // Removes the song only from the local collection cache; no upload call follows.
        CollectionCash.getCash().cancalCollection(id);
    }

    //是否正在播放
    public static boolean isPlay(int id){
        // Answered by MusicCash for the given song id.
        return MusicCash.getCash().isPlay(id);
    }

    //下载
    public static void download(Music dbMusic){
        if (dbMusic != null) {
            // When NetTool reports -1, only a toast is shown and nothing is queued or uploaded.
            if(NetTool.getNetType() == -1){
                ToastTool.show("哎呀，你的网络不给力哦！");
            }else{
                // A single song is queued as DbDownLoadMusic before the service starts; the upload
                // that follows uses code 2.
                DownloadService.setDownloadMusic(new DbDownLoadMusic(dbMusic));
                App.get().startService(new Intent(App.get(), DownloadService.class));
                UploadCmdManager.cmd().uploadCancelCollectionOrDownload(dbMusic.getId(), 2); //将下载的歌曲上传到服务器
            }
        }
    }

    //下载
    public static void download(List<Music> musics) {
        if (musics != null) {
                // Collects only songs that DownloadCash does not already have; for example, three
                // songs with one already downloaded give a list of two.
                List<DbCashMusic> ss = new ArrayList<>();

                for (Music music : musics) {
                    if (!DownloadCash.getCash().hasDownload(music.getId())) {
                        DbCashMusic dbMusic = new DbCashMusic(music);
                        ss.add(dbMusic);
                    }
                }

                // The list version queues DbCashMusic entries and sends no upload. It starts the
                // service even when every song was skipped and the list is empty.
                DownloadService.setDownloadMusic(ss);
                App.get().startService(new Intent(App.get(), DownloadService.class));
        }
    }



    //删除下载音频
    public static void deleteAllDownload(){
        // Delegates entirely to DownloadCash.
        DownloadCash.getCash().deleteAll();
    }

}
