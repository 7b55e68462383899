/*
 * Shares one instance that every caller reaches through client(). parseOuterJson reads the common
 * envelope and reports server errors through error(), which shows a toast on the UI thread of the
 * visible activity. The remaining methods pass the envelope's data string on to
 * BusinessJsonParser, so callers run parseOuterJson first and hand its getData() to one of them.
 */
package com.brivetia.fm.json;

import android.content.Intent;

import com.brivetia.fm.manager.ActivityManager;
import com.brivetia.fm.model.Ad;
import com.brivetia.fm.model.DbCollectionMusic;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.model.Register;
import com.brivetia.fm.model.Type;
import com.brivetia.fm.model.Update;
import com.brivetia.fm.model.User;
import com.brivetia.fm.tools.ToastTool;
import com.brivetia.fms.LoginActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户连接网络后，所得到的数据解析
 */
public class JsonClient{

	/**
	 * Created when the class loads, so client() never returns null.
	 */
	private static final JsonClient client = new JsonClient();
	BusinessJsonParser parser = new BusinessJsonParser();
	
	/**
	 * 默认的解析，该方法仅解析出json中的公共部分<br/>
	 * 解析结果存储<br/>
	 */
	public GenericModel parseOuterJson(String json) {
		// Null input returns null. Text containing "errorToken" shows each subErrors message and
		// also returns null. Otherwise a model is returned. A codeFlag other than 1, such as 0,
		// shows the message, but the model and its data are still returned.
		GenericModel model = null;
		if(json != null){
			if(json.contains("errorToken")){
				try {
					JSONArray arr = new JSONObject(json).getJSONArray("subErrors");
					for (int i = 0; i < arr.length(); i++) {
						error(arr.getJSONObject(i).getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					model = new GenericModel();
					JSONObject obj = new JSONObject(json);
					model.setCodeFlag(obj.getInt("codeFlag"));
					// data is kept as text, tried as an array and then as an object. A non-empty
					// scalar fails both, and the outer catch then returns the model with codeFlag
					// set but no data or message.
					if( !obj.isNull("data") && !obj.get("data").toString().equals("") ){
						try{
							model.setData(obj.getJSONArray("data").toString());
						}catch (Exception e) {
							model.setData(obj.getJSONObject("data").toString());
						}
					}
					model.setMessage(obj.getString("message"));
					if( model.getCodeFlag() != 1){
						error(model.getMessage());
					}
					
				} catch (Exception e) {
					// A model that failed partway is still returned with the fields set so far. A
					// reply with no message has nothing to show.
					e.printStackTrace();
					if( model != null && model.getMessage() != null)
					error(model.getMessage());
				}
			}
		}
		return model;
	}

	/**
	 * Runs on the visible activity's UI thread. Along with the toast, a message containing "重新登录"
	 * also opens LoginActivity.
	 */
	public void error(final String msg){
		ActivityManager.getInstance().getCurrentVisibleActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastTool.show(msg);
				if( msg.contains("重新登录")){
					ActivityManager.getInstance().getCurrentVisibleActivity().startActivity(new Intent(ActivityManager.getInstance().getCurrentVisibleActivity(),LoginActivity.class));
				}
			}
		});
	}
	
	public static JsonClient client() {
		return client;
	}

	public List<Music> parserRecommend(String json) {
		return parser.parserRecommend(json);
	}
	
	public List<Type> parserKind(String json) {
		return parser.parserKind(json);
	}
	
	public List<Music> parserKindList(String json,Type t) {
		return parser.parserKindList(json,t);
	}
	
	public List<Ad> parserAd(String json) {
		return parser.parserAd(json);
	}

	public Register parseRegister(String json) {
		return parser.parseRegister(json);
	}

	public User parseUserInfo(User srcUser, String json) {
		return parser.parseUserInfo(srcUser, json);
	}

	public Update parseUpdate(String json) {
		return parser.parseUpdate(json);
	}

	public List<DbCollectionMusic> parseCollection(String json) {
		return parser.parseCollection(json);
	}
}
