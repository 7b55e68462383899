/*
 * Reports user actions on ads and music tracks to the server. Each method fills a parameter map
 * from its arguments, the cached user, location and Config. It then passes the map through a
 * URLManager action method and sends the result with Request to URLManager's getURL_ROOT. The
 * singleton from cmd() keeps no state between calls.
 */
package com.brivetia.fm.manager;

import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.db.model.Music_Type;
import com.brivetia.fm.model.Ad;
import com.brivetia.fm.tools.ToastTool;
import com.selvobex.db.sqlite.lib.DBEngine;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Request;
import com.selvobex.net.lib.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分发上传各种行为的命令
 * 
 */
public class UploadCmdManager {

	private static UploadCmdManager _cmd;

	/**
	 * Built lazily; the check is repeated inside the class lock so two threads that both see null
	 * create only one instance.
	 */
	public static UploadCmdManager cmd() {
		if (_cmd == null) {
			synchronized (UploadCmdManager.class) {
				if (_cmd == null) {
					_cmd = new UploadCmdManager();
				}
			}
		}
		return _cmd;
	}

	/**
	 * Sets no listener on the request, so this method does nothing with the server's reply.
	 */
	public void clickAd(final Ad ad, int platform) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("titleId", ad.getId() + "");
		map.put("type", ad.getType() + "");
		map.put("platform", platform + "");
		map.put("number", UserCash.getCash().getNumber());
		map.put("imei", Config.getImei());
		map.put("latitude", UserCash.getCash().getLocation().getLatitude());
		map.put("longitude", UserCash.getCash().getLocation().getLongitude());
		map.put("channel", Config.channel);

		Map<String, String> parmas = URLManager.getInstance().uploadAd(map);
		new Request.Builder(URLManager.getInstance().getURL_ROOT())
		.setMap(parmas).build().http();

	}

	/**
	 * Action codes per the toast text: 1 play, 2 download, 3 share, 4 collect, 5 comment;
	 * sessionId is sent only while the user is logged in.
	 */
	public void uploadCancelCollectionOrDownload(int musicId, int action) {
		ToastTool.test("musicId:" + musicId
				+ " 类型:" + action + "   1:播放行为 ；2:下载行为 ； 3:分享行为 ；4:收藏行为 ；5:评论");
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", musicId + "");
		map.put("number", UserCash.getCash().getNumber());
		map.put("imei", Config.getImei());
		if (App.get().isLogin()) {
			map.put("sessionId", UserCash.getCash().queryCash().getSid());
		}
		map.put("usdMethod", action + "");
		map.put("speed", "0.0");
		// 从数据库中查询该音乐所属的分类
		List<Music_Type> mts = DBEngine.getInstace().dao().queryAll(Music_Type.class);
		int typeId = -1;
		for (Music_Type mt : mts) {
			if (mt.getMusicId() == musicId) {
				typeId =mt.getTypeId();
				break;
			}
		}
		map.put("typeId", typeId + "");
		map.put("musicTypeName", "");
		map.put("longitude", UserCash.getCash().getLocation().getLongitude());
		map.put("latitude", UserCash.getCash().getLocation().getLatitude());
		map.put("channel", Config.channel);
		map.put("equipment", "1");

		Map<String, String> parmas = URLManager.getInstance()
				.uploadCancelCollectionOrDownload(map);
		new Request.Builder(URLManager.getInstance().getURL_ROOT())
		.setMap(parmas).setListener(new HttpResponseListener() {
			@Override
			public <T> void onSuccess(Response<T> response) {

			}

			@Override
			public <T> T onJson(String data) {
				System.out.println(data);
				return null;
			}

			@Override
			public void onFailure(int statusCode, String msg, Throwable error) {
				System.out.println(msg);
			}
		}).build().http();

	}

}
