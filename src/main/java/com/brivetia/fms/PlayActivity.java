/*
 * Now-playing screen for the current track in MusicCash. It shows the name, author and list type,
 * a like icon, and a round cover that rotates while playing. The controls forward to
 * MusicOprationManager. The screen opens and closes through TransitionCompat transitions. The
 * cover bitmap is copied from MusicFloatBottom at creation, at the end of the opening transition,
 * 100 ms after that, on every resume and on CHANGE_PLAY_IMAGE. Events from the event system keep
 * the play state and like icon in step, and a downward swipe of more than 50 pixels closes the
 * screen.
 */
package com.brivetia.fms;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fm.cash.CollectionCash;
import com.brivetia.fm.manager.MusicOprationManager;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.mp3.MusicCash;
import com.brivetia.fm.mp3.MusicHelper;
import com.brivetia.fm.tools.RedirectTool;
import com.brivetia.fm.view.CircleImageView;
import com.brivetia.fm.view.MusicFloatBottom;
import com.brivetia.fm.view.bomb.PopuBomb;
import com.brivetia.fm.view.dialog.ShareDialog;
import com.lantador.activityoptions.anim.ViewAnimationListenerAdapter;
import com.lantador.activityoptions.transition.TransitionCompat;
import com.selvobex.events.Event;
import com.selvobex.events.EventType;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;

/**
 * 播放界面
 * 
 */
