/*
 * Splash screen that shows a saved opening image when the file exists and decodes. When a network
 * is available, it also fetches the current opening ad and downloads its image for later use.
 * After 700 ms it starts the background animation and a fade-out. When the animation ends it waits
 * 500 ms, then either opens Home or, if the init flag is unset, fetches guide images and opens
 * GuideActivity with them. The Back key is swallowed.
 */
package com.brivetia.fms;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.brivetia.fm.app.Config;
import com.brivetia.fm.app.Keys;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.SharedPreManager;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.Ad;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.tools.FileTool;
import com.brivetia.fm.tools.NetTool;
import com.brivetia.fm.tools.RedirectTool;
import com.brivetia.fm.tools.ToastTool;
import com.selvobex.filedownload.lib.HttpDownloadClient;
import com.selvobex.filedownload.lib.Request;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {
	LinearLayout bg_big;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		bg_big = (LinearLayout) findViewById(R.id.bg_big);

		if (FileTool.isExisist(Config.IMAGE_OPEN_LOG_SAVE_PATH_FILE)) {
			Bitmap bitmap = BitmapFactory.decodeFile(Config.IMAGE_OPEN_LOG_SAVE_PATH_FILE);
			// decodeFile returns null for a file it cannot decode, and then the layout's own
			// background stays.
			if (bitmap != null && bitmap.getByteCount() > 0) {
				BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
				bg_big.setBackground(drawable);
			}
		}

		// The ad fetch is skipped when getNetType returns -1; the delayed animation below runs
		// either way.
		if (NetTool.getNetType() != -1) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("number", "");
			map.put("platform", "2");
			map = URLManager.getInstance().getAd(map);
			com.selvobex.net.lib.Request r = new com.selvobex.net.lib.Request.Builder(URLManager.getInstance().getURL_ROOT()).setMap(map).setListener(new HttpResponseListener() {
				@Override
				public <T> void onSuccess(Response<T> response) {

				}

				@Override
				public <T> T onJson(String data) {
					GenericModel g = JsonClient.client().parseOuterJson(data);
					if (g == null) {
						return null;
					}
					try {
						// Only the first element of the data array is used. An empty array, a
						// malformed one or a missing img key throws JSONException, which is
						// logged, and no download is made.
						JSONObject object = new JSONArray(g.getData()).getJSONObject(0);

						String url = object.getString("img");

						// The downloaded image is not used on this launch, whose background was
						// already set above.
						com.selvobex.filedownload.lib.Request req = new com.selvobex.filedownload.lib.Request(url, Config.IMAGE_OPEN_LOG_SAVE_PATH, "open_log.png");
						HttpDownloadClient.client().submit(req);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public void onFailure(int code, String msg, Throwable e) {
				}
			}).build();
			r.http();

		}

		// The animation starts after 700 ms whether or not the ad request has finished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				redirectAndSetAnima(findViewById(R.id.bg), 3000);
			}
		}, 700);
	}

	private void redirectAndSetAnima(View v, long time) {
		// setFillAfter keeps bg_big in the animation's end state, while the view passed in fades
		// from opaque to transparent over time ms (3000 here).
		Animation aa = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.start_anim);
		aa.setFillAfter(true);
		bg_big.startAnimation(aa);

		AlphaAnimation aa_out = new AlphaAnimation(1.0f, 0.0f);
		aa_out.setDuration(time);
		v.startAnimation(aa_out);

		// Navigation is tied to the end of the bg_big animation, not to the fade.
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			@SuppressLint("NewApi")
			public void onAnimationEnd(Animation animation) {
				// The fade has no fillAfter and would return to full opacity when it ends, so the
				// view's alpha is set to 0 directly.
				findViewById(R.id.bg).setAlpha(0);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						enter();
					}
				}, 500);
			}
		});
	}

	void enter() {
		// The init flag defaults to false, so until it is set the guide path is taken; nothing
		// here sets it.
		if (!SharedPreManager.getInstance().getBoolean(Keys.SHARED_KEY_INIT_APP, false)) {
			enterGuide();
		} else {
			RedirectTool.forwardAndFinish(HomeActivity.class);
		}
	}

	private void enterGuide() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("number", "");
		map.put("platform", "3");
		map = URLManager.getInstance().getAd(map);

		com.selvobex.net.lib.Request.Builder build = new com.selvobex.net.lib.Request.Builder(URLManager.getInstance().getURL_ROOT()).setMap(map);

		com.selvobex.net.lib.Request r = build.setListener(new HttpResponseListener() {

			@Override
			public <T> void onSuccess(Response<T> response) {
				List<Ad> newDatas = (List<Ad>) response.getMode();
				// With no images there is no guide, and Home opens instead. onFailure likewise
				// shows a toast and opens Home.
				if (newDatas == null || newDatas.size() <= 0) {
					RedirectTool.forwardAndFinish(HomeActivity.class);
					return;
				}
				// Collects each ad's image URL in order: three ads give a three-element array,
				// passed to GuideActivity under KEY_COMMOM.
				String[] bs = new String[newDatas.size()];
				for (int i = 0; i < newDatas.size(); i++) {
					Ad a = newDatas.get(i);
					bs[i] = a.getImg();
				}

				Intent intent = new Intent(StartActivity.this, GuideActivity.class);
				intent.putExtra(Keys.KEY_COMMOM, bs);
				startActivity(intent);
				finish();
			}

			@Override
			public <T> T onJson(String data) {
				GenericModel g = JsonClient.client().parseOuterJson(data);
				if (g != null) {
					// A failed outer parse returns null, which onSuccess handles like an empty
					// list by opening Home.
					return (T) JsonClient.client().parserAd(g.getData());
				} else {
					return null;
				}
			}

			@Override
			public void onFailure(int code, String msg, Throwable e) {
				ToastTool.show("哎呀，你的网络不给力哦！");
				RedirectTool.forwardAndFinish(HomeActivity.class);
			}
		}).build();
		r.http();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back keeps the user on the splash, which ends only through one of the
		// redirects.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
