/*
 * Binds a list of songs, each wrapped with play and menu flags, to rows of one shared layout, and
 * leaves three action slots in each row to subclasses. getView reuses a row's holder and fills the
 * cover, the two text lines, the expandable menu and the play indicator from the wrapped item. It
 * then calls initView1, initView2 and initView3 in that order, each with its own text, icon and
 * container. Subclasses read and change the shared datas list and call notifyDataSetChanged, which
 * runs getView again for every visible row.
 */
package com.brivetia.fm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fm.model.DbCollectionMusic;
import com.brivetia.fm.model.DbDownLoadMusic;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.view.MusicRamVerticalBar;
import com.brivetia.fms.R;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter{
    List<ListAdapterItem<T>> datas;
    /**
     * Wraps one song with row state: isPlay colors the text lines and runs the music bar, and
     * isShow opens the hidden menu. Both live here rather than on the view, so they survive row
     * recycling.
     */
    public static class ListAdapterItem<T>{
        public T music;
        public boolean isPlay;
        public boolean isShow;
    }
    public BaseListAdapter(List<ListAdapterItem<T>> datas){
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.datas=datas==null?new ArrayList<ListAdapterItem<T>>():datas;
        animShow=AnimationUtils.loadAnimation(App.get(), R.anim.list_view_item_show);
        animHidden=AnimationUtils.loadAnimation(App.get(), R.anim.list_view_item_hidden);
    }
    public static class ListAdapterViewHolder
    {
        @Luo(id=R.id.tv_line1)TextView tv_line1;
        @Luo(id=R.id.tv_line2)TextView tv_line2;
        
        @Luo(id=R.id.iv_image)ImageView iv_image;
        @Luo(id=R.id.iv_show)LinearLayout iv_show;
        @Luo(id=R.id.ll_hide_menu)LinearLayout ll_hide_menu;
        @Luo(id=R.id.mrv_music_bar)MusicRamVerticalBar mrv_music_bar;
        
        /*视图对象*/
        @Luo(id=R.id.tv1)public TextView tv1;
        @Luo(id=R.id.tv2)public TextView tv2;
        @Luo(id=R.id.tv3)public TextView tv3;
        //图片点击按钮
        @Luo(id=R.id.iv1)public ImageView iv1;
        @Luo(id=R.id.iv2)public ImageView iv2;
        @Luo(id=R.id.iv3)public ImageView iv3;
        //包腰Layout
        @Luo(id=R.id.rl1)public RelativeLayout rl1;
        @Luo(id=R.id.rl2)public RelativeLayout rl2;
        @Luo(id=R.id.rl3)public RelativeLayout rl3;

        /**
         * Built only when a row is inflated and kept as that view's tag, so a recycled row reuses
         * it.
         */
        public ListAdapterViewHolder(View convertview) {
            FindViewById.init(this, convertview);
        }
    }
    Animation animShow;
    Animation animHidden;
    @Override
    public int getCount() {
        return datas.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the wrapper, not the bare song.
        return datas.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when an earlier item is removed.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        ListAdapterViewHolder holder=null;
        if(convertView==null){
            // Every row uses list_item_collection, whatever the subclass.
            convertView=View.inflate(App.get(), R.layout.list_item_collection, null);
            holder=new ListAdapterViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ListAdapterViewHolder) convertView.getTag();
        }
        initCommonView(holder, position);
        initView1(convertView, position, holder.tv1,holder.iv1,holder.rl1);
        initView2(convertView, position, holder.tv2,holder.iv2,holder.rl2);
        initView3(convertView, position, holder.tv3,holder.iv3,holder.rl3);
        return convertView;
    }
    private void initCommonView(final ListAdapterViewHolder holder, final int position){
        if(datas==null||datas.size()>0){
            T music=datas.get(position).music;
            // With a null song nothing below runs, so a recycled row keeps the texts, menu state,
            // colors and listener it showed before.
            if(music!=null){
                // Only these three types are drawn; any other T leaves the cover and text lines as
                // the recycled row last showed them.
                if(music instanceof Music){
                    ImageLoader.getInstance().displayImage(((Music) music).getImageUrl(), holder.iv_image);
                    holder.tv_line1.setText(((Music) music).getName());
                    holder.tv_line2.setText(((Music) music).getAuthor());
                }else if(music instanceof DbCollectionMusic){
                    ImageLoader.getInstance().displayImage(((DbCollectionMusic) music).getImageUrl(), holder.iv_image);
                    holder.tv_line1.setText(((DbCollectionMusic) music).getName());
                    holder.tv_line2.setText(((DbCollectionMusic) music).getAuthor());
                }else if(music instanceof DbDownLoadMusic){
                    ImageLoader.getInstance().displayImage(((DbDownLoadMusic) music).getImageUrl(), holder.iv_image);
                    holder.tv_line1.setText(((DbDownLoadMusic) music).getName());
                    holder.tv_line2.setText(((DbDownLoadMusic) music).getAuthor());
                }
                
                //添加动作点击时间处理
                holder.iv_show.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The old value is read before the loop clears every flag, including this
                        // row's. The result is that at most one menu is open: clicking a closed
                        // row closes all others and opens it, and clicking an open row closes
                        // every menu. With rows A and B and B open, a click on A leaves A open and
                        // B closed, and a second click on A leaves none open.
                        boolean isShow=datas.get(position).isShow;
                        for (int i = 0; i < datas.size(); i++) {
                            datas.get(i).isShow=false;
                        }
                        if(isShow){
                            isShow=false;
                        }else{
                            isShow=true;
                        }
                        datas.get(position).isShow=isShow;
                        notifyDataSetChanged();
                    }
                });
                // Both branches set visibility, since a recycled row may still show the previous
                // item's menu.
                if(datas.get(position).isShow){
                    holder.ll_hide_menu.setVisibility(View.VISIBLE);
                }else{
                    holder.ll_hide_menu.setVisibility(View.GONE);
                }
                
                // Color and bar state are set in both branches because the recycled row may have
                // shown a playing song before.
                if(datas.get(position).isPlay){
                    holder.tv_line1.setTextColor(App.get().getResources().getColor(R.color.color_HomeActivity_title_select));
                    holder.tv_line2.setTextColor(App.get().getResources().getColor(R.color.color_HomeActivity_title_select));
                    holder.mrv_music_bar.setStart();
                }else{
                    holder.tv_line1.setTextColor(App.get().getResources().getColor(R.color.color_black));
                    holder.tv_line2.setTextColor(App.get().getResources().getColor(R.color.color_gray));
                    holder.mrv_music_bar.setStop();
                }
            }
        }
    }
    /**
     * Each hook runs on every bind of a possibly recycled row, so it must set the text, icon and
     * click listener each time; the position it gets belongs to this bind only.
     */
    abstract public void initView1(View convertView, int position,TextView textView,ImageView iv_image,RelativeLayout rl_layout);
    abstract public void initView2(View convertView, int position,TextView textView,ImageView iv_image,RelativeLayout rl_layout);
    abstract public void initView3(View convertView, int position,TextView textView,ImageView iv_image,RelativeLayout rl_layout);
    public void refreshAdapter(List<T> datas){
        
    }
}
