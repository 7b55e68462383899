/*
 * Fills the three action slots for downloaded songs. The collection toggle and the share slot work
 * as in the kind list. The third slot deletes the download through DownloadCash and removes the
 * row from datas, but it refuses while that song is the one playing.
 */
package com.brivetia.fm.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fm.cash.CollectionCash;
import com.brivetia.fm.cash.DownloadCash;
import com.brivetia.fm.manager.MusicOprationManager;
import com.brivetia.fm.model.DbDownLoadMusic;
import com.brivetia.fm.tools.ToastTool;
import com.brivetia.fm.view.bomb.PopuBomb;
import com.brivetia.fm.view.dialog.ShareDialog;
import com.brivetia.fms.R;

import java.util.List;

public class MyDownloadFragmentAdapter extends BaseListAdapter<DbDownLoadMusic>{

    public MyDownloadFragmentAdapter(List<ListAdapterItem<DbDownLoadMusic>> datas) {
        super(datas);
    }

    @Override
    public void initView1(final View convertView, final int position, final TextView textView, final ImageView iv_image, RelativeLayout rl_layout) {
        // The label and icon follow the cache at bind time; the click below checks it again.
        if(!CollectionCash.getCash().isCollection(datas.get(position).music.getId())){//未收藏
            textView.setText("收藏");
            iv_image.setBackgroundResource(R.drawable.tuijian_like2_icon);
        }else{//取消
            textView.setText("取消");
            iv_image.setBackgroundResource(R.drawable.tuijian_like_icon);
        }
        rl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label set in each branch is replaced when notifyDataSetChanged rebinds the
                // row and the lines above read CollectionCash again.
                if(CollectionCash.getCash().isCollection(datas.get(position).music.getId())){//取消
                    MusicOprationManager.unCollection(datas.get(position).music.getId());
                    textView.setText("取消");
                    iv_image.setBackgroundResource(R.drawable.tuijian_like_icon);
                }else{//收藏
                    MusicOprationManager.collection(datas.get(position).music);
                    textView.setText("收藏");
                    iv_image.setBackgroundResource(R.drawable.tuijian_like2_icon);
                    // The popup is anchored to the icon and shows only when a song is collected.
                    new PopuBomb(App.get()).show(iv_image);
                }
                datas.get(position).isShow=true;//刷新后保持菜单展开
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public void initView2(View convertView, final int position, TextView textView, ImageView iv_image, RelativeLayout rl_layout) {
        textView.setText("分享");
        iv_image.setBackgroundResource(R.drawable.huwai_share_icon);
        rl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareDialog(datas.get(position).music).show();
            }
        });
    }

    @Override
    public void initView3(View convertView, final int position, TextView textView, ImageView iv_image, RelativeLayout rl_layout) {
        // The label and icon are fixed; this slot reads no state when bound.
        textView.setText("删除");
        iv_image.setBackgroundResource(R.drawable.wode_delete_icon);
        rl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked by song id at click time, so a song started after binding is still
                // caught. In that case only the toast shows, nothing is deleted and datas keeps
                // its size.
                if(MusicOprationManager.isPlay(datas.get(position).music.getId())){
                    ToastTool.show("无法删除正在播放的歌曲~");
                }else{
                    // The download is deleted through the cache before the row leaves datas, while
                    // position still points at it. After the remove, later items shift down by
                    // one: removing position 2 of 5 leaves 4, with the old item 3 now at 2, so the
                    // list is told at once and rebinds every row.
                    DownloadCash.getCash().delete(datas.get(position).music);
                    datas.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
    }

}