public class PlayActivity extends BaseActivity implements
		View.OnClickListener {
	@Luo(id = R.id.tv_collection)
	private TextView tv_collection;
	@Luo(id = R.id.tv_last)
	private ImageView tv_last;
	@Luo(id = R.id.tv_next)
	private ImageView tv_next;
	@Luo(id = R.id.tv_name)
	private TextView tv_name;
	@Luo(id = R.id.tv_person)
	private TextView tv_person;
	@Luo(id = R.id.tv_type)
	private TextView tv_type;
	@Luo(id = R.id.tv_download)
	private LinearLayout tv_download;
	@Luo(id = R.id.iv_image)
	private ImageView iv_image;
	@Luo(id = R.id.seek_bar)
	private SeekBar seek_bar;
	@Luo(id = R.id.ll_list_play)
	private LinearLayout ll_list_play;
	@Luo(id = R.id.ll_share)
	private LinearLayout ll_share;
	@Luo(id = R.id.ll_close)
	private LinearLayout ll_close;
	@Luo(id = R.id.rl_play)
	private RelativeLayout rl_play;
	@Luo(id = R.id.view_white)
	private View view_white;
	@Luo(id = R.id.iv_play_bg)
	private CircleImageView iv_play_bg;
	
	/**
	 * Created with the activity, so its delayed posts run on the main thread, where the views may
	 * be touched.
	 */
	Handler handler = new Handler();

	public static String NAME = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		// Stays false while onCreate is running and becomes true at its end; onResume refreshes
		// the views only when it is true.
		flag = false;
		FindViewById.init(this);
		tv_last.setOnClickListener(this);
		tv_collection.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		tv_download.setOnClickListener(this);
		ll_list_play.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		ll_close.setOnClickListener(this);
		MusicHelper.getHelper().restartSeekBar(seek_bar);
		iv_play_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chooses between play and pause by MusicHelper's state at click time, not by the
				// icon shown.
				if (!MusicHelper.getHelper().isPlaying()) {
					MusicOprationManager.play();
				} else {
					MusicOprationManager.pause();
				}
			}
		});
		TransitionCompat.addViewAnimListener(new ViewAnimationListenerAdapter() {
			public void onViewAnimationStart(View view, Animator animator) {
				super.onViewAnimationStart(view, animator);
			}

			public void onViewAnimationUpdate(View view,
					ValueAnimator valueAnimator, float progress) {
				super.onViewAnimationUpdate(view, valueAnimator, progress);
			}

			public void onViewAnimationEnd(View view, Animator animator) {
				super.onViewAnimationEnd(view, animator);
				// When the transition ends, the bitmap is applied at once, then 100 ms later the
				// bitmap and all text fields are applied again.
				if (MusicFloatBottom.getInstance().getCurrentBitmap() != null) {
					iv_play_bg.setImageBitmap(MusicFloatBottom.getInstance()
							.getCurrentBitmap());
				}
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						if (MusicFloatBottom.getInstance().getCurrentBitmap() != null) {
							iv_play_bg.setImageBitmap(MusicFloatBottom.getInstance()
									.getCurrentBitmap());
						}
						setInWidget();
					}}, 100);
			}
		});
		// If no bitmap exists yet, the cover keeps whatever the layout gives it until a later
		// refresh finds one.
		if (MusicFloatBottom.getInstance().getCurrentBitmap() != null) {
			iv_play_bg.setImageBitmap(MusicFloatBottom.getInstance()
					.getCurrentBitmap());
		}
		TransitionCompat.startTransition(this, R.layout.activity_play);
		ViewTreeObserver vto = rl_play.getViewTreeObserver();
		vto.addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// 首次测量后把封面设为与播放区域等高的正方形
				if (bgHeight == -1) {
					// The listener stays registered and runs before every draw; the bgHeight check
					// makes the resize happen once. For example, a measured height of 600 gives a
					// 600×600 cover centred horizontally. Returning true lets each frame draw.
					bgHeight = rl_play.getMeasuredHeight();
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
							bgHeight, bgHeight);
					p.addRule(RelativeLayout.CENTER_HORIZONTAL);
					iv_play_bg.setLayoutParams(p);
				}
				return true;
			}
		});
		flag = true;
	}

	/**
	 * -1 means the play area has not been measured yet.
	 */
	private int bgHeight = -1;
	boolean flag = false;
	@Override
	protected void onResume() {
		super.onResume();
		if(flag){
			if (MusicFloatBottom.getInstance().getCurrentBitmap() != null) {
				iv_play_bg.setImageBitmap(MusicFloatBottom.getInstance()
						.getCurrentBitmap());
			}
			setInWidget();
		}
	}

	/**
	 * Clears any running rotation, then starts rotate_imageview with a linear interpolator so the
	 * turn speed stays constant. It also shows the stop icon and hides the white overlay.
	 */
	void circleBgPlay() {
		iv_image.setImageResource(R.drawable.bofang_stop_icon);
		view_white.setVisibility(View.GONE);
		iv_play_bg.clearAnimation();
		Animation operatingAnim = AnimationUtils.loadAnimation(App.get(),
				R.anim.rotate_imageview);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		iv_play_bg.startAnimation(operatingAnim);
	}

	/**
	 * Opposite of circleBgPlay: play icon, white overlay shown, and rotation stopped with no new
	 * animation.
	 */
	void circleBgPause() {
		iv_image.setImageResource(R.drawable.ic_action_play);
		view_white.setVisibility(View.VISIBLE);
		iv_play_bg.clearAnimation();
	}

	/**
	 * Refreshes every text field and icon from the current track. With no current track,
	 * placeholders are shown and the cover is set to the paused look.
	 */
	private void setInWidget() {
		Music music = MusicCash.getCash().getCurrentIndexMusic();
		if (music == null) {
			tv_name.setText("无歌曲");
			tv_person.setText("无歌曲");
			tv_type.setText("无歌曲");
			tv_collection.setBackgroundResource(R.drawable.bofang_like2_icon);
			circleBgPause();
		} else {
			tv_name.setText(music.getName());
			tv_person.setText(music.getAuthor());
			// 列表类型: 0 推荐, 1 分类, 2 收藏, 其他为下载
			if (MusicCash.getCash().getCurrentType() == MusicCash.TYPE_fenlei) {
				tv_type.setText(MusicCash.TYPE_fenlei_name);
			} else if (MusicCash.getCash().getCurrentType() == MusicCash.TYPE_tuijian) {
				tv_type.setText("推荐");
			} else if (MusicCash.getCash().getCurrentType() == MusicCash.TYPE_shoucang) {
				tv_type.setText("收藏");
			} else {
				tv_type.setText("我的下载");
			}
			// Whether the cover spins depends on whether this track's id is the one playing, not
			// on the list type.
			if (MusicOprationManager.isPlay(music.getId())) {
				circleBgPlay();
			} else {
				circleBgPause();
			}
			if (CollectionCash.getCash().isCollection(music.getId())) {
				tv_collection.setBackgroundResource(R.drawable.bofang_like_icon);
			} else {
				tv_collection.setBackgroundResource(R.drawable.bofang_like2_icon);
			}
		}
	}

	@Override
	public void onBackPressed() {
		TransitionCompat.finishAfterTransition(this);
	}

	@Override
	public void onClick(View v) {
		// The current track is read once per click. The download and like branches do nothing when
		// it is null, while share reads it again.
		Music music = MusicCash.getCash().getCurrentIndexMusic();
		switch (v.getId()) {
		case R.id.ll_close:
			TransitionCompat.finishAfterTransition(this);
			break;
		case R.id.tv_download:
			if (music != null) {
				MusicOprationManager.download(music);
			}
			break;
		case R.id.ll_share:
			new ShareDialog(MusicCash.getCash().getCurrentIndexMusic()).show();
			break;
		case R.id.ll_list_play:
			RedirectTool.forward(PlayListActivity.class);
			break;
		case R.id.tv_last:
			MusicOprationManager.last();
			break;
		case R.id.tv_collection:
			if (music != null) {
				// The icon is switched at once, without waiting for the COLLECTION or
				// CANCEL_COLLECTION event; the popup animation is shown only when adding.
				if (CollectionCash.getCash().isCollection(music.getId())) {
					MusicOprationManager.unCollection(music.getId());
					tv_collection.setBackgroundResource(R.drawable.bofang_like2_icon);
				} else {
					PopuBomb bomb = new PopuBomb(App.get());
					bomb.show(tv_collection);
					MusicOprationManager.collection(music);
					tv_collection.setBackgroundResource(R.drawable.bofang_like_icon);
				}
			}
			break;
		case R.id.tv_next:
			MusicOprationManager.next();
			break;
		}
	}

	@Override
	public void onEvent(Event<Object> event) {
		super.onEvent(event);
		// ERROR gets no handling beyond super.onEvent.
		if (event.getEventType() == EventType.ERROR) {
		} else if (event.getEventType() == EventType.CANCEL_COLLECTION
				|| event.getEventType() == EventType.COLLECTION) {
			Music m = MusicCash.getCash().getCurrentIndexMusic();
			if (m != null) {
				if (CollectionCash.getCash().isCollection(m.getId())) {
					tv_collection
							.setBackgroundResource(R.drawable.bofang_like_icon);
				} else {
					tv_collection
							.setBackgroundResource(R.drawable.bofang_like2_icon);
				}
			}
		} else if (event.getEventType() == EventType.PLAY) {
			// PLAY starts the rotation and then refreshes all fields, since the track may have
			// changed; PAUSE only stops the rotation and leaves the texts.
			circleBgPlay();
			setInWidget();
		} else if (event.getEventType() == EventType.PAUSE) {
			circleBgPause();
		} else if (event.getEventType() == EventType.CHANGE_PLAY_IMAGE) {
			if (MusicFloatBottom.getInstance().getCurrentBitmap() != null) {
				iv_play_bg.setImageBitmap(MusicFloatBottom.getInstance()
						.getCurrentBitmap());
			}
		}
	}

	/**
	 * yDown is the Y position of the last ACTION_DOWN; yUp is compared against it on ACTION_UP.
	 */
	int yDown = 0;
	int yUp;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 向下滑动超过50像素时关闭界面
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			yDown = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			yUp = (int) event.getY();
			// For example, a touch going down at y=200 and lifting at y=260 gives 60, which is
			// more than 50, so the screen closes. A difference of exactly 50, or an upward swipe
			// with a negative difference, falls through to super.onTouchEvent.
			if (yUp - yDown > 50) {
				TransitionCompat.finishAfterTransition(this);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

}
