/*
 * Binds a phone number to a third-party account. The platform, unionid and nickname come from the
 * launching Intent. The screen asks the server for an SMS code, then sends a login-or-register
 * request with the code and, when needed, a password. Text watchers turn the buttons green or grey
 * to show whether the input is complete. Asking for a code starts a one-second Timer countdown
 * that resetCode ends. A successful reply is turned into a User and handed to UserCash.
 */
package com.brivetia.fms;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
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
import com.selvobex.net.lib.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class InputPhoneActivity extends BaseActivity {

	@Luo(id = R.id.et_account)
	EditText et_account;
	@Luo(id = R.id.et_code)
	EditText et_code;
	@Luo(id = R.id.btn_login)
	Button btn_login;
	@Luo(id = R.id.et_password)
	EditText et_password;// 密码
	/**
	 * Set when a code request starts and cleared by resetCode; while set, further code clicks are
	 * ignored and the number watcher leaves the code button's colour alone.
	 */
	boolean isSendCodeing = false;// 是否正在发送验证码

	@Luo(id = R.id.iv_title_left)
	ImageView iv_title_left;
	@Luo(id = R.id.tv_title_center)
	TextView tv_title_center;
	@Luo(id = R.id.iv_clear)
	ImageView iv_clear;

	@Luo(id = R.id.iv_passwrod_style)
	private ImageView iv_passwrod_style;// 密码状态切换
	boolean isShowPassword = false;// 是否显示密码
	@Luo(id = R.id.rl_password)
	private RelativeLayout rl_password;
	/**
	 * Becomes true when the code reply carries codeFlag 1 and false after logins() gets a reply;
	 * it adds the password to the checks in the code watcher and the login click.
	 */
	private boolean isNeedPsd = false;

	@Luo(id = R.id.tv_info)
	private TextView tv_info;
	@Luo(id = R.id.btn_get_code)
	private TextView btn_get_code;

	/**
	 * Filled from Intent extras in onCreate; platform is 0 when the extra is absent, and the
	 * strings may be null.
	 */
	int platform;
	String unionid;
	String icon;
	String nickname;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_input_phone);
		FindViewById.init(this);
		initTitle();
		platform = getIntent().getIntExtra("platform", 0);
		unionid = getIntent().getStringExtra("unionid");
		icon = getIntent().getStringExtra("headimgurl");
		nickname = getIntent().getStringExtra("nickname");
		et_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Any text shows the clear icon and, unless a countdown is running, turns the code
				// button green; empty text reverses both.
				if (!arg0.toString().equals("")) {
					iv_clear.setVisibility(View.VISIBLE);
					if (!isSendCodeing)
						btn_get_code.setBackgroundColor(Color.parseColor("#47caa9"));
				} else {
					iv_clear.setVisibility(View.INVISIBLE);
					if (!isSendCodeing)
						btn_get_code.setBackgroundColor(Color.parseColor("#aaaaaa"));
				}

				// The login button turns green here only when both the number and the code are
				// non-empty.
				if (arg0.toString().equals("") || et_code.getText().toString().equals("")) {
					btn_login.setBackgroundColor(Color.parseColor("#aaaaaa"));
				} else {
					btn_login.setBackgroundColor(Color.parseColor("#47caa9"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		et_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// The code watcher also requires a password, but only once isNeedPsd is set.
				if (arg0.toString().equals("") || et_account.getText().toString().equals("") || (isNeedPsd && et_password.getText().toString().equals(""))) {
					btn_login.setBackgroundColor(Color.parseColor("#aaaaaa"));
				} else {
					btn_login.setBackgroundColor(Color.parseColor("#47caa9"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		iv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_account.setText("");
			}
		});

		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// The password watcher requires all three fields whatever isNeedPsd holds.
				if (arg0.toString().equals("") || et_account.getText().toString().equals("") || et_code.getText().toString().equals("")) {
					btn_login.setBackgroundColor(Color.parseColor("#aaaaaa"));
				} else {
					btn_login.setBackgroundColor(Color.parseColor("#47caa9"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = et_account.getText().toString();
				// An empty number is ignored without a toast; the code check happens later in
				// sendLogin.
				if (number.equals(""))
					return;
				if (isNeedPsd && et_password.getText().toString().equals("")) {
					ToastTool.show("请输入密码");
					return;
				}
				if (ValueCheckTool.isMobile(number))
					sendLogin(number);
				else
					ToastTool.show("请输入正确的手机号");
			}
		});

		btn_get_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A badly formed number only shows a toast, and a click during a countdown does
				// nothing, so one request is in flight at a time.
				if (!ValueCheckTool.isMobile(et_account.getText().toString())) {
					ToastTool.show("请输入正确的手机号码");
				} else if (!isSendCodeing) {
					isSendCodeing = true;
					httpCode();
				}
			}
		});
		// isShowPassword starts false, so the password starts masked with the closed-eye icon.
		setPasswordStyle();
	}

	void setPasswordStyle() {
		if (isShowPassword) {
			iv_passwrod_style.setBackgroundResource(R.drawable.login_eye_open_icon);
			et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			iv_passwrod_style.setBackgroundResource(R.drawable.login_eye_close_icon);
			et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	/**
	 * Ends a countdown early or on time: stops the timer, re-enables the code button and shows the
	 * retry label. The tick at zero and both request failure paths call it.
	 */
	void resetCode() {
		if (timer != null)
			timer.cancel();
		isSendCodeing = false;
		btn_get_code.setBackgroundColor(Color.parseColor("#47caa9"));
		btn_get_code.setText("重新获取");
	}

	/**
	 * Countdown length in seconds, one tick per second.
	 */
	static final int TIME_OUT = 60;

	int currentTimeout = TIME_OUT;

	Timer timer = null;
	private TimerTask codeTimeOutChecker;
	/**
	 * The number the last code was requested for, taken before the request is sent.
	 */
	String codePhone = null;

	private void httpCode() {

		codePhone = et_account.getText().toString();
		// Restarting from TIME_OUT lets a repeat request after resetCode count a full minute
		// again.
		currentTimeout = TIME_OUT;
		btn_get_code.setBackgroundColor(Color.parseColor("#aaaaaa"));
		// A fresh Timer is needed each time because a cancelled Timer cannot schedule new tasks.
		timer = new Timer();
		codeTimeOutChecker = new TimerTask() {

			@Override
			public void run() {
				// Timer runs on its own thread, so the view updates are posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// With delay 0 the first tick shows "(60s)", then 59 and so on; the 61st
						// tick, about 60 s later, finds 0 and resets.
						if (currentTimeout == 0) {
							resetCode();
						} else {
							btn_get_code.setText("重新获取" + "(" + currentTimeout + "s)");
							currentTimeout--;
						}
					}
				});
			}
		};
		timer.schedule(codeTimeOutChecker, 0, 1000);
		tv_info.setVisibility(View.INVISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", et_account.getText().toString());
		// The first request carries checkFlag 1; logins() sends the same request without it.
		map.put("checkFlag", "1");
		String getParms = URLManager.getInstance().getMessageCode(map);
		new com.selvobex.net.lib.Request.Builder(getParms).setListener(new HttpResponseListener() {

			@Override
			public <T> void onSuccess(Response<T> response) {
			}

			@Override
			public <T> T onJson(String data) {
				// Parsed with this class's own parser, which still returns a partly filled model
				// when fields are missing.
				GenericModel genericModel = parseOuterJson(data);
				if (genericModel != null) {
					tv_info.setVisibility(View.VISIBLE);
					// This server message means the number is already registered. logins() repeats
					// the request without checkFlag and hides the password row. Otherwise codeFlag
					// 1 asks for a password. A reply with no message is not the registered case.
					if (genericModel.getMessage() != null && genericModel.getMessage().contains("手机号码注册过了")) {
						logins();
					}else if (genericModel.getCodeFlag() == 1) {
						rl_password.setVisibility(View.VISIBLE);
						isNeedPsd = true;
					}
				}
				// Returning null leaves onSuccess nothing to do; all handling happens here.
				return null;
			}

			@Override
			public void onFailure(int code, String msg, Throwable e) {
				ToastTool.show("哎呀，你的网络不给力哦！");
				// The countdown stops at once so the user can retry.
				resetCode();
			}
		}).build().http();
	}

	/**
	 * Repeats the code request without checkFlag for a number the server already knows; any parsed
	 * reply hides the password row and drops the password requirement.
	 */
	private void logins() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", et_account.getText().toString());
		String getParms = URLManager.getInstance().getMessageCode(map);
		new com.selvobex.net.lib.Request.Builder(getParms).setListener(new HttpResponseListener() {

			@Override
			public <T> void onSuccess(Response<T> response) {
			}

			@Override
			public <T> T onJson(String data) {
				GenericModel genericModel = parseOuterJson(data);
				if (genericModel != null) {
					rl_password.setVisibility(View.INVISIBLE);
					isNeedPsd = false;
				}
				return null;
			}

			@Override
			public void onFailure(int code, String msg, Throwable e) {
				ToastTool.show("哎呀，你的网络不给力哦！");
				resetCode();
			}
		}).build().http();
	}

	/**
	 * Returns null only for a null string. Otherwise fields are filled in order until the first
	 * exception: a reply without codeFlag gives an empty model, and one without message keeps
	 * codeFlag and data. A data field that is not an array is read as an object, and null or empty
	 * data is skipped.
	 */
	public GenericModel parseOuterJson(String json) {
		GenericModel tm = null;
		if (null == json)
			return null;
		try {
			tm = new GenericModel();
			JSONObject obj = new JSONObject(json);
			tm.setCodeFlag(obj.getInt("codeFlag"));
			if (obj.isNull("data") == false && obj.get("data").toString().equals("") == false) {
				try {
					tm.setData(obj.getJSONArray("data").toString());
				} catch (Exception e) {
					tm.setData(obj.getJSONObject("data").toString());
				}
			}
			tm.setMessage(obj.getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tm;
	}

	/**
	 * 发送登录
	 * 
	 * @param number
	 *            电话
	 */
	private void sendLogin(String number) {
		// The code is checked here rather than in the click handler, after the number has passed
		// isMobile.
		if (et_code.getText().toString().equals("")) {
			ToastTool.show("请输入验证码");
			return;
		}
		// The label stays "登录中..." after a Register reply; failure and a reply that is not a
		// Register restore "登 录".
		btn_login.setText("登录中...");

		Map<String, String> map = new HashMap<String, String>();
		map.put("number", number);
		// unionid is sent as both numberPlatform and thirdAccount.
		map.put("numberPlatform", unionid);
		map.put("thirdNickName", nickname);
		map.put("imei", Config.getImei());
		map.put("platform", platform + "");
		map.put("thirdAccount", unionid);
		map.put("checkCode", et_code.getText().toString());
		// The password field is sent even when it is empty or hidden.
		map.put("Pwd", et_password.getText().toString());
		// getLogonThird builds the parameter map that is posted to the root URL.
		map = URLManager.getInstance().getLogonThird(map);
		ToastTool.test("第三方登录发送 昵称: " + nickname + "  平台:" + platform);
		new com.selvobex.net.lib.Request.Builder(URLManager.getInstance().getURL_ROOT()).setMap(map).setListener(new HttpResponseListener() {

			@Override
			public <T> void onSuccess(Response<T> t) {
				// getMode holds what onJson returned, so a reply whose data does not parse into a
				// Register falls to the else branch.
				if (t.getMode() != null && t.getMode() instanceof Register) {
					Register r = (Register) t.getMode();
					User user = new User();
					user.copyRegister(r);
					user.setPlatform(platform);
					user.setNumberPlatform(unionid);
					user.setThirdNickName(platform, nickname);
					UserCash.getCash().doLoginOrRegister(user);
				} else {
					btn_login.setText("登 录");
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public <T> T onJson(String data) {
				// The reply is parsed with JsonClient's parser, not this class's parseOuterJson.
				GenericModel genericModel = JsonClient.client().parseOuterJson(data);
				Register ret = null;
				if (genericModel != null) {
					ret = JsonClient.client().parseRegister(genericModel.getData());
				}
				return (T) ret;
			}

			@Override
			public void onFailure(int code, String msg, Throwable e) {
				ToastTool.show("哎呀，你的网络不给力哦！");
				btn_login.setText("登 录");
			}
		}).build().http();
	}

	void initTitle() {
		iv_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The back arrow finishes the screen; the title is fixed.
		tv_title_center.setText("绑定手机");
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen, so it no longer holds it or updates its views.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
