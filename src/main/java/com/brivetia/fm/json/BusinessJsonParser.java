/*
 * Turns the data strings that JsonClient pulls out of the response envelope into app models. Each
 * list parser returns an empty list for null or "". On a JSONException it prints the stack trace
 * and returns the items parsed before the failure. parserKindList also writes a music-to-type row
 * to the database for each item. parseRegister and parseUserInfo fill single objects, and
 * parseUserInfo updates the User it is given.
 */
package com.brivetia.fm.json;

import com.brivetia.fm.db.model.Music_Type;
import com.brivetia.fm.model.Ad;
import com.brivetia.fm.model.DbCollectionMusic;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.model.Register;
import com.brivetia.fm.model.Type;
import com.brivetia.fm.model.Update;
import com.brivetia.fm.model.User;
import com.brivetia.fm.tools.ToastTool;
import com.google.gson.Gson;
import com.selvobex.db.sqlite.lib.DBEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务json解析
 */
public class BusinessJsonParser {
	
	/**
	 * 推荐数据
	 * @param json
	 * @return
	 */
	public List<Music> parserRecommend(String json){
		// Always returns a list. If the item at index 2 throws, items 0 and 1 are still returned.
		List<Music> datas = new ArrayList<Music>();
		if( json == null || "".equals(json))
			return datas;
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				if( obj == null)
					continue;
				Music m = new Music();
				// Every key is read with a getter that throws when the key is missing, so one
				// missing field ends the whole parse at that item.
				m.setId(obj.getInt("id"));
				m.setPlatform(obj.getInt("platform"));
				m.setName(obj.getString("name"));
				m.setImageUrl(obj.getString("image"));
				m.setAudioUrl(obj.getString("audio"));
				m.setAudioTime(obj.getString("audioTime"));
				m.setContent(obj.getString("content"));
				m.setState(obj.getInt("state"));
				m.setRecommend(obj.getBoolean("recommend"));
				m.setUsed(obj.getInt("used"));
				m.setLove(obj.getInt("love"));
				m.setShare(obj.getInt("share"));
				m.setDownload(obj.getInt("download"));
				m.setComment(obj.getInt("comment"));
				m.setAuthor(obj.getString("author"));
				m.setRelease(obj.getString("release"));
				m.setWebsite(obj.getString("website"));
				// createTime is read as a number and kept as its decimal text, so 1500 becomes
				// "1500".
				m.setCreateTime(""+obj.getLong("createTime"));
				
				// Each nested type keeps only its id and name.
				JSONArray arrayType = obj.getJSONArray("type");
				List<Type> types = new ArrayList<Type>();
				for (int j = 0; j < arrayType.length(); j++) {
					JSONObject objType = arrayType.getJSONObject(j);
					Type t = new Type();
					t.setId(objType.getInt("id"));
					t.setName(objType.getString("name"));
					types.add(t);
				}
				m.setTypes(types);
				datas.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}
	
