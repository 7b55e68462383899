/*
 * Nickname editing screen, prefilled from the cached User when one exists. The title's right
 * button rejects a blank or whitespace-only name with a toast; otherwise it sends the change with
 * the session id, account and IMEI, and the screen closes whatever the outcome. onResume attaches
 * the MusicFloatBottom instance to the bottom layout.
 */
package com.brivetia.fms;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivetia.fm.app.Config;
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
 * 修改昵称
 * 
 */
public class SettingUpdateNickNameActivity extends BaseActivity {

	@Luo(id = R.id.iv_title_left)
	ImageView iv_title_left;
	@Luo(id = R.id.tv_title_center)
	TextView tv_title_center;
	@Luo(id = R.id.tv_title_right)
	TextView tv_title_right;

	@Luo(id = R.id.et_nick)
	EditText et_nick;
	@Luo(id = R.id.ll_bottom_layout)
	LinearLayout ll_bottom_layout;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nickname);
		FindViewById.init(this);
		if (UserCash.getCash().queryCash() != null) {
			// A null nickname shows as an empty field.
			et_nick.setText(UserCash.getCash().queryCash().getNickName() == null ? "" : UserCash.getCash().queryCash().getNickName());
		}
		initTitle();
	}

	private void initTitle() {
		iv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_center.setText("修改昵称");
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText("确定");
		tv_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = et_nick.getText().toString();
				// trim is used only for this check, and the untrimmed text is sent, so "  ab "
				// goes out with its spaces.
				if (name.trim().equals("")) {
					ToastTool.show("昵称不能为空~");
				} else {
					sureUpdate(name);
				}
			}
		});
	}

	/***
	 * 确定修改，更改后台信息
	 * 
	 * @param name
	 */
	private void sureUpdate(String name) {
		// With no cached user there is nothing to update, and the screen closes. The nickname is
		// set on u before the request, and updateCash(u) is only called when the server returns
		// codeFlag 1.
		final User u = UserCash.getCash().queryCash();
		if (u == null) {
			finish();
			return;
		}
		u.setNickName(name);

		Map<String, String> map = new HashMap<String, String>();
		map.put("sessionId", u.getSid());
		map.put("number", u.getAccount());
		map.put("imei", Config.getImei());
		map.put("userKey", "nickname");
		map.put("userValue", name);
		// The map is replaced by the parameter map URLManager builds for the update call.
		map = URLManager.getInstance().updateUserInfo(map);

		com.selvobex.net.lib.Request r = new Request.Builder(URLManager.getInstance().getURL_ROOT()).setMap(map).setListener(new HttpResponseListener() {
			@Override
			public <T> void onSuccess(Response<T> response) {
			}

			@Override
			public <T> T onJson(String data) {
				GenericModel g = JsonClient.client().parseOuterJson(data);
				if (g != null) {
					if (g.getCodeFlag() == 1) {
						UserCash.getCash().updateCash(u);
					}
				}
				// The screen closes for every reply, whether or not it parsed or succeeded.
				finish();
				return null;
			}

			@Override
			public void onFailure(int code, String msg, Throwable e) {
				finish();
			}
		}).build();

		r.http();
	}

	@Override
	protected void onResume() {
		// Clearing first keeps a single copy in the layout each time the screen resumes.
		ll_bottom_layout.removeAllViews();
		MusicFloatBottom.getInstance().add(ll_bottom_layout);
		super.onResume();
	}
}
