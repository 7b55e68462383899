/*
 * Drives a user panel: it wires the settings, download, user info and avatar views to one click
 * handler, and notifyUI shows either the login prompt or the cached user's nickname and avatar.
 * Each click checks App.get().isLogin() again and sends a logged-out user to login where an
 * account is needed. Tapping the avatar while logged in opens a dialog that starts a camera or
 * gallery activity for a result from the current visible activity.
 */
package com.brivetia.fm.view.helper;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.manager.ActivityManager;
import com.brivetia.fm.niftydialog.Effectstype;
import com.brivetia.fm.niftydialog.NiftyDialogBuilder;
import com.brivetia.fm.tools.RedirectTool;
import com.brivetia.fm.tools.ToastTool;
import com.brivetia.fms.LoginActivity;
import com.brivetia.fms.MyDownloadActivity;
import com.brivetia.fms.OtherSettingActivity;
import com.brivetia.fms.R;
import com.brivetia.fms.SettingUpdateNickNameActivity;
import com.brivetia.fms.UserInfoActivity;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MineFragmentHelper extends  AbHomeFragmentHelper implements View.OnClickListener
{
	@Luo(id=R.id.ll_logined_info)
	LinearLayout ll_logined_info;
	@Luo(id=R.id.tv_name)
	TextView tv_name;
	@Luo(id=R.id.iv_user_icon)
	ImageView iv_user_icon;
	@Luo(id=R.id.rl_userinfo)
	RelativeLayout rl_userinfo;
	@Luo(id=R.id.rl_my_download)
	RelativeLayout rl_my_download;
	@Luo(id=R.id.rl_other_setting)
	RelativeLayout rl_other_setting;
	
	
	public MineFragmentHelper(Fragment fragment, View fragmentView)
	{
		super(fragment, fragmentView, null);
		// Every @Luo field is set only by this init, so helper() and notifyUI() depend on it
		// having run.
		FindViewById.init(this, fragmentView);
	}
	@Override
	public void helper() 
	{
		//初始化
		rl_other_setting.setOnClickListener(this);
		
		// tv_name is left out here because setNickName gives it a listener, and only when the
		// nickname is empty.
		iv_user_icon.setOnClickListener(this);
		rl_userinfo.setOnClickListener(this);
		rl_my_download.setOnClickListener(this);
	}

	@Override
	public void notifyUI()
	{
		if(!App.get().isLogin())
		{
			tv_name.setText("立即登录");
			iv_user_icon.setImageResource(R.drawable.wode_login_pic_);
		}
		else
		{
			setNickName();
			String url = UserCash.getCash().queryCash().getUsrIconUrl();
			// Only a non-empty URL is loaded through ImageLoader; a null or empty URL falls back
			// to the default picture.
			if(url!=null  && !"".equals(url))
			{
				ImageLoader.getInstance().displayImage(url, iv_user_icon);
			}
			else
			{
				iv_user_icon.setImageResource(R.drawable.wode_login_pic_);
			}
		}
	}
	private void setNickName()
	{
		String nickName = UserCash.getCash().queryCash().getNickName();
		// A null or empty nickname shows a prompt and makes the name open the nickname editor;
		// once a nickname is set, the listener is not removed.
		if(nickName == null || "".equals(nickName))
		{
			tv_name.setText("设置你的昵称");
			//点击跳转修改昵称Activity
			tv_name.setOnClickListener(this);
		}
		else
		{
			tv_name.setText(nickName);
		}
		
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The name keeps its listener after a log out, so logged out it goes to login.
		case R.id.tv_name:
			if(!App.get().isLogin())
			{
				RedirectTool.forward(LoginActivity.class);
			}
			else
			{
				RedirectTool.forward(SettingUpdateNickNameActivity.class);
			}
			break;
		// When logged out, the avatar leads to login; when logged in, it opens the dialog for
		// choosing a picture source.
		case R.id.iv_user_icon:
			if(!App.get().isLogin())
			{
				RedirectTool.forward(LoginActivity.class);
			}
			else
			{
				alertSelectUserIcon();
			}
			break;
		case R.id.rl_my_download:
			//下载列表
			RedirectTool.forward(MyDownloadActivity.class);
			break;
		// User info needs a login; without one, only a toast is shown and nothing opens.
		case R.id.rl_userinfo:
			if(App.get().isLogin())
			{
				RedirectTool.forward(UserInfoActivity.class);
			}
			else
			{
				ToastTool.show("请先登录哦！");
			}
			break;
		case R.id.rl_other_setting:
			RedirectTool.forward(OtherSettingActivity.class);
			break;

		default:
			break;
		}
	}
	
	//选择图像
	public static final int GET_IMAGE_CAMERA = 0;
	/**
	 * Request codes for the two pickers; the result goes to onActivityResult of the activity that
	 * started the picker.
	 */
	public static final int GET_IMAGE_GRAY = 1;
	private void alertSelectUserIcon()
	{
		// The dialog is built on whichever activity ActivityManager reports as visible, and each
		// button dismisses it after starting its picker.
		final NiftyDialogBuilder dialogBuilder =NiftyDialogBuilder.getInstance(ActivityManager.getInstance().getCurrentVisibleActivity());
		dialogBuilder.withTitle("提示")
		.isCancelableOnTouchOutside(true)
		.withDuration(500)
		.withEffect(Effectstype.RotateBottom)
		.withButton1Text("从照相机选取")
		.withButton2Text("从相册中选取")
		.setButton1Click(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
			   // 从相机获取
				loadImageFromCamera();
				dialogBuilder.dismiss();
			}
		})
		.setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// 从相册中获取
				loadImageFromGallery();
				dialogBuilder.dismiss();
			}
		})
		.show();
		// The message view is hidden after show(), so the dialog shows no message body.
		dialogBuilder.findViewById(R.id.message).setVisibility(View.GONE);
	}
	
	private void loadImageFromGallery()
	{
		Intent intent = new Intent();
		// 开启Pictures画面Type设定为image
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		// 利用startActivityForResult方法启动图库
		ActivityManager.getInstance().getCurrentVisibleActivity().startActivityForResult(intent, GET_IMAGE_GRAY);
	}
	private void loadImageFromCamera()
	{
		Intent intent = new Intent();
		// With no EXTRA_OUTPUT given, the camera app returns a small bitmap in the result's data
		// extra rather than writing a file.
		intent.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		ActivityManager.getInstance().getCurrentVisibleActivity().startActivityForResult(intent, GET_IMAGE_CAMERA);
	}
}
