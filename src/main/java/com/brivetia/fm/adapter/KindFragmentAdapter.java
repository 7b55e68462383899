/*
 * Fills the three action slots for songs of a kind list: the first toggles the collection state,
 * the second shares and the third downloads. The toggle checks CollectionCash both when the row is
 * bound and again at click time, so a state changed elsewhere since binding still decides the
 * direction.
 */
package com.brivetia.fm.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fm.cash.CollectionCash;
import com.brivetia.fm.manager.MusicOprationManager;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.view.bomb.PopuBomb;
import com.brivetia.fm.view.dialog.ShareDialog;
import com.brivetia.fms.R;

import java.util.List;

public class KindFragmentAdapter extends BaseListAdapter<Music>{
    public KindFragmentAdapter(List<ListAdapterItem<Music>> datas) {
        super(datas);
    }
    @Override
    public void initView1(final View convertView, final int position, final TextView textView, final ImageView iv_image, final RelativeLayout rl_layout) {
        // The label and icon follow the cache at bind time, not whichever click led to this bind.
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
                // Reading the cache again at click decides which way to toggle. The label and icon
                // set just below last only until notifyDataSetChanged rebinds the row, when the
                // lines above pick them again from CollectionCash.
                if(CollectionCash.getCash().isCollection(datas.get(position).music.getId())){//取消
                    MusicOprationManager.unCollection(datas.get(position).music.getId());
                    textView.setText("取消");
                    iv_image.setBackgroundResource(R.drawable.tuijian_like_icon);
                }else{//收藏
                    MusicOprationManager.collection(datas.get(position).music);
                    textView.setText("收藏");
                    iv_image.setBackgroundResource(R.drawable.tuijian_like2_icon);
                    // The popup is anchored to the icon and shows only when a song is collected,
                    // never on cancel.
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
        textView.setText("下载");
        iv_image.setBackgroundResource(R.drawable.wode_download_icon);
        rl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same download call as the collection list, with a different icon.
                MusicOprationManager.download(datas.get(position).music);
            }
        });
    }
}
