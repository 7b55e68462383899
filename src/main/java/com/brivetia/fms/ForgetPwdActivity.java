/*
 * Resets a password using a phone number and an SMS verification code. onCreate binds the
 * annotated views, adds watchers that recolor the get-code and confirm buttons as fields fill, and
 * sends taps to onClick. Requesting a code stores the number in codePhone, starts a one-second
 * countdown on a Timer and calls the code endpoint. Confirming validates the fields and posts
 * codePhone, the new password and the code. isSendCodeing ties the two flows together until
 * resetCode clears it, which happens when the countdown ends or either request fails.
 */
package com.brivetia.fms;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.SharedPreManager;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.tools.ToastTool;
import com.brivetia.fm.tools.ValueCheckTool;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Request;
import com.selvobex.net.lib.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	@Luo(id = R.id.iv_title_left)
	private ImageView iv_title_left;
	@Luo(id = R.id.tv_title_center)
	private TextView tv_title_center;
	@Luo(id = R.id.et_account)
	private EditText et_account;
	@Luo(id = R.id.et_code)
	private EditText et_code;
	@Luo(id = R.id.et_password)
	private EditText et_password;
	@Luo(id = R.id.iv_clear)
	private ImageView iv_clear;
	@Luo(id = R.id.iv_passwrod_style)
	private ImageView iv_passwrod_style;
	@Luo(id = R.id.rl_padding)
	private RelativeLayout rl_padding;
	@Luo(id = R.id.btn_get_code)
	private TextView btn_get_code;
	@Luo(id = R.id.btn_login)
	private TextView btn_login;
	@Luo(id = R.id.tv_info)
	private TextView tv_info;

	/**
	 * Toggled by taps on rl_padding; setPasswordStyle reads it to choose between plain and masked
	 * text and the matching eye icon.
	 */
	boolean isShowPassword;
	/**
	 * True from a valid get-code tap until resetCode; while it is set, further get-code taps are
	 * ignored and the account watcher leaves the get-code color alone.
	 */
	boolean isSendCodeing;
	/**
	 * Number captured when a code was requested; the reset request sends this value, so editing
	 * the account field afterwards does not change the number that is sent.
	 */
	String codePhone = null;

	/**
	 * Each tick shows the current value and then decrements it, so the label runs from 60s down to
	 * 1s; the following tick sees 0 and calls resetCode, about 61 seconds after the request.
	 */
	final static int TIME_OUT = 60;
	int currentTimeout = TIME_OUT;
	/**
	 * A fresh Timer is created for each request because a cancelled Timer cannot schedule again;
	 * resetCode and onDestroy cancel it.
	 */
	Timer timer = null;
	private TimerTask codeTimeOutChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		// Must follow setContentView, since it fills the annotated fields from the inflated
		// layout.
		FindViewById.init(this);
		initTitle();
		isShowPassword = false;
		isSendCodeing = false;
		// 账号
		et_account.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!s.toString().equals("")) {
					iv_clear.setVisibility(View.VISIBLE);
					// During a countdown, get-code keeps the grey color set by httpCode.
					if (!isSendCodeing) {
						btn_get_code.setBackgroundColor(Color
								.parseColor("#47caa9"));
					}
				} else {
					iv_clear.setVisibility(View.INVISIBLE);
					if (!isSendCodeing) {
						btn_get_code.setBackgroundColor(Color
								.parseColor("#aaaaaa"));
					}
				}
				//按钮颜色改变
				if (!s.toString().equals("")
						&& !et_code.getText().toString().equals("")
						&& !et_password.getText().toString().equals("")) {
					btn_login.setBackgroundColor(Color.parseColor("#47caa9"));
				} else {
					btn_login.setBackgroundColor(Color.parseColor("#aaaaaa"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 验证码
		et_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Each of the three watchers checks its own text plus the other two fields, so the
				// confirm color is correct whichever field changes.
				if (!s.toString().equals("")
						&& !et_account.getText().toString().equals("")
						&& !et_password.getText().toString().equals("")) {
					btn_login.setBackgroundColor(Color.parseColor("#47caa9"));
				} else {
					btn_login.setBackgroundColor(Color.parseColor("#aaaaaa"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 密码
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!s.toString().equals("")
						&& !et_code.getText().toString().equals("")
						&& !et_account.getText().toString().equals("")) {
					btn_login.setBackgroundColor(Color.parseColor("#47caa9"));
				} else {
					btn_login.setBackgroundColor(Color.parseColor("#aaaaaa"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Applies the masked starting state, since isShowPassword was just set to false.
		setPasswordStyle();
		iv_clear.setOnClickListener(this);
		rl_padding.setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	void setPasswordStyle() {
		if (isShowPassword) {
			iv_passwrod_style
					.setBackgroundResource(R.drawable.login_eye_open_icon);
			et_password.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			iv_passwrod_style
					.setBackgroundResource(R.drawable.login_eye_close_icon);
			et_password.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
	}

	private void initTitle() {
		tv_title_center.setText("重置密码");
		iv_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear:
			et_account.setText("");
			break;
		case R.id.btn_get_code: // 获取验证码
			// The number is checked before the in-progress flag, so an invalid number still shows
			// the toast during a countdown.
			if (ValueCheckTool.isMobile(et_account.getText().toString()) == false) {
				ToastTool.show("请输入正确的手机号码");
				return;
			}
			// The flag is set before the request, so a double tap cannot start two timers and two
			// requests.
			if (isSendCodeing) {
				return;
			} else {
				isSendCodeing = true;
			}
			httpCode();
			break;
		case R.id.rl_padding:
			if (isShowPassword) {
				isShowPassword = false;
			} else {
				isShowPassword = true;
			}
			setPasswordStyle();
			break;
		case R.id.btn_login:
			// An empty field returns without a message; the grey confirm color is the only hint.
			if (et_account.getText().toString().equals("")
					|| et_code.getText().toString().equals("")
					|| et_password.getText().toString().equals("")) {
				return;
			}
			if (ValueCheckTool.isMobile(et_account.getText().toString()) == false) {

				ToastTool.show("请输入正确的手机号码哦！");
				return;
			}

			if (et_code.getText().toString().equals("")) {

				ToastTool.show("请输入验证码！");
				return;
			}
			// Bounds are inclusive: 6 or 15 characters pass, while 5 or 16 are rejected.
			if (et_password.length() < 6 || et_password.length() > 15) {
				ToastTool.show("密码长度或格式不对哦!");
				return;
			}
			register(codePhone);
			break;
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * URLManager.updatePwd turns the map into parameters posted to the root URL. The listener
	 * restores the button label on every reply, and on codeFlag 1 it saves the number and closes
	 * the screen.
	 */
	private void register(String codePhone) {
		btn_login.setText("正在重置密码...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", codePhone);
		map.put("pwd", et_password.getText().toString());
		map.put("checkCode", et_code.getText().toString());
		map.put("type", "1");
		Map<String, String> parmas = URLManager.getInstance().updatePwd(map);
		final Request request = new Request.Builder(URLManager.getInstance()
				.getURL_ROOT()).setMap(parmas)
				.setListener(new HttpResponseListener() {
					@Override
					public <T> void onSuccess(Response<T> response) {
					}

					@Override
					public <T> T onJson(String json) {
						btn_login.setText("确认");
						GenericModel model = JsonClient.client()
								.parseOuterJson(json);
						// A null model or any codeFlag other than 1 only restores the label and
						// shows no message.
						if (model != null) {
							if (model.getCodeFlag() == 1) {
								ToastTool.show("密码重置成功！");
								// Keeps the number whose password was reset under "user".
								SharedPreManager.getInstance().putString(
										"user", codePhone);
								finish();
							}
						}
						return null;
					}

					@Override
					public void onFailure(int code, String msg, Throwable e) {
						ToastTool.show("哎呀，你的网络不给力哦！");
						btn_login.setText("确认");
						// A network failure also ends the countdown and re-enables get-code, so a
						// new code can be requested.
						resetCode();
					}
				}).build();
		request.http();
	}

	/**
	 * Shared by the end of the countdown and both failure paths; it makes get-code tappable again
	 * and labels it for a retry.
	 */
	void resetCode() {
		if (timer != null) {
			timer.cancel();
		}
		isSendCodeing = false;
		btn_get_code.setBackgroundColor(Color.parseColor("#47caa9"));
		btn_get_code.setText("重新获取");
	}

	private void httpCode() {
		codePhone = et_account.getText().toString();
		// Restarts the count, so a second request begins again from 60.
		currentTimeout = TIME_OUT;
		btn_get_code.setBackgroundColor(Color.parseColor("#aaaaaa"));
		timer = new Timer();
		codeTimeOutChecker = new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs on the Timer's background thread, and views may only be changed
				// on the UI thread, so each tick posts its work there.
				runOnUiThread(new Runnable() {
					public void run() {
						if (currentTimeout == 0) {
							resetCode();
						} else {
							btn_get_code.setText("重新获取(" + currentTimeout
									+ "s)");

							currentTimeout--;
						}
					}
				});
			}
		};
		// A delay of 0 shows 60s at once, then the task repeats every 1000 ms.
		timer.schedule(codeTimeOutChecker, 0, 1000);

		// Stays hidden until the server confirms the send, so a notice from an earlier request
		// does not linger.
		tv_info.setVisibility(View.INVISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", et_account.getText().toString());
		String getParms = URLManager.getInstance().getMessageCode(map);
		final Request request = new Request.Builder(getParms)
				.setListener(new HttpResponseListener() {
					@Override
					public <T> void onSuccess(Response<T> response) {
					}

					@Override
					public <T> T onJson(String json) {
						GenericModel model = JsonClient.client()
								.parseOuterJson(json);
						if (model != null) {
							if (model.getCodeFlag() == 1) {
								// Only codeFlag 1 shows the notice; other replies leave the
								// countdown running.
								tv_info.setVisibility(View.VISIBLE);
							}
						}
						return null;
					}

					@Override
					public void onFailure(int code, String msg, Throwable e) {
						ToastTool.show("哎呀，你的网络不给力哦！");
						resetCode();
					}
				}).build();
		request.http();
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen, so it no longer holds it or updates its views.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
