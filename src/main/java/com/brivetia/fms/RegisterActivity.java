/*
 * Registration screen that collects a phone number, a password and an SMS verification code, and
 * submits them to register. Text watchers on the three fields switch the get-code and confirm
 * buttons between an active and a grey background colour as the fields fill or empty. Requesting a
 * code starts a once-a-second countdown on a Timer alongside the code request. resetCode clears
 * the sending flags and re-enables the get-code button; it runs on timeout, on a failed or
 * rejected request, and on a failed registration. Registration sends the phone number saved when
 * the code was requested, and a parsed reply becomes a User handed to UserCash.doLoginOrRegister.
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

import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.model.Register;
import com.brivetia.fm.model.User;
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

/**
 * Clicks on the clear icon, eye area, get-code button, confirm button and title back icon all
 * arrive in onClick, which switches on the view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	@Luo(id = R.id.tv_title_center)
	private TextView tv_title_center;
	@Luo(id = R.id.iv_title_left)
	private ImageView iv_title_left;

	@Luo(id = R.id.et_account)
	private EditText et_account;
	@Luo(id = R.id.iv_clear)
	private ImageView iv_clear;

	@Luo(id = R.id.btn_get_code)
	private TextView btn_get_code;

	@Luo(id = R.id.et_password)
	private EditText et_password;

	@Luo(id = R.id.iv_passwrod_style)
	private ImageView iv_passwrod_style;
	@Luo(id = R.id.rl_padding)
	private RelativeLayout rl_padding;

	@Luo(id = R.id.btn_login)
	private TextView btn_login;
	@Luo(id = R.id.tv_info)
	private TextView tv_info;

	@Luo(id = R.id.et_code)
	private EditText et_code;

	/**
	 * Toggled by taps on rl_padding; false means the password is masked.
	 */
	boolean isShowPassword;
	/**
	 * Blocks a second code request while one is running or counting down; set in onClick before
	 * httpCode and cleared only by resetCode.
	 */
	boolean isSendCodeing;

	String codePhone = null;// 验证码对应的手机号码
	boolean isSending = false;// 是否正在发送验证码

	/**
	 * Countdown length in seconds. With the 1000 ms period in httpCode, the button shows 60s down
	 * to 1s, and the tick after that, about 60 seconds in, finds 0 and calls resetCode.
	 */
	static final int TIME_OUT = 60;
	int currentTimeout = TIME_OUT;
	/**
	 * A new Timer is created for each code request; resetCode and onDestroy cancel it.
	 */
	Timer timer = null;
	private TimerTask codeTimeOutChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Runs after setContentView and before any of the @Luo fields is used below.
		FindViewById.init(this);
		initTitle();
		isShowPassword = false;
		isSendCodeing = false;
		et_account.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The get-code colour follows the account field only while no code is being sent,
				// so typing during the countdown leaves the button grey.
				if (!s.toString().equals("")) {
					iv_clear.setVisibility(View.VISIBLE);
					if (!isSending) {
						btn_get_code.setBackgroundColor(Color.parseColor("#47caa9"));
					}
				} else {
					iv_clear.setVisibility(View.INVISIBLE);
					if (!isSending) {
						btn_get_code.setBackgroundColor(Color.parseColor("#aaaaaa"));

					}
				}
				// The confirm button looks active only when all three fields are non-empty; each
				// of the three watchers repeats this check, reading its own field from s.
				if (!s.toString().equals("") && !et_password.getText().toString().equals("") && !et_code.getText().toString().equals("")) {
					btn_login.setBackgroundColor(Color.parseColor("#47caa9"));
				} else {
					btn_login.setBackgroundColor(Color.parseColor("#aaaaaa"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (!s.toString().equals("") && !et_account.getText().toString().equals("") && !et_code.getText().toString().equals("")) {
					btn_login.setBackgroundColor(Color.parseColor("#47caa9"));
				} else {
					btn_login.setBackgroundColor(Color.parseColor("#aaaaaa"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (!s.toString().equals("") && !et_account.getText().toString().equals("") && !et_password.getText().toString().equals("")) {
					btn_login.setBackgroundColor(Color.parseColor("#47caa9"));
				} else {
					btn_login.setBackgroundColor(Color.parseColor("#aaaaaa"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		setPasswordStyle();
		iv_clear.setOnClickListener(this);
		rl_padding.setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		// isSending is false on creation, so the get-code button starts grey until the account
		// field gets text.
		if (!isSending)
			btn_get_code.setBackgroundColor(Color.parseColor("#aaaaaa"));
	}

	/**
	 * Keeps the eye icon and the password masking in step with isShowPassword;
	 * HideReturnsTransformationMethod shows the text in clear.
	 */
	void setPasswordStyle() {
		if (isShowPassword) {
			iv_passwrod_style.setBackgroundResource(R.drawable.login_eye_open_icon);
			et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			iv_passwrod_style.setBackgroundResource(R.drawable.login_eye_close_icon);
			et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	private void initTitle() {
		tv_title_center.setText("快速注册");
		iv_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear:
			et_account.setText("");
			break;
		case R.id.btn_get_code:
			// An empty account does nothing, a number that fails isMobile only shows a toast, and
			// a code request starts only when none is already running.
			if (!"".equals(et_account.getText().toString())) {
				if (!ValueCheckTool.isMobile(et_account.getText().toString())) {
					ToastTool.show("请输入正确的手机号码哦！");
				} else {
					if (!isSendCodeing) {
						isSendCodeing = true;
						httpCode();// http发送验证码
					}
				}
			}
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
			if (!"".equals(et_account.getText().toString()) && !"".equals(et_password.getText().toString()) && !"".equals(et_code.getText().toString())) {
				if (et_code.getText().toString().equals("")) {
					ToastTool.show("请输入验证码");
				} else if (et_password.getText().toString().equals("")) {
					ToastTool.show("密码长度或格式不对哦!");
				} else if (et_password.length() < 6 || et_password.length() > 15) {
					ToastTool.show("密码长度或格式不对哦!");
				} else {
					// Sends the number captured in httpCode, not the current account text, so
					// editing the field after requesting a code does not change the number that is
					// registered.
					register(codePhone);
				}
			}
			break;
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/***
	 * 注册
	 * 
	 * @param codePhone
	 */
	private void register(String codePhone) {
		// A reply with no model, or a network failure, restores the label and resets the code
		// button.
		btn_login.setText("正在注册...");

		Map<String, String> map = new HashMap<String, String>();
		map.put("number", codePhone);
		map.put("checkCode", et_code.getText().toString());
		map.put("pwd", et_password.getText().toString());
		map.put("imei", Config.getImei());
		map.put("longitude", UserCash.getCash().getLocation().getLongitude());
		map.put("latitude", UserCash.getCash().getLocation().getLatitude());
		map.put("channel", Config.channel);

		// URLManager turns the field map into the parameters sent with the request to the root
		// URL.
		Map<String, String> parmas = URLManager.getInstance().getRegister(map);
		Request request = new Request.Builder(URLManager.getInstance().getURL_ROOT()).setMap(parmas).setListener(new HttpResponseListener() {

			@Override
			public <T> void onSuccess(Response<T> response) {

				// A null model means no Register was produced; the label and the code button are
				// restored so the user can retry.
				if (response.getMode() == null) {
					btn_login.setText("确认");
					resetCode();
				} else {
					Register register = (Register) response.getMode();
					// The new User combines the server's Register data with the password typed
					// here, before UserCash takes over.
					User user_ = new User();
					user_.copyRegister(register);
					user_.setPassword(et_password.getText().toString());
					UserCash.getCash().doLoginOrRegister(user_);
				}
			}

			@Override
			public <T> T onJson(String data) {
				GenericModel g = JsonClient.client().parseOuterJson(data);
				if (g != null) {
					// codeFlag 0 counts as a rejected registration; any other flag has its data
					// parsed as a Register.
					if (g.getCodeFlag() == 0) {
						return null;
					}
					Register register = JsonClient.client().parseRegister(g.getData());
					return (T) register;
				}
				return null;
			}

			@Override
			public void onFailure(int code, String msg, Throwable e) {
				ToastTool.show("哎呀，你的网络不给力哦！");
				btn_login.setText("确认");
				resetCode();
			}
		}).build();
		request.http();
	}

	/**
	 * Returns the code button to its ready state by stopping the countdown, clearing both sending
	 * flags and showing the retry label. Called on timeout, when a code request fails or returns a
	 * flag other than 1, and when registration fails or yields no model.
	 */
	void resetCode() {
		isSending = false;
		if (timer != null)
			timer.cancel();
		isSendCodeing = false;
		btn_get_code.setBackgroundColor(Color.parseColor("#47caa9"));
		btn_get_code.setText("重新获取");
	}

	/***
	 * 获取验证码
	 */
	private void httpCode() {
		// isSending is set first so the account watcher stops recolouring the button; the number
		// saved here is the one register later sends.
		isSending = true;
		codePhone = et_account.getText().toString();
		currentTimeout = TIME_OUT;
		btn_get_code.setBackgroundColor(Color.parseColor("#aaaaaa"));
		// 每秒刷新一次倒计时
		timer = new Timer();
		// Timer ticks run off the UI thread, so each tick posts its button update and its
		// currentTimeout change to the UI thread.
		codeTimeOutChecker = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (currentTimeout == 0) {// 超时取消发送验证码进度
							resetCode();
						} else {
							btn_get_code.setText("重新获取(" + currentTimeout + "s)");
							currentTimeout--;
						}
					}
				});
			}
		};
		// The first tick runs at once, and the rest follow every 1000 ms.
		timer.schedule(codeTimeOutChecker, 0, 1000);
		Map<String, String> map = new HashMap<String, String>();
		// tv_info stays hidden until the server answers with codeFlag 1.
		tv_info.setVisibility(View.INVISIBLE);
		map.put("number", et_account.getText().toString());
		map.put("checkFlag", "1");
		String getParms = URLManager.getInstance().getMessageCode(map);

		Request r = new Request.Builder(getParms).setListener(new HttpResponseListener() {

			@Override
			public <T> void onSuccess(Response<T> response) {
			}

			@Override
			public <T> T onJson(String data) {
				GenericModel g = JsonClient.client().parseOuterJson(data);
				if (g != null) {
					// codeFlag 1 shows tv_info and leaves the countdown running, while any other
					// flag ends it through resetCode. A reply that fails to parse changes nothing,
					// so the countdown runs out on its own.
					if (g.getCodeFlag() == 1) {
						tv_info.setVisibility(View.VISIBLE);
					} else {
						resetCode();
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
		r.http();
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen, so it no longer holds it or updates its views.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
