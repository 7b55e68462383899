/*
 * Lets a signed-in user change their password from two fields, old and new. Each field has an eye
 * toggle that switches it between masked and plain text. The title bar's right button checks the
 * input and posts the change to the server. onCreate must bind the views through FindViewById.init
 * before setPasswordStyle and initTitle touch them. On a reply with codeFlag 1, the new password
 * is written into the cached User and the screen closes; a network failure only shows a toast.
 */
package com.brivetia.fms;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.model.User;
import com.brivetia.fm.tools.ToastTool;
import com.brivetia.fm.view.MusicFloatBottom;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Request;
import com.selvobex.net.lib.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseActivity {

	/**
	 * Filled from the layout by FindViewById.init in onCreate; like the other annotated fields, it
	 * is null until then.
	 */
	@Luo(id = R.id.et_password)
	EditText et_password;
	@Luo(id = R.id.et_password1)
	EditText et_password1;

	@Luo(id = R.id.iv_passwrod_style)
	ImageView iv_passwrod_style;
	@Luo(id = R.id.iv_passwrod_style2)
	ImageView iv_passwrod_style2;

	@Luo(id = R.id.iv_title_left)
	ImageView iv_title_left;
	@Luo(id = R.id.tv_title_center)
	TextView tv_title_center;
	@Luo(id = R.id.tv_title_right)
	TextView tv_title_right;

	@Luo(id = R.id.rl_padding)
	RelativeLayout rl_padding;
	@Luo(id = R.id.rl_padding2)
	RelativeLayout rl_padding2;
	@Luo(id = R.id.ll_bottom_layout)
	LinearLayout ll_bottom_layout;

	/**
	 * Visibility flags for the old-password field (1) and the new-password field (2);
	 * setPasswordStyle reads both, so it must run after every change to either.
	 */
	boolean isShowPassword1;
	boolean isShowPassword2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		// Must come after setContentView so the annotated ids resolve, and before the calls below
		// that dereference the bound views.
		FindViewById.init(this);

		isShowPassword1 = false;
		isShowPassword2 = false;

		// Starts with both fields masked and both eye icons closed.
		setPasswordStyle();
		initTitle();

		// Flips only flag 1, but setPasswordStyle re-applies both fields; the second field keeps
		// its state because its flag is unchanged.
		rl_padding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isShowPassword1) {
					isShowPassword1 = false;
				} else {
					isShowPassword1 = true;
				}
				setPasswordStyle();
			}
		});

		rl_padding2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isShowPassword2) {
					isShowPassword2 = false;
				} else {
					isShowPassword2 = true;
				}
				setPasswordStyle();
			}
		});
	}

	/**
	 * 设置密码可见状态.
	 */
	void setPasswordStyle() {
		// Icon and transformation are driven by the same flag so they stay in step:
		// HideReturnsTransformationMethod shows plain text, PasswordTransformationMethod masks it.
		if (isShowPassword1) {
			iv_passwrod_style.setBackgroundResource(R.drawable.login_eye_open_icon);
			et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			iv_passwrod_style.setBackgroundResource(R.drawable.login_eye_close_icon);
			et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

		if (isShowPassword2) {
			iv_passwrod_style2.setBackgroundResource(R.drawable.login_eye_open_icon);
			et_password1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			iv_passwrod_style2.setBackgroundResource(R.drawable.login_eye_close_icon);
			et_password1.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	/**
	 * 初始标题.
	 */
	private void initTitle() {
		iv_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_center.setText("修改密码");
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText("确定");
		tv_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPsd = et_password.getText().toString();
				String newPsd = et_password1.getText().toString();
				// Checks run in order: blank old password, then blank new password, then a
				// new-password length of 6 to 15 counted on the raw text, spaces included; e.g.
				// "abc" gives the length error. The old password has no length check.
				if (oldPsd.trim().equals("")) {
					ToastTool.show("原密码不能为空");
				} else if (newPsd.trim().equals("")) {
					ToastTool.show("新密码不能为空");
				} else if (et_password1.length() >= 6 && et_password1.length() <= 15) {
					sureUpdate(oldPsd, newPsd);
				} else {
					ToastTool.show("密码长度或格式错误");
				}
			}
		});
	}

	/**
	 * 提交修改.
	 */
	private void sureUpdate(final String oldPsd, final String pwd) {
		// With no cached user, nothing is sent and no message is shown.
		if (UserCash.getCash().queryCash() != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("number", UserCash.getCash().queryCash().getAccount());
			map.put("sessionId", UserCash.getCash().queryCash().getSid());
			map.put("pwd", pwd);
			map.put("oldpwd", oldPsd);
			// The map is replaced by what updatePwd returns, and that result is what gets posted
			// to the root URL.
			map.put("type", "0");
			map = URLManager.getInstance().updatePwd(map);
			new Request.Builder(URLManager.getInstance().getURL_ROOT()).setMap(map)
					.setListener(new HttpResponseListener() {

						@Override
						public <T> void onSuccess(Response<T> arg0) {

						}

						@Override
						public <T> T onJson(String s) {
							// The reply is handled here, not in onSuccess; any code other than 1,
							// or an unparsable reply, leaves the screen open with no message.
							GenericModel genericModel = JsonClient.client().parseOuterJson(s);
							if (genericModel != null) {
								if (genericModel.getCodeFlag() == 1) {
									User u = UserCash.getCash().queryCash();
									// Keeps the cached user's password in step with the server so
									// later reads of the cache see the new one.
									u.setPassword(pwd);// 改变本地缓存的密码
									UserCash.getCash().updateCash(u);

									ToastTool.show("修改成功~");
									finish();
								}
							}
							return null;
						}

						@Override
						public void onFailure(int arg0, String arg1, Throwable arg2) {
							System.out.println(arg1);
							ToastTool.show("哎呀，你的网络不给力哦！");
						}
					}).build().http();
		}
	}

	@Override
	protected void onResume() {
		// Clearing first keeps repeated resumes from stacking several bottom bars in the layout.
		ll_bottom_layout.removeAllViews();
		MusicFloatBottom.getInstance().add(ll_bottom_layout);
		super.onResume();
	}
}
