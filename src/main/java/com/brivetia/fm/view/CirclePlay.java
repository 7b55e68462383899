/*
 * Wraps a circular play widget inflated into a given ViewGroup: a round image, a white overlay and
 * an icon. setImage loads a cover image by URL and hands the bitmap to MusicFloatBottom as well as
 * the image view. If loading fails, it uses a bundled drawable. play hides the overlay and icon
 * and starts the rotation animation. pause shows them and stops the rotation, and show only makes
 * them visible.
 */
package com.brivetia.fm.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.brivetia.fm.app.App;
import com.brivetia.fms.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**@see 圆形播放view*/
public class CirclePlay {
	private CircleImageView iv_image;
	private View view_white;
	 private ImageView btn_icon;
	View root;
	int w;
	Bitmap showBitmap;
	public CirclePlay(ViewGroup group,int w) {
		this.w=w;
		root = View.inflate(App.get(),R.layout.view_circle_play, null);
		view_white = root.findViewById(R.id.view_white);
		iv_image = (CircleImageView) root.findViewById(R.id.iv_image);
		btn_icon =(ImageView) root.findViewById(R.id.btn_icon);
		// The root is added to the group during construction, so each new instance adds one more
		// child.
		group.addView(root);
	}
	
	/**设置image*/
	public void setImage(String url){
		// The listener sets the loaded bitmap on both MusicFloatBottom and iv_image. The
		// displayImage call below also loads the same URL into iv_image.
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On failure, the bundled logo stands in for the cover in both places.
				Bitmap b=BitmapFactory.decodeResource(App.get().getResources(), R.drawable.guanyu_logo_icon);
				MusicFloatBottom.getInstance().setCurrentBitmap(b);
				iv_image.setImageBitmap(b);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				MusicFloatBottom.getInstance().setCurrentBitmap(loadedImage);
				iv_image.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		ImageLoader.getInstance().displayImage(url, this.iv_image);
	}
	
	/**播放*/
	public void play(){
		view_white.setVisibility(View.INVISIBLE);
		btn_icon.setVisibility(View.INVISIBLE);
		// Clearing first means a repeated play call restarts the rotation from the beginning
		// instead of layering a second animation.
		iv_image.clearAnimation();
		Animation operatingAnim = AnimationUtils.loadAnimation(App.get(), R.anim.rotate_imageview);
	    iv_image.startAnimation(operatingAnim);
	}
	
	/**显示*/
	public void show(){
		view_white.setVisibility(View.VISIBLE);
		btn_icon.setVisibility(View.VISIBLE);
	}
	
	/**暂停*/
	public void pause(){
		view_white.setVisibility(View.VISIBLE);
		btn_icon.setVisibility(View.VISIBLE);
		// Clearing the animation leaves the image at its normal orientation.
		iv_image.clearAnimation();
	}
	
	/**获取按钮*/
	public ImageView getBtn_icon() {
		return btn_icon;
	}
	
	public View getRoot() {
		return root;
	}
}
