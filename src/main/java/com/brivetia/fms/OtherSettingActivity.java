/*
 * Settings screen that shows the combined size of the download and cache folders, clears both
 * after a confirmation dialog, opens the advance and about screens, logs in or out, and stores
 * three flags from toggles into Config.setting. onCreate binds the views, then initTitle and
 * initView attach the listeners. Each onResume re-attaches the floating bottom player, relabels
 * the login button and pushes the stored flags back into the toggles. The wifi-play toggle drops
 * its first callback. After that, switching it on must be confirmed in a dialog before it is
 * stored.
 */
package com.brivetia.fms;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.CashCash;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.manager.MusicOprationManager;
import com.brivetia.fm.niftydialog.Effectstype;
import com.brivetia.fm.niftydialog.NiftyDialogBuilder;
import com.brivetia.fm.togglebutton.ToggleButton;
import com.brivetia.fm.tools.FileTool;
import com.brivetia.fm.tools.RedirectTool;
import com.brivetia.fm.tools.ToastTool;
import com.brivetia.fm.view.MusicFloatBottom;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;

import java.io.File;

/**
 * 其他设置的Activity
 */
public class OtherSettingActivity extends BaseActivity implements
		View.OnClickListener {

	@Luo(id = R.id.rl_clear_cash)
	RelativeLayout rl_clear_cash;
	@Luo(id = R.id.rl_advance)
	RelativeLayout rl_advance;
	@Luo(id = R.id.rl_about)
	RelativeLayout rl_about;
	@Luo(id = R.id.tv_cash)
	TextView tv_cash;
	@Luo(id = R.id.tb_wifi_auto_play)
	ToggleButton tb_wifi_auto_play;
	@Luo(id = R.id.tb_wifi_auto_cash)
	ToggleButton tb_wifi_auto_cash;
	@Luo(id = R.id.iv_title_left)
	ImageView iv_title_left;
	@Luo(id = R.id.tv_title_center)
	TextView tv_title_center;
	@Luo(id = R.id.tv_login)
	TextView tv_login;
	@Luo(id = R.id.tb_auto_play)
	ToggleButton tb_auto_play;
	@Luo(id = R.id.ll_bottom_layout)
	LinearLayout ll_bottom_layout;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_setting);
		// Must come after setContentView and before initTitle and initView, because both of those
		// dereference the @Luo fields.
		FindViewById.init(this);
		initTitle();
		initView();
	}

	private void initView() {
		rl_clear_cash.setOnClickListener(this);
		rl_advance.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		// The two folder sizes are summed and shown with two decimals and an MB suffix; for
		// example, a sum of 4.656 is displayed as "4.66MB".
		double size = FileTool.getDirSize(new File(Config.MP3_SAVE_PATH))
				+ FileTool.getDirSize(new File(Config.MP3_CASH));
		tv_cash.setText(String.format("%.2f", size) + "MB");
		tb_wifi_auto_play.setOnToggleChanged(new ToggleButton.OnToggleChanged(){
			@Override
			public void onToggle(boolean on) {
				// The first onToggle call on this toggle is ignored, whatever its value;
				// firstComeIn starts true and is only cleared here.
				if(firstComeIn){
					firstComeIn = false;
				}else{
					// Turning on is stored only after the dialog's "开启" button is pressed, while
					// turning off is stored at once.
					if(on){
						showInputStreamPlayDialog(tb_wifi_auto_play);
					}else{
						Config.setting.change_wifi_play(on);
					}
				}
				
			}
			
		});
		tb_wifi_auto_cash.setOnToggleChanged(new ToggleButton.OnToggleChanged(){
			@Override
			public void onToggle(boolean on) {
				// The other two toggles store every change directly, with no confirmation.
				Config.setting.change_wifi_auto_cash(on);
			}
		});
		tb_auto_play.setOnToggleChanged(new ToggleButton.OnToggleChanged(){
			@Override
			public void onToggle(boolean on) {
				Config.setting.change_auto_play(on);
			}
		});
	}

	private void initTitle() {
		iv_title_left.setOnClickListener(this);
		tv_title_center.setText("其他设置");
	}

	/**
	 * Set to true when the activity is constructed and cleared by the wifi-play listener on its
	 * first callback; nothing sets it back to true.
	 */
	boolean firstComeIn = true;
	
	@Override
	protected void onResume() {
		// The container is emptied first, so repeated resumes do not leave earlier children in it.
		ll_bottom_layout.removeAllViews();
		MusicFloatBottom.getInstance().add(ll_bottom_layout);
		super.onResume();
		// The login label and the toggles are re-read on each resume, so they match the login
		// state and the stored values.
		if (App.get().isLogin()) {
			tv_login.setText("退出登录");
		} else {
			tv_login.setText("立即登录");
		}
		// Each toggle is set from its stored value, so the screen reflects Config.setting even if
		// it changed while this screen was away.
		initToggleButton(Config.setting.wifi_play, tb_wifi_auto_play);
		initToggleButton(Config.setting.wifi_auto_cash, tb_wifi_auto_cash);
		initToggleButton(Config.setting.auto_play, tb_auto_play);
	}

	/**
	 * Maps true to toggleOn and false to toggleOff.
	 */
	void initToggleButton(boolean val, ToggleButton btn) {
		if (val) {
			btn.toggleOn();
		} else {
			btn.toggleOff();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_advance:
			RedirectTool.forward(AdvanceActivity.class);
			break;
		case R.id.rl_clear_cash:
			showClearCashDialog();
			break;
		case R.id.rl_about:
			RedirectTool.forward(AboutActivity.class);
			break;
		case R.id.tv_login:
			// Branches on the login state at click time, not on the label text, which only changes
			// in onResume.
			if (App.get().isLogin()) {
				exitLogin();
			} else {
				login();
			}
			break;
		case R.id.iv_title_left:
			finish();
			break;
		}
	}
	
	/**
	 * The parameter shadows the field of the same name, and the only caller passes that field.
	 * "开启" switches the toggle on and stores true; "取消" switches it back off and stores false, so
	 * declining undoes the switch. Touching outside does not close the dialog.
	 */
	private void showInputStreamPlayDialog(final ToggleButton tb_wifi_auto_play){
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder.withTitle("提示")
				.isCancelableOnTouchOutside(false)
				.withMessage("使用运营商网络播放会消耗流量，从而产生相应费用，确定开启吗?")
				.withDuration(500).withEffect(Effectstype.RotateBottom)
				.withButton1Text("开启").withButton2Text("取消")
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tb_wifi_auto_play.toggleOn();
						Config.setting.change_wifi_play(true);
						dialogBuilder.dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tb_wifi_auto_play.toggleOff();
						Config.setting.change_wifi_play(false);
						dialogBuilder.dismiss();
					}
				}).show();
	}
	
	private void showClearCashDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder.withTitle("提示")
				.isCancelableOnTouchOutside(false)
				.withMessage("确定清除所有下载的歌曲和缓存?")
				.withDuration(500).withEffect(Effectstype.RotateBottom)
				.withButton1Text("清除").withButton2Text("取消")
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Downloads and cache are deleted, then the label is set to "0MB" directly
						// rather than re-measuring the folders.
						MusicOprationManager.deleteAllDownload();
						CashCash.getCash().deleteAll();
						tv_cash.setText("0MB");
						ToastTool.show("清除成功！");
						dialogBuilder.dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
	}

	private void login() {
		RedirectTool.forward(LoginActivity.class);
	}

	private void exitLogin() {
		// This class updates tv_login only in onResume, so the label keeps its old text until the
		// next resume.
		UserCash.getCash().exitLogin();
	}
}