	/**
	 * 分类数据
	 * @param json
	 * @return
	 */
	public List<Type> parserKind(String json){
		// Same rules as parserRecommend: every key is required, and the list parsed so far
		// survives a failure.
		List<Type> datas = new ArrayList<Type>();
		if( json == null || "".equals(json))
			return datas;
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Type type = new Type();
				type.setId(obj.getInt("id"));
				type.setName(obj.getString("name"));
				type.setImageUrl(obj.getString("image"));
				type.setNumber(obj.getInt("number"));
				type.setUsed(obj.getInt("used"));
				type.setShare(obj.getInt("share"));
				type.setDownload(obj.getInt("download"));
				type.setComment(obj.getInt("comment"));
				type.setSort(obj.getInt("sort"));
				type.setCreateTime(""+obj.getLong("createTime"));
				datas.add(type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}
	
	/**
	 * 广告数据
	 * {id, img, type, key, name, content, sort, flag}
	 * @param json
	 * @return
	 */
	public List<Ad> parserAd(String json){
		// Keys read are id, img, type, key, name, content, sort and flag; all are required.
		List<Ad> datas = new ArrayList<Ad>();
		if( json == null || "".equals(json))
			return datas;
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Ad ad = new Ad();
				ad.setId(obj.getInt("id"));
				ad.setImg(obj.getString("img"));
				ad.setType(obj.getInt("type"));
				ad.setKey(obj.getString("key"));
				ad.setName(obj.getString("name"));
				ad.setContent(obj.getString("content"));
				ad.setSort(obj.getInt("sort"));
				ad.setFlag(obj.getBoolean("flag"));
				datas.add(ad);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}
	
	
	/**
	 * 分类下的歌曲列表，同时保存歌曲与分类的对应关系
	 * @param json
	 * @return
	 */
	public List<Music> parserKindList(String json, Type t){
		// Unlike parserRecommend, this does not read platform, and each music gets t as its only
		// type.
		List<Music> datas = new ArrayList<Music>();
		if( json == null || "".equals(json))
			return datas;
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				if( obj == null)
					continue;
				Music m = new Music();
				m.setId(obj.getInt("id"));
				m.setName(obj.getString("name"));
				m.setImageUrl(obj.getString("image"));
				m.setAudioUrl(obj.getString("audio"));
				m.setAudioTime(obj.getString("audioTime"));
				m.setContent(obj.getString("content"));
				m.setState(obj.getInt("state"));
				m.setRecommend(obj.getBoolean("recommend"));
				m.setUsed(obj.getInt("used"));
				m.setLove(obj.getInt("love"));
				m.setShare(obj.getInt("share"));
				m.setDownload(obj.getInt("download"));
				m.setComment(obj.getInt("comment"));
				m.setAuthor(obj.getString("author"));
				m.setRelease(obj.getString("release"));
				m.setWebsite(obj.getString("website"));
				m.setCreateTime(""+obj.getLong("createTime"));
				List<Type> types = new ArrayList<Type>();
				types.add(t);
				m.setTypes(types);
				Music_Type mt = new Music_Type();
				mt.setMusicId(m.getId());mt.setTypeId(t.getId());
				// Removes every mapping for this music id before adding one, so only the latest
				// type stays. If music 7 is parsed under type 2 and then type 5, only the row (7,
				// 5) remains. Rows written before a failing item are kept.
				DBEngine.getInstace().dao().delete(Music_Type.class, "musicId=?", new String[]{m.getId()+""});
				DBEngine.getInstace().dao().add(mt);
				
				datas.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}
	
	/**
	 * 注册对象，一般仅仅使用sid信息
	 * 
	 * @param json
	 * @return
	 */
	public Register parseRegister(String json) {
		// Returns null only for null or "". Otherwise a Register comes back even when parsing
		// stops partway, holding just the fields set before the failure.
		Register r = null;
		if( json == null || "".equals(json))
			return r;
		r = new Register();
		try {
			JSONObject obj = new JSONObject(json);
			r.setEffectDate(obj.getString("effectDate"));
			r.setId(obj.getInt("id"));
			r.setNumber(obj.getString("number"));
			// Platform values of 4 or more, or 0 or less, become 0; for example 5 becomes 0. Values
			// 1 to 3 are kept.
			if( obj.getInt("platform") >= 4 || obj.getInt("platform") <= 0 ){
				r.setPlatform(0);
			}else{
				r.setPlatform(obj.getInt("platform"));
			}
			// sid is read last, so any earlier missing key leaves it unset, and UserCash's login
			// handlers then store that unset sid on the user.
			r.setSid(obj.getString("sid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}
	
	/**
	 * 当登录查询用户信息是获取
	 * 
	 * @param srcUser
	 * @param json
	 * @return
	 */
	public User parseUserInfo(User srcUser, String json) {
		// Updates and returns srcUser itself. A missing number or id ends parsing, and srcUser
		// comes back with whatever was set before.
		try {
			JSONObject object = new JSONObject(json);
			srcUser.setAccount(object.getString("number"));
			srcUser.setId(object.getInt("id"));
			try {
				// "男" maps to 0 and "女" to 1; any other value, or a missing key, gives -1.
				if (object.getString("gender").equals("男")) {
					srcUser.setSex(0);
				} else if (object.getString("gender").equals("女")) {
					srcUser.setSex(1);
				} else {
					srcUser.setSex(-1);
				}
			} catch (Exception e) {
				srcUser.setSex(-1);
			}

			try {
				srcUser.setNickName( object.getString("nickname"));
			} catch (Exception e) {
				srcUser.setNickName("");
			}
			ToastTool.test(json);
			try{
				 // Slot 0 holds the wxNickName value, slot 1 qqNickname and slot 2 xlNickName. A
				 // slot stays null when its key is absent, JSON null or empty.
				 User.Platform[] ps = new User.Platform[3];
				if (!object.isNull("wxNickName") && !object.getString("wxNickName").isEmpty()) {
					ps[0] = new User.Platform(object.getString("wxNickName"));
					srcUser.setWxNickName(object.getString("wxNickName"));
					ToastTool.test("服务器回送微信 昵称: "+object.getString("wxNickName"));
				}else{
					ps[0] = null;
				}

				if (!object.isNull("qqNickname") && !object.getString("qqNickname").isEmpty()) {
					ps[1] = new User.Platform(object.getString("qqNickname"));
					srcUser.setQqNickName(object.getString("qqNickname"));
					ToastTool.test("服务器回送QQ 昵称: "+object.getString("qqNickname"));
				}else{
					ps[1] = null;
				}

				if (!object.isNull("xlNickName") && !object.getString("xlNickName").isEmpty()) {
					ps[2] = new User.Platform(object.getString("xlNickName"));
					srcUser.setWeiboNickName(object.getString("xlNickName"));
					ToastTool.test("服务器回送新浪 昵称: "+object.getString("xlNickName"));
				}else{
					ps[2] = null;
				}
				srcUser.setWithPlatform(ps);
				
				// A missing, null or empty headImage stores "" as the icon URL.
				if( !object.isNull("headImage") && !object.getString("headImage").isEmpty() ){
					srcUser.setUsrIconUrl(object.getString("headImage"));
				}else{
					srcUser.setUsrIconUrl("");
				}
			
			}catch (Exception e) {
				// Any failure in this block shows its message as a toast, and setWithPlatform or
				// the icon may not have been set.
				ToastTool.show(e.getMessage());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return srcUser;
	}
	
	/**
	 * 解析升级信息
	 * @return
	 */
	public Update parseUpdate(String json){
		// Gson fills Update fields by matching names; nothing is checked before the call.
		Gson gson = new Gson();
		return gson.fromJson(json, Update.class);
	}
	
	/**
	 * 根据收藏显示的
	 * 
	 * @param json
	 */
	public List<DbCollectionMusic> parseCollection(String json) {
		// Reads musicId, platform, musicName, musicAudio and musicImage for each entry; entries
		// before a failing one are still returned.
		List<DbCollectionMusic> datas = new ArrayList<DbCollectionMusic>();
		DbCollectionMusic m;
		try {
			JSONArray arry = new JSONArray(json);
			for (int i = 0; i < arry.length(); i++) {
				JSONObject obj = arry.getJSONObject(i);
				m = new DbCollectionMusic();
				m.setId(obj.getInt("musicId"));
				m.setPlatform(obj.getInt("platform"));
				m.setName(obj.getString("musicName"));
				m.setAudioUrl(obj.getString("musicAudio"));
				m.setImageUrl(obj.getString("musicImage"));
				datas.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}
}
