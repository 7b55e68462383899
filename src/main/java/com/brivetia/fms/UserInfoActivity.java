/*
 * Shows the cached user's profile, including account, nickname, sex and third-party binding
 * labels, and routes taps to password change, nickname edit, a sex dialog or a third-party OAuth
 * binding. Binding runs doOauthVerify, then UMLoginCallback.onComplete sets a platform code on the
 * cached User, and getPlatformInfo collects the nickname and unionid. bindThirdLogin then posts
 * these, and on codeFlag 1 getUserInfo reloads the profile into UserCash and redraws it through
 * setData. onActivityResult forwards results to UMShareAPI so the auth callbacks can fire. setData
 * runs on every onResume, so edits made in other screens show on return.
 */
package com.brivetia.fms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.model.User;
import com.brivetia.fm.tools.RedirectTool;
import com.brivetia.fm.tools.ToastTool;
import com.brivetia.fm.view.MusicFloatBottom;
import com.brivetia.fm.view.dialog.SettingSexDialog;
import com.selvobex.events.Event;
import com.selvobex.events.EventEngine;
import com.selvobex.events.EventType;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Request;
import com.selvobex.net.lib.Response;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	@Luo(id = R.id.tv_account)
	TextView tv_account;
	@Luo(id = R.id.tv_qq)
	TextView tv_qq;
	@Luo(id = R.id.tv_weixin)
	TextView tv_weixin;
	@Luo(id = R.id.tv_weibo)
	TextView tv_weibo;
	@Luo(id = R.id.nick_name)
	TextView nick_name;
	@Luo(id = R.id.tv_sex)
	TextView tv_sex;

	@Luo(id = R.id.iv_title_left)
	ImageView iv_title_left;
	@Luo(id = R.id.tv_title_center)
	TextView tv_title_center;

	@Luo(id = R.id.rl_update_pwd)
	RelativeLayout rl_update_pwd;
	@Luo(id = R.id.rl_nike_name)
	RelativeLayout rl_nike_name;
	@Luo(id = R.id.rl_sex)
	RelativeLayout rl_sex;

	@Luo(id = R.id.rl_weixin)
	RelativeLayout rl_weixin;
	@Luo(id = R.id.rl_qq)
	RelativeLayout rl_qq;
	@Luo(id = R.id.rl_weibo)
	RelativeLayout rl_weibo;

	@Luo(id = R.id.ll_bottom_layout)
	LinearLayout ll_bottom_layout;

	/**
	 * Created in onCreate for this activity; used to start auth and to receive activity results.
	 */
	UMShareAPI mShareAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		mShareAPI = UMShareAPI.get(this);
		FindViewById.init(this);
		initTitle();
		// Every row and the back icon are handled by the onClick below, switched on view id.
		rl_sex.setOnClickListener(this);
		rl_nike_name.setOnClickListener(this);
		rl_update_pwd.setOnClickListener(this);

		rl_weixin.setOnClickListener(this);
		rl_qq.setOnClickListener(this);
		rl_weibo.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		ll_bottom_layout.removeAllViews();
		MusicFloatBottom.getInstance().add(ll_bottom_layout);
		super.onResume();
		// setData runs before the null check; with an empty cache it draws nothing and the
		// activity closes.
		setData();
		if (UserCash.getCash().queryCash() == null)
			finish();
	}

	/**
	 * 刷新界面.
	 */
	public void refresh() {
		// Public entry point for redrawing from the current cache.
		setData();
	}

	/**
	 * 设置数据.
	 */
	private void setData() {
		User u = UserCash.getCash().queryCash();
		if (u != null) {

			tv_account.setText(u.getAccount() + "");
			set(u.getNickName(), nick_name, "未填写");
			String msg = null;
			// Sex code: -1 gives no text, so the placeholder shows; 0 gives 男; any other value
			// gives 女.
			if (u.getSex() == -1)
				msg = null;
			else if (u.getSex() == 0)
				msg = "男";
			else
				msg = "女";

			set(msg, tv_sex, "未填写");

			set(null, tv_weixin, "未绑定");
			set(null, tv_qq, "未绑定");
			set(null, tv_weibo, "未绑定");
			// The three labels were just reset to 未绑定, so a null array leaves them unbound. Slots
			// are 0 WeChat, 1 QQ, 2 Weibo, and a non-null array must have at least three. A bound
			// slot shows the platform nickname when non-empty, else its number.
			User.Platform[] ps = u.getWithPlatform();
			if (ps != null) {
				if (ps[0] == null) {
					set(null, tv_weixin, "未绑定");
				} else {
					if (u.getWxNickName() != null && !u.getWxNickName().equals("")) {
						set(u.getWxNickName(), tv_weixin, "未绑定");
					} else {
						set(ps[0].number, tv_weixin, "未绑定");
					}
				}

				if (ps[1] == null) {
					set(null, tv_qq, "未绑定");
				} else {
					if (u.getQqNickName() != null && !u.getQqNickName().equals("")) {
						set(u.getQqNickName(), tv_qq, "未绑定");
					} else {
						set(ps[1].number, tv_qq, "未绑定");
					}
				}

				if (ps[2] == null) {
					set(null, tv_weibo, "未绑定");
				} else {
					if (u.getWeiboNickName() != null && !u.getWeiboNickName().equals("")) {
						set(u.getWeiboNickName(), tv_weibo, "未绑定");
					} else {
						set(ps[2].number, tv_weibo, "未绑定");
					}
				}
			}
		}
	}

	/**
	 * 设置不同状态.
	 */
	void set(String msg, TextView tv, String noMsg) {
		// Null or empty text shows the placeholder in the txt_no_value color; anything else shows
		// the text in black.
		if (msg == null || msg.equals("")) {
			tv.setTextColor(App.get().getResources().getColor(R.color.txt_no_value));
			tv.setText(noMsg);
		} else {
			tv.setTextColor(Color.parseColor("#000000"));
			tv.setText(msg);
		}
	}

	/**
	 * 初始标题.
	 */
	private void initTitle() {
		iv_title_left.setOnClickListener(this);
		tv_title_center.setText("个人资料");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_update_pwd:
			RedirectTool.forward(UpdatePasswordActivity.class);
			break;

		case R.id.rl_nike_name:
			RedirectTool.forward(SettingUpdateNickNameActivity.class);
			break;

		case R.id.rl_sex:
			SettingSexDialog dialog = new SettingSexDialog(this);
			dialog.show();
			break;

		case R.id.rl_weixin:
			// Callback type codes are 2 WeChat, 1 QQ, 0 Weibo; onComplete maps them to different
			// User platform codes.
			mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMLoginCallback(2));
			break;

		case R.id.rl_qq:
			mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, new UMLoginCallback(1));
			break;
		case R.id.rl_weibo:
			mShareAPI.doOauthVerify(this, SHARE_MEDIA.SINA, new UMLoginCallback(0));
			break;

		case R.id.iv_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Holds which platform the auth is for; onComplete turns type 0, 1 and anything else into
	 * platform codes 3, 2 and 1.
	 */
	private class UMLoginCallback implements UMAuthListener {
		private int type;

		public UMLoginCallback(int type) {
			this.type = type;
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// Mutates the cached User object in place and assumes the cache is not empty.
			final User user = UserCash.getCash().queryCash();
			if (type == 0) {
				user.setPlatform(3);// 微博
			} else if (type == 1) {
				user.setPlatform(2);// QQ
			} else {
				user.setPlatform(1);// 微信
			}

			// The second step fetches the platform profile; its errors and cancels are ignored
			// with no message.
			mShareAPI.getPlatformInfo(UserInfoActivity.this, platform, new UMAuthListener() {

				@Override
				public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
				}

				@Override
				public void onComplete(SHARE_MEDIA arg0, int arg1, Map<String, String> arg2) {
					String unionid = arg2.get("unionid");
					String headImgUrl = arg2.get("headimgurl");
					String nickname = arg2.get("nickname");
					// The nickname is stored both by platform code and in the per-platform field
					// that setData reads.
					user.setThirdNickName(user.getPlatform(), nickname);
					if (type == 0) {
						user.setWeiboNickName(nickname);
					} else if (type == 1) {
						user.setQqNickName(nickname);
					} else {
						user.setWxNickName(nickname);
					}
					user.setNumberPlatform(unionid);
					bindThirdLogin(user, nickname);
				}

				@Override
				public void onCancel(SHARE_MEDIA arg0, int arg1) {
				}
			});
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable error) {
			// Shows the SDK's error message as is.
			ToastTool.show(error.getMessage());
			System.out.println(error.getMessage());
		}

		private void bindThirdLogin(User user, String nickName) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("number", user.getAccount());
			map.put("imei", Config.getImei());
			map.put("sessionId", user.getSid());
			map.put("userValue", nickName);
			map.put("numberPlatform", user.getNumberPlatform());
			// userKey follows the platform code: 1 sends wx, 2 sends qq, any other value sends xl.
			if (user.getPlatform() == 1) {
				map.put("userKey", "wx");
				ToastTool.test("绑定微信");
			} else if (user.getPlatform() == 2) {
				map.put("userKey", "qq");
				ToastTool.test("绑定qq");
			} else {
				map.put("userKey", "xl");
				ToastTool.test("绑定新浪");
			}
			map.put("thirdNickName", nickName);
			ToastTool.test("绑定 发给服务器的昵称:" + nickName);
			// The map is replaced by what updateUserInfo returns before posting.
			map = URLManager.getInstance().updateUserInfo(map);
			new Request.Builder(URLManager.getInstance().getURL_ROOT()).setMap(map)
					.setListener(new HttpResponseListener() {

						@Override
						public <T> void onSuccess(Response<T> arg0) {

						}

						@Override
						public <T> T onJson(String s) {
							GenericModel genericModel = JsonClient.client().parseOuterJson(s);
							if (genericModel != null) {
								if (genericModel.getCodeFlag() == 1) {// 成功
									// Reloads using the cached user rather than the parameter, so
									// the fresh profile replaces the cache.
									getUserInfo(UserCash.getCash().queryCash());
								}
							}
							return null;
						}

						@Override
						public void onFailure(int arg0, String arg1, Throwable arg2) {
							ToastTool.show("哎呀，你的网络不给力哦！");
						}
					}).build().http();
		}
	}

	/**
	 * 获取用户信息.
	 */
	void getUserInfo(final User user) {
		// Sends only account and session id; the reply is parsed against the passed user.
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", user.getAccount());
		map.put("sessionId", user.getSid());
		map = URLManager.getInstance().getUserInfo(map);
		new Request.Builder(URLManager.getInstance().getURL_ROOT()).setMap(map)
				.setListener(new HttpResponseListener() {

					@Override
					public void onFailure(int arg0, String arg1, Throwable arg2) {
					}

					@Override
					public <T> T onJson(String s) {
						GenericModel genericModel = JsonClient.client().parseOuterJson(s);
						if (genericModel != null) {
							// Any parsable reply is stored, with no codeFlag check, and the screen
							// is redrawn right away.
							UserCash.getCash().addCash(
									JsonClient.client().parseUserInfo(user, genericModel.getData()));
							setData();
						}
						return null;
					}

					@Override
					public <T> void onSuccess(Response<T> t) {
						// Broadcasts LOGIN_SUCCESS with value 0 through EventEngine after the
						// request succeeds.
						EventEngine.getEngine().sendMessage(new Event<>(EventType.LOGIN_SUCCESS, 0));
					}
				}).build().http();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// UMShareAPI only delivers auth results to the callbacks when it gets the result forwarded
		// here.
		super.onActivityResult(requestCode, resultCode, data);
		// 调用授权回调
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}
}
