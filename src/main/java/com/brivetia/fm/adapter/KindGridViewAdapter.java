/*
 * Shows song kinds as square grid tiles, each with a cover loaded by ImageLoader, a "#"-prefixed
 * name and a count. Every tile's size comes from one static width, a little under half the screen
 * width. A listener made on each bind swaps a loading image for the cover while it loads.
 */
package com.brivetia.fm.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fm.model.Type;
import com.brivetia.fm.tools.ImageLoaderOptionsTool;
import com.brivetia.fm.tools.SizeTool;
import com.brivetia.fms.R;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class KindGridViewAdapter extends BaseAdapter{
    /**
     * Computed once when the class loads: half the screen width less 0.4 dp in pixels. It
     * therefore does not follow a later change of screen width, such as rotation.
     */
    public static int width=SizeTool.getScreenWidth()/2-SizeTool.dip2px(App.get(), 0.4f);
    List<Type> datas;
    /**
     * datas must not be null; getCount reads its size directly.
     */
    public KindGridViewAdapter(List<Type> datas) {
        this.datas=datas;
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView=null;
        if(convertView==null){
            convertView=View.inflate(App.get(), R.layout.grid_view_kind, null);
            holderView=new HolderView(convertView);
            convertView.setTag(holderView);
        }else{
            holderView=(HolderView) convertView.getTag();
        }
        // Every tile's container gets the same LayoutParams object, the params field, which is
        // made with each adapter instance and so is ready before the first getView. It is set
        // before the image load starts.
        holderView.rl.setLayoutParams(params);
        // A fresh listener bound to this holder is passed each time, so the loading callbacks act
        // on the views of the row being bound.
        ImageLoader.getInstance().displayImage(datas.get(position).getImageUrl(), holderView.iv_bg,ImageLoaderOptionsTool.getRectImageLoader(),new ImageLoadedComplate(holderView.rl,holderView));
        holderView.tv_type.setText("#"+datas.get(position).getName());
        // Appending "" hands setText a string; a bare int would be taken as a resource id.
        holderView.tv_number.setText(datas.get(position).getNumber()+"");
        // This local shadows the field, so the back view gets a new width-by-width square on each
        // bind.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width, width);
        holderView.view_back_bg.setLayoutParams(params);
        return convertView;
    }
    //布局设置图片的宽高
    ViewGroup.LayoutParams params=new RelativeLayout.LayoutParams(width, width);
    
    /**
     * The argument is not read; only the list given to the constructor is shown, so callers must
     * change that list in place.
     */
    public void notifyDataSetChanged(List<Type> datasAdapter){
        notifyDataSetChanged();
    }
    class HolderView{
        @Luo(id=R.id.iv_bg)ImageView iv_bg;
        @Luo(id=R.id.iv_bg_loding)ImageView iv_bg_loding;
        @Luo(id=R.id.tv_type)TextView tv_type;
        @Luo(id=R.id.tv_number)TextView tv_number;
        @Luo(id=R.id.view_back_bg)View view_back_bg;
        @Luo(id=R.id.rl)RelativeLayout rl;
        
        public HolderView(View convertView) {
            FindViewById.init(this, convertView);
        }
    };
    
    class ImageLoadedComplate implements ImageLoadingListener{
        RelativeLayout layout;
        HolderView holderView;
        public ImageLoadedComplate(RelativeLayout layout,HolderView holderView) {
            this.layout=layout;
            this.holderView=holderView;
        }
        /**
         * Hides the cover behind the loading image until onLoadingComplete swaps them back. On
         * failure or cancel nothing is done, so the loading image stays visible.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            holderView.iv_bg_loding.setVisibility(View.VISIBLE);
            holderView.iv_bg.setVisibility(View.GONE);
        }
        @Override
        public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
        }
        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            holderView.iv_bg_loding.setVisibility(View.GONE);
            holderView.iv_bg.setVisibility(View.VISIBLE);
        }
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }
}
