/*
 * Fills the three action slots of collected songs: the first cancels the collection by song id
 * through CollectionCash, the second opens a ShareDialog for the song, and the third starts its
 * download through MusicOprationManager.
 */
package com.brivetia.fm.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetia.fm.cash.CollectionCash;
import com.brivetia.fm.manager.MusicOprationManager;
import com.brivetia.fm.model.DbCollectionMusic;
import com.brivetia.fm.view.dialog.ShareDialog;
import com.brivetia.fms.R;

import java.util.List;

public class CollectionFragmentAdapter extends BaseListAdapter<DbCollectionMusic>
{

    public CollectionFragmentAdapter(List<ListAdapterItem<DbCollectionMusic>> datas) {
        super(datas);
    }

    @Override
    public void initView1(final View convertView, final int position, final TextView textView, final ImageView iv_image, RelativeLayout rl_layout) {
        // The label and icon are fixed here, not read from CollectionCash as in the other list
        // adapters.
        iv_image.setBackgroundResource(R.drawable.tuijian_like_icon);
        textView.setText("取消");
        rl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads datas at the captured position when clicked; it is set again
                // on each bind, so the position matches the row shown. Only the cache is called
                // here, and datas keeps the item.
                CollectionCash.getCash().cancalCollection(datas.get(position).music.getId());
            }
        });
    }

    @Override
    public void initView2(final View convertView, final int position, final TextView textView, final ImageView iv_image, RelativeLayout rl_layout) {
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
        iv_image.setBackgroundResource(R.drawable.bofang_download_icon);
        rl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicOprationManager.download(datas.get(position).music);
            }
        });

    }

}
