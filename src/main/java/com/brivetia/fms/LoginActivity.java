/*
 * Signs a user in either with phone number and password or through a WeChat, QQ or Sina Weibo
 * authorization run by UMShareAPI. Password login checks the fields locally, then posts them with
 * location, channel and IMEI through URLManager and hands the parsed Register to UserCash. Social
 * login chains three asynchronous steps: OAuth verify, platform profile fetch, then a server
 * request keyed by the unionid. If that request yields no account, the user is sent to
 * InputPhoneActivity. The platform field is shared by these nested callbacks, and onActivityResult
 * must forward results so the social SDK can finish its flow.
 */
package com.brivetia.fms;

import android.content.Intent;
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
import com.brivetia.fm.manager.SharedPreManager;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.model.Register;
import com.brivetia.fm.model.User;
import com.brivetia.fm.tools.RedirectTool;
import com.brivetia.fm.tools.ToastTool;
import com.brivetia.fm.tools.ValueCheckTool;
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
 * 登录Activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	//标题栏
	@Luo(id=R.id.iv_title_left)
	private ImageView iv_title_left;
	@Luo(id=R.id.tv_title_center)
	private TextView tv_title_center;
	@Luo(id=R.id.tv_title_right)
	private TextView tv_title_right;
	
	//内容
	@Luo(id=R.id.et_account)
	private EditText et_account;
	@Luo(id=R.id.iv_clear)
	private ImageView iv_clear;//清空文本内容
	@Luo(id=R.id.et_password)
	private EditText et_password;
	@Luo(id=R.id.iv_passwrod_style)
	private ImageView iv_passwrod_style;//是否显示密码恩
	@Luo(id=R.id.btn_login)
	private Button btn_login;
	@Luo(id=R.id.tv_forget_pwd)
	private TextView tv_forget_pwd;
	@Luo(id=R.id.iv_weixin_login)
	private ImageView iv_weixin_login;
	@Luo(id=R.id.iv_qq_login)
	private ImageView iv_qq_login;
	@Luo(id=R.id.iv_sina_login)
	private ImageView iv_sina_login;
	@Luo(id=R.id.rl_padding)
	private RelativeLayout rl_padding;
	
	//变量
	boolean isShowPassword;
	//友盟
    UMShareAPI mShareAPI;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
        // The SDK handle is created before any click can reach the social login cases, and
        // onActivityResult relies on it as well.
        mShareAPI = UMShareAPI.get( this );
		// The annotated view fields are used only after this call, which itself must follow
		// setContentView so the views exist in the layout.
		FindViewById.init(this);
		initTitle();
		isShowPassword=false;
		et_account.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().equals("")){
					iv_clear.setVisibility(View.INVISIBLE);
				}else{
					iv_clear.setVisibility(View.VISIBLE);
				}
				// The button colour depends on both fields, so each watcher reads the other
				// field's current text; e.g. a typed account with an empty password keeps the
				// first colour.
				if (s.toString().equals("") ||et_password.getText().toString().equals("") ) {
					btn_login.setBackgroundColor(Color.parseColor("#aaaaaa"));
				} else {
					btn_login.setBackgroundColor(Color.parseColor("#47caa9"));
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
				if (s.toString().equals("") ||et_account.getText().toString().equals("") ) {
					btn_login.setBackgroundColor(Color.parseColor("#aaaaaa"));
				} else {
					btn_login.setBackgroundColor(Color.parseColor("#47caa9"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Applies the initial hidden-password state, since isShowPassword was just set to false.
		setPasswordStyle();
		rl_padding.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		iv_sina_login.setOnClickListener(this);
		iv_qq_login.setOnClickListener(this);
		iv_weixin_login.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		// Runs after the watchers are registered, so a saved account name also updates the clear
		// icon and the button colour straight away.
		et_account.setText(SharedPreManager.getInstance().getString("user", ""));
	}
	
	/**
	 * Keeps the eye icon and the password masking in step: HideReturnsTransformationMethod shows
	 * the text plainly, and PasswordTransformationMethod masks it.
	 */
	void setPasswordStyle(){
		if(isShowPassword){
			iv_passwrod_style.setBackgroundResource(R.drawable.login_eye_open_icon);
			et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			iv_passwrod_style.setBackgroundResource(R.drawable.login_eye_close_icon);
			et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
	
	private void initTitle() {
		tv_title_center.setText("登 录");
		iv_title_left.setOnClickListener(this);
		tv_title_right.setText("快速注册");
		tv_title_right.setTextColor(Color.parseColor("#47caa9"));
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear://清除文本框内容
			et_account.setText("");
			break;
		// The tappable area around the eye icon flips the flag, then setPasswordStyle redraws both
		// the icon and the masking.
		case R.id.rl_padding://是否显示密码
			if(isShowPassword){
				isShowPassword=false;
			}else{
				isShowPassword=true;
			}
			setPasswordStyle();
			break;
		case R.id.btn_login://登录
			// With either field empty the click does nothing; only the button colour signals that
			// input is missing.
			if("".equals(et_account.getText().toString())||"".equals(et_password.getText().toString())){
			}else{
				if(!ValueCheckTool.isMobile(et_account.getText().toString())){
					ToastTool.show("请输入正确的手机号码哦！");
				}else{
					if("".equals(et_password.getText().toString())){
						ToastTool.show("密码不能为空");
					} else{
						// Accepted lengths are 6 to 15 inclusive; e.g. 5 or 16 characters show the
						// toast and send nothing.
						if(et_password.length()<6||et_password.length()>15){
							ToastTool.show("密码长度或格式不对哦!");
						} else{
							httplogin();
						}
					}
				}
			}
			break;
		case R.id.tv_forget_pwd://忘记密码
			RedirectTool.forward(ForgetPwdActivity.class);
			break;
		case R.id.iv_weixin_login://微信登录
			// The integer passed here is mapped to the platform code in onComplete: 2 becomes 1, 1
			// becomes 2 and 0 becomes 3.
			mShareAPI.doOauthVerify(this,SHARE_MEDIA.WEIXIN,new UMLoginCallback(2));
			break;
		case R.id.iv_qq_login://QQ登录
			mShareAPI.doOauthVerify(this,SHARE_MEDIA.QQ,new UMLoginCallback(1));
			break;
		case R.id.iv_sina_login://新浪微博登录
			mShareAPI.doOauthVerify(this,SHARE_MEDIA.SINA,new UMLoginCallback(0));
			break;
		case R.id.iv_title_left://返回
			finish();
			break;
		case R.id.tv_title_right://快速注册
			RedirectTool.forward(RegisterActivity.class);
			break;

		default:
			break;
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Forwards the result of the external authorization screen to the SDK; the auth listeners
        // depend on this to be called back.
        mShareAPI.onActivityResult(requestCode,resultCode,data);
    }

	/**
	 * Written by UMLoginCallback.onComplete and read later by the nested profile and HTTP
	 * callbacks, so it holds the platform of the most recent completed authorization.
	 */
	int platform=0;
    private class UMLoginCallback implements UMAuthListener {
    	private int type;
    	public UMLoginCallback(int type) {
    		this.type = type;
		}
        @Override
        public void onError(SHARE_MEDIA share_media,int action,Throwable throwable){
            ToastTool.show(throwable.getMessage());
        }
        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> maps) {
    		// Any type other than 0 or 1 ends up as platform 1.
    		if (type==0) {
    			platform=3;
			} else if (type==1) {
				platform=2;
			} else {
				platform=1;
			}
        	// A second SDK call fetches the profile; the server request is built only inside its
        	// callback, after unionid, avatar and nickname are known.
        	mShareAPI.getPlatformInfo(LoginActivity.this, share_media, new UMAuthListener() {
				
				@Override
				public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
					ToastTool.show(arg2.getMessage());
				}
				
				@Override
				public void onComplete(SHARE_MEDIA arg0, int arg1, Map<String, String> arg2) {
					final String unionid = arg2.get("unionid");
					final String icon = arg2.get("headimgurl");
					final String nickname = arg2.get("nickname");
					Map<String, String> map = new HashMap<String, String>();
					map.put("numberPlatform", unionid);
					map.put("thirdNickName", nickname);
					map.put("imei",  Config.getImei());
					map.put("platform",  platform+"");
					map.put("thirdAccount",  unionid);
					// The map returned by getLogonThird replaces the local one and is what is
					// posted to the root URL.
					map=URLManager.getInstance().getLogonThird(map);
					ToastTool.test("第三方登录发送 昵称: "+nickname+"  平台:"+platform);
					new Request.Builder(URLManager.getInstance().getURL_ROOT())
					.setMap(map)
					.setListener(new HttpResponseListener() {
						@Override
						public <T> void onSuccess(Response<T> response) {
							// A null mode means onJson returned nothing, because parsing failed or
							// codeFlag was not 1; that case is treated as an unbound account and
							// opens InputPhoneActivity with the profile data.
							if (response.getMode()!=null) {
								Register register=(Register) response.getMode();
								User user=new User();
								user.copyRegister(register);
								user.setPlatform(platform);
								user.setNumberPlatform(unionid);
								user.setThirdNickName(platform, nickname);
								UserCash.getCash().doLoginOrRegister(user);
							} else {
								Intent intent=new Intent(LoginActivity.this,InputPhoneActivity.class);
								intent.putExtra("platform", platform);
								intent.putExtra("unionid", unionid);
								intent.putExtra("headimgurl", icon);
								intent.putExtra("nickname", nickname);
								startActivity(intent);
							}
						}
						
						@Override
						public void onFailure(int arg0, String arg1, Throwable arg2) {
							ToastTool.show("哎呀，你的网络不给力哦！");
							// Resets the caption even though social login never changed it,
							// leaving the button in its idle text.
							btn_login.setText("登 录");
						}
						
						@Override
						public <T> T onJson(String data) {
							GenericModel genericModel=JsonClient.client().parseOuterJson(data);
							// Only codeFlag 1 yields a Register here; any other flag returns null
							// and so leads to the phone-binding screen in onSuccess.
							if (genericModel!=null&&genericModel.getCodeFlag()==1) {
								Register register=JsonClient.client().parseRegister(genericModel.getData());
								return (T) register;
							}
							return null;
						}
					}).build().http();
				}
				
				@Override
				public void onCancel(SHARE_MEDIA arg0, int arg1) {
				}
			});
        }
        @Override
        public void onCancel(SHARE_MEDIA share_media,int i){
        	
        }
    }
    
	/***********************登录**********************/
	private void httplogin(){
		// The caption shows progress until onSuccess without a Register or onFailure resets it.
		btn_login.setText("登录中...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", et_account.getText().toString());
		map.put("pwd", et_password.getText().toString());
		map.put("longitude", UserCash.getCash().getLocation().getLongitude());
		map.put("latitude", UserCash.getCash().getLocation().getLatitude());
		map.put("channel", Config.channel);
		map.put("imei",  Config.getImei());
		// As with third-party login, the map returned by URLManager is the one actually sent.
		map=URLManager.getInstance().getLogin(map);
		new Request.Builder(URLManager.getInstance().getURL_ROOT())
		.setMap(map)
		.setListener(new HttpResponseListener() {
			@Override
			public <T> void onSuccess(Response<T> response) {
				// The instanceof check also covers parseRegister returning null, in which case
				// only the button caption is restored.
				if (response.getMode()!=null&&response.getMode() instanceof Register) {
					Register register=(Register) response.getMode();
					User user=new User();
					user.copyRegister(register);
					user.setPlatform(0);
					// The password is read from the field again when the response arrives and kept
					// on the User, with platform 0 marking phone login.
					user.setPassword(et_password.getText().toString());
					UserCash.getCash().doLoginOrRegister(user);
				} else {
					btn_login.setText("登 录");
				}
			}
			
			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {
				ToastTool.show("哎呀，你的网络不给力哦！");
				btn_login.setText("登 录");
			}
			
			@Override
			public <T> T onJson(String data) {
				GenericModel genericModel=JsonClient.client().parseOuterJson(data);
				// Unlike the third-party branch, no codeFlag check is made here; whatever
				// parseRegister returns is passed on to onSuccess.
				if (genericModel!=null) {
					Register register=JsonClient.client().parseRegister(genericModel.getData());
					return (T) register;
				}
				return null;
			}
		}).build().http();
	}
	
}
