/*
 * Runs the home screen: a four-page ViewPager and a tab action bar, kept in step so that a tap on
 * a tab moves the pager and a swipe moves the tab highlight. On create it starts a location lookup
 * that fills and loads the user cache. Events refresh the collect or mine page. Camera or gallery
 * results set the avatar: the image is compressed and uploaded on a worker thread, then the
 * returned file name is sent as a user-info update on the UI thread, which broadcasts USER_ICON on
 * success. Two back presses within 500 ms quit the app.
 */
package com.brivetia.fms;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.app.Keys;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.LocatorManager;
import com.brivetia.fm.manager.SharedPreManager;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.model.Location;
import com.brivetia.fm.model.User;
import com.brivetia.fm.tools.FileTool;
import com.brivetia.fm.tools.ToastTool;
import com.brivetia.fm.update.VersionUpdate;
import com.brivetia.fm.view.ActionBarHome;
import com.brivetia.fm.view.MusicFloatBottom;
import com.brivetia.fm.view.helper.HomeViewPagerHelper;
import com.brivetia.fm.view.helper.KindFragmentHelper;
import com.brivetia.fm.view.helper.MineFragmentHelper;
import com.brivetia.fm.view.helper.RecommendFragmentHelper;
import com.selvobex.events.Event;
import com.selvobex.events.EventEngine;
import com.selvobex.events.EventType;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Request;
import com.selvobex.net.lib.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class HomeActivity extends BaseActivity implements ActionBarHome.IActionBarChangeListener, ViewPager.OnPageChangeListener {
	
	/**
	 * The length of this array sets how many pages the pager helper builds, and the same array
	 * labels the action bar tabs.
	 */
	static final String[] titles = new String[] { "推荐", "分类", "收藏", "我的" };
	
	@Luo(id = R.id.ll_top_layout)
	private LinearLayout ll_top_layout;
	@Luo(id = R.id.vp_home)
	private ViewPager vp_home;
	@Luo(id = R.id.ll_bottom_layout)
	private LinearLayout ll_bottom_layout;
	
	ActionBarHome actionBar;
	
	HomeViewPagerHelper homeViewPagerHelper;
	
	
	/**
	 * Kept in a field so onDestroy can stop the locator if no location has arrived yet.
	 */
	LocatorManager lm;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// loadData touches no views, so it can run before FindViewById.init. initActionBar and
		// initViewPager read the bound fields, so they must come after it.
		loadData();
		FindViewById.init(this);
		initActionBar();
		initViewPager();
		new VersionUpdate().update();
	}
	
	/**
	 * The first location result stores infos[0] and infos[1] in the cache and stops the locator.
	 * It then posts UserCash.load to the UI thread, because the callback thread is not fixed by
	 * this code.
	 */
	void loadData() {
		lm = new LocatorManager(this).start(new LocatorManager.ILoctionResult() {
			public void onLocation(String... infos) {
				UserCash.getCash().initLocation(new Location(infos[0], infos[1]));
				lm.destory();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UserCash.getCash().load();
					}
				});
			}
		});
	}
	
	/**
	 * Stops the locator when the activity goes away before any location callback.
	 */
	protected void onDestroy() {
		if (lm != null) {
			lm.destory();
		}
		super.onDestroy();
	}
	
	/**
	 * The player bar is a singleton shared with other screens. Clearing the container first keeps
	 * it from being added twice when the activity resumes more than once.
	 */
	protected void onResume() {
		ll_bottom_layout.removeAllViews();
		MusicFloatBottom.getInstance().add(ll_bottom_layout);
		super.onResume();
	}
	
	private void initViewPager() {
		vp_home.setOnPageChangeListener(this);
		homeViewPagerHelper = new HomeViewPagerHelper(vp_home, titles.length);
		homeViewPagerHelper.helperViewPager(this);
	}
	
	private void initActionBar() {
		actionBar = new ActionBarHome(ll_top_layout, titles);
		actionBar.addOnActionBarChangeListener(this);
		actionBar.show();
	}
	
	/**
	 * A tab tap moves the pager. The null check covers calls made before initViewPager has created
	 * the helper.
	 */
	@Override
	public void onChangeSelect(int index) {
		if (homeViewPagerHelper != null) {
			homeViewPagerHelper.setCurrentItem(index);
		}
	}
	
	/**
	 * viewPager触发的回调
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	/** viewPager触发的回调 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	/**
	 * A pager swipe updates the tab highlight, then refreshes the page that was selected.
	 */
	@Override
	public void onPageSelected(int index) {
		if (actionBar != null) {
			actionBar.responseSelectOne(index);
		}
		
		// Page indexes follow titles. The casts below assume the recommend and kind pages hold
		// these helpers.
		if (index == HomeViewPagerHelper.PAGE_COLLECT) {
			if (homeViewPagerHelper.getFragmentHelper(HomeViewPagerHelper.PAGE_COLLECT) != null) {
				homeViewPagerHelper.getFragmentHelper(HomeViewPagerHelper.PAGE_COLLECT).notifyUI();
			}
		} else if (index == HomeViewPagerHelper.PAGE_RECOMMEND) {
			if (homeViewPagerHelper.getFragmentHelper(HomeViewPagerHelper.PAGE_RECOMMEND) != null) {
				((RecommendFragmentHelper) homeViewPagerHelper.getFragmentHelper(HomeViewPagerHelper.PAGE_RECOMMEND)).simulatePullDownToRefresh();
			}
		} else if (index == HomeViewPagerHelper.PAGE_KIND) {
			if (homeViewPagerHelper.getFragmentHelper(HomeViewPagerHelper.PAGE_KIND) != null) {
				((KindFragmentHelper) homeViewPagerHelper.getFragmentHelper(HomeViewPagerHelper.PAGE_KIND)).simulatePullDownToRefresh();
			}
		}
	}
	
	/** 各种事件触发的时候的处理办法 */
	@Override
	public void onEvent(Event<Object> event) {
		super.onEvent(event);
		// -1 stands for no page to refresh when the event type matches none of the branches.
		int page = -1;
		// Collection and playback changes refresh the 收藏 tab. Login and avatar changes refresh
		// 我的. Any other event leaves page at -1.
		if (event.getEventType() == EventType.COLLECTION || event.getEventType() == EventType.CANCEL_COLLECTION || event.getEventType() == EventType.PLAY || event.getEventType() == EventType.PAUSE) {
			page = HomeViewPagerHelper.PAGE_COLLECT;
		} else if (event.getEventType() == EventType.LOGIN_SUCCESS) {
			page = HomeViewPagerHelper.PAGE_MINE;
		} else if (event.getEventType() == EventType.USER_ICON) {
			page = HomeViewPagerHelper.PAGE_MINE;
		}
		if (homeViewPagerHelper.getFragmentHelper(page) != null) {
			homeViewPagerHelper.getFragmentHelper(page).notifyUI();
		}
	}
	
	
	/**
	 * The request codes come from MineFragmentHelper, which starts the camera or gallery picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MineFragmentHelper.GET_IMAGE_CAMERA: // 摄像数据
			try {
				// A logged-in user is required because the file name is built from the user id, so
				// id 42 gives IMAGE_SAVE_PATH + "42.png".
				if (resultCode == RESULT_OK && UserCash.getCash().queryCash() != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap thumbnail = (Bitmap) extras.get("data");
						if (thumbnail != null)
							FileTool.saveBitmap(Config.IMAGE_SAVE_PATH + UserCash.getCash().queryCash().getId() + ".png", thumbnail);
					}
					// The file is checked even when no thumbnail was saved, so a non-empty file
					// left at that path from earlier is still stored and uploaded.
					File savedFile = new File(Config.IMAGE_SAVE_PATH + UserCash.getCash().queryCash().getId() + ".png");
					if (savedFile.exists() && savedFile.length() > 0) {
						SharedPreManager.getInstance().putString(Keys.SHARED_KEY_USER_ICON, savedFile.getAbsolutePath());
						uploadUserIcon(savedFile);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		// The gallery returns a content Uri. Its file path is read from the MediaStore DATA column
		// of the first cursor row.
		case MineFragmentHelper.GET_IMAGE_GRAY: // 相册
			if (resultCode == RESULT_OK) {
				try {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					
					// A null or empty path skips both storing and uploading.
					if (!(picturePath == null || picturePath.equals(""))) {
						SharedPreManager.getInstance().putString(Keys.SHARED_KEY_USER_ICON, picturePath);
						uploadUserIcon(new File(picturePath));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * The toast shows at once on the calling thread. Decoding, re-saving under Config.USER_ICON
	 * with the source file's suffix from getPrefix, and the multipart POST of that new copy all
	 * run on a separate thread, so the UI thread is never blocked.
	 */
	private void uploadUserIcon(final File file) {
		ToastTool.show("正在上传...");
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = FileTool.decodeFile(file.getAbsolutePath(), 100);
				FileTool.saveBitmap((Config.USER_ICON + "." + FileTool.getPrefix(file.getAbsolutePath())), bitmap);
				File newfile = new File((Config.USER_ICON + "." + FileTool.getPrefix(file.getAbsolutePath())));
				HttpPost httpPost = new HttpPost(URLManager.getInstance().getURL_ROOT2() + "/upload/uploadImg");
				
				MultipartEntity reqEntity = new MultipartEntity();
				if (!file.getAbsoluteFile().equals("")) {
					FileBody fileBody = new FileBody(newfile); // 要传输的文件
					reqEntity.addPart("attachment", fileBody);
				}
				
				httpPost.setEntity(reqEntity);
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpclient.execute(httpPost);
					int code = httpResponse.getStatusLine().getStatusCode();
					String ReasonPhrase = httpResponse.getStatusLine().getReasonPhrase();
					// Only status 200 reads the body. Any other status goes to ToastTool.test with
					// the code and reason phrase.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						updateUserIcon(strResult);
					} else {
						ToastTool.test("错误代码:" + code + "    ReasonPhrase:" + ReasonPhrase);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Runs on the upload thread. A JSONException thrown here reaches the caller's catch, which
	 * only prints it.
	 */
	private void updateUserIcon(String str) throws JSONException {
		// 返回结果的 data 中包含 fileName 和 fileUrl
		JSONObject obj_data = new JSONObject(str).getJSONObject("data");
		final String fileName = obj_data.getString("fileName");
		final String url = obj_data.getString("fileUrl");
		ToastTool.test("图像上传成功， url:" + url);
		final User user = UserCash.getCash().queryCash();
		// The cached user supplies the account and session id. With no user logged in, the
		// server-side update is skipped even though the file was uploaded.
		if (user != null)
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("number", user.getAccount());
					map.put("imei", Config.getImei());
					map.put("sessionId", user.getSid());
					map.put("userKey", "headImage");
					map.put("userValue", fileName);
					
					// The map is passed through updateUserInfo and replaced by its result before
					// the request is built.
					map = URLManager.getInstance().updateUserInfo(map);
					new Request.Builder(URLManager.getInstance().getURL_ROOT()).setMap(map).setListener(new HttpResponseListener() {
						@Override
						public <T> void onSuccess(Response<T> response) {
							
						}
						
						@Override
						public <T> T onJson(String jsonObj) {
							GenericModel genericModel = JsonClient.client().parseOuterJson(jsonObj);
							if (genericModel != null) {
								// Only codeFlag 1 updates the cache and broadcasts USER_ICON,
								// which onEvent routes to the 我的 page.
								if (genericModel.getCodeFlag() == 1) {
									ToastTool.show("修改头像成功!");
									UserCash.getCash().updateUserIcon(url);
									EventEngine.getEngine().sendMessage(new Event<Object>(EventType.USER_ICON, url));
								} else {
									ToastTool.test(jsonObj);
								}
							}
							return null;
						}
						
						@Override
						public void onFailure(int code, String msg, Throwable e) {
							ToastTool.show("哎呀，你的网络不给力哦！");
						}
						
					}).build().http();
				}
			});
		
	}
	
	/**
	 * The first back press shows a toast, records the time and consumes the key. A press less than
	 * 500 ms later quits the app and then still falls through to super. For example, presses at
	 * 1000 and 1300 ms (300 < 500) quit, while presses at 1000 and 1600 ms (600 ≥ 500) show the
	 * toast again and reset the time. pressStartRecorder starts at 0, so the first press always
	 * shows the toast.
	 */
	final long TIME_DISTANCE = 500;
	long pressStartRecorder;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - pressStartRecorder) >= TIME_DISTANCE) {
				ToastTool.show("请再按一次退出程序~");
				pressStartRecorder = System.currentTimeMillis();
				return true;
			} else {
				// 退出app
				App.get().quitApp();
			}
		}
		return super.onKeyDown(keyCode, event);
	
	}
	
	
}
