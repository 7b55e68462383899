/*
 * Holds the one logged-in User in memory and mirrors it as the stored User row, plus its account
 * under the "user" preference. At startup load() reads that row. A missing row or status 0 clears
 * memory; otherwise it replays login by platform through zhanghaomimaLogin or diSanFangLogin. Each
 * login success stores the returned sid and calls getUserInfo, whose parsed reply (or, on failure,
 * the unchanged user) goes to addCash. addCash and updateCash copy and persist under mLock.
 * exitLogin sends a logout request, then clears memory and the stored row. A separate Location
 * supplies the coordinates for account login.
 */
package com.brivetia.fm.cash;

import com.brivetia.fm.app.Config;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.SharedPreManager;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.model.Location;
import com.brivetia.fm.model.Register;
import com.brivetia.fm.model.User;
import com.brivetia.fm.tools.RedirectTool;
import com.brivetia.fm.tools.ToastTool;
import com.brivetia.fms.HomeActivity;
import com.brivetia.fms.LoginActivity;
import com.selvobex.db.sqlite.lib.DBEngine;
import com.selvobex.events.Event;
import com.selvobex.events.EventEngine;
import com.selvobex.events.EventType;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Request;
import com.selvobex.net.lib.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UserCash implements ICash{
	
	/**
	 * Created lazily by getCash; destroy sets it back to null, so the next getCash builds a fresh,
	 * empty instance.
	 */
	private static UserCash INSTANCE = null;
	/**
	 * 当前用户
	 */
	private User mUser = null;
	/**
	 * Taken only in addCash, updateCash and queryCash; the other methods read and write mUser
	 * without it.
	 */
	private Lock mLock = new ReentrantLock();
	
	private UserCash(){}

	/**
	 * A null user clears only the in-memory user; the stored row and preference stay. A non-null
	 * user is copied and marked status 1, which makes load() replay login on the next start. The
	 * copy replaces the stored User rows, its account is saved, and the collection and download
	 * caches reload.
	 */
	public void addCash(User user) {
		try{
			mLock.lock();
			if( user == null){
				mUser = null;
				return;
			}
			mUser = null;
			// The cache holds the result of user.copy(), not the caller's object.
			mUser = (User) user.copy();
			mUser.setStatus(1);
			DBEngine.getInstace().dao().delete(User.class, null, null);
			DBEngine.getInstace().dao().add(mUser);
			SharedPreManager.getInstance().putString("user", mUser.getAccount());
			// These caches reload on every non-null addCash, including the one getUserInfo makes
			// after each automatic login.
			CollectionCash.getCash().load();
			DownloadCash.getCash().load();
		}finally{
			mLock.unlock();
		}
	}
	
	/**
	 * 更新用户头像
	 * @param url
	 */
	public void updateUserIcon(String url){
		// Changes the cached user in place and rewrites the stored row without the lock; mUser
		// must be non-null here.
		mUser.setUsrIconUrl(url);
		DBEngine.getInstace().dao().delete(User.class, null, null);
		DBEngine.getInstace().dao().add(mUser);
	}

	/**
	 * Returns a copy, so callers cannot change the cached user; returns null when nobody is logged
	 * in.
	 */
	public User queryCash() {
		// Read once, since clearCash and exitLogin may clear mUser on another thread.
		User u = mUser;
		if( u == null)return null;
		try{
			mLock.lock();
			return (User)u.copy();
		}finally{
			mLock.unlock();
		}
	}

	/**
	 * Returns "" instead of null when there is no user or the user has no account.
	 */
	public String getNumber() {
		if( mUser != null && mUser.getAccount() !=null){
			return mUser.getAccount();
		}
		return "";
	}

	/**
	 * Clears memory only. The stored row keeps its status, so a later load() can still log in
	 * again.
	 */
	public void clearCash() {
		mUser = null;
	}

	@Override
	public void destroy() {
		clearCash();
		INSTANCE = null;
	}

	/**
	 * Unlike addCash, this keeps the user's own status and leaves the preference and the other
	 * caches untouched; a null user fails at copy().
	 */
	public void updateCash(User user) {
		try{
			mLock.lock();
			mUser = (User) user.copy();
			DBEngine.getInstace().dao().delete(User.class, null, null);
			DBEngine.getInstace().dao().add(mUser);
		}finally{
			mLock.unlock();
		}
	}

	/**
	 * Checks a second time inside the class lock, so two threads racing on the first call still
	 * create a single instance.
	 */
	public static UserCash getCash(){
		if( INSTANCE == null){
			synchronized (UserCash.class) {
				if( INSTANCE == null){
					INSTANCE = new UserCash();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Only the first stored row counts. Status 0 leads to addCash(null). Any other status starts
	 * an automatic login with that row's account and credentials. An empty table also gives
	 * addCash(null).
	 */
	public void load() {
		List<User> users = DBEngine.getInstace().dao().queryAll(User.class);
		if( users != null && users.size() > 0){
			if( users.get(0).getStatus() == 0){
				this.addCash(null);
			}else{
				sendLogin(users.get(0));
			}
		}else{
			this.addCash(null);
		}
	}
	
	/**
	 * Platform 0 goes to zhanghaomimaLogin with the stored password; any other value goes to
	 * diSanFangLogin with the platform account.
	 */
	private void sendLogin(User user){
		if( user != null ){
			//直接登录
			if( user.getPlatform() == 0){
				zhanghaomimaLogin(user);
			}
			//第三方直接登录
			else{
				diSanFangLogin(user);
			}
		}
	}
	
	/**
	 * 获取用户信息
	 */
	void getUserInfo(final User user){
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", user.getAccount());
		map.put("sessionId", user.getSid());
		// The request sends whatever map URLManager returns from the number/sessionId map.
		map = URLManager.getInstance().getUserInfo(map);
		new Request.Builder(URLManager.getInstance().getURL_ROOT())
		.setMap(map)
		.setListener(new HttpResponseListener() {
			@Override
			public <T> void onSuccess(Response<T> t) {
				EventEngine.getEngine().sendMessage(new Event<Integer>(EventType.LOGIN_SUCCESS, 0));
			}
			@Override
			public <T> T onJson(String data) {
				GenericModel genericModel = JsonClient.client().parseOuterJson(data);
				if(genericModel != null){
					// parseUserInfo fills the passed-in user, and addCash caches a copy of it; an
					// error reply (null model) caches nothing.
					addCash(JsonClient.client().parseUserInfo(user,genericModel.getData()));
				}
				return null;
			}
			
			@Override
			public void onFailure(int code, String msg,Throwable e) {
				// On failure the user is still cached as it stood, with its new sid but no
				// refreshed profile fields.
				addCash(user);
			}
		}).build().http();
	}
	
	/**
	 * 账号登录
	 */
	void zhanghaomimaLogin(final User user){
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", user.getAccount());
		map.put("pwd", user.getPassword());
		// Real coordinates need an earlier initLocation; otherwise getLocation supplies a default
		// Location.
		map.put("longitude", UserCash.getCash().getLocation().getLongitude());
		map.put("latitude", UserCash.getCash().getLocation().getLatitude());
		map.put("channel", Config.channel);
		map.put("imei", Config.getImei());
		map = URLManager.getInstance().getLogin(map);
		new Request.Builder(URLManager.getInstance().getURL_ROOT())
		.setMap(map)
		.setListener(new HttpResponseListener() {
			@Override
			public <T> void onSuccess(Response<T> t) {
				// With no Register in the response, the chain stops here and the cache stays as
				// load() left it.
				Register r = (Register)t.getMode();
				if(r != null){
					user.setSid(r.getSid());
					getUserInfo(user);
				}
			}
			@SuppressWarnings("unchecked")
			@Override
			public <T> T onJson(String data) {
				GenericModel genericModel = JsonClient.client().parseOuterJson(data);
				if(genericModel == null){
					return null;
				}
				return (T) JsonClient.client().parseRegister(genericModel.getData());
			}
			
			@Override
			public void onFailure(int code, String msg,Throwable e) {
				System.out.println(msg);
			}
		}).build().http();
	}
	
	/**
	 * 第三方登录
	 */
	void diSanFangLogin(final User user){
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", user.getAccount());
		map.put("numberPlatform", user.getNumberPlatform());
		map.put("imei", Config.getImei());
		map.put("platform", user.getPlatform()+"");
		// Sends the nickname stored for the user's own platform value.
		map.put("thirdNickName", user.getThirdNickName(user.getPlatform()));
		map.put("thirdAccount", user.getNumberPlatform());
		map = URLManager.getInstance().getLogonThird(map);
		ToastTool.test("第三方登录发送 昵称: "+user.getThirdNickName(user.getPlatform())+"  平台:"+user.getPlatform());
		new Request.Builder(URLManager.getInstance().getURL_ROOT())
		.setMap(map)
		.setListener(new HttpResponseListener() {
			@Override
			public <T> void onSuccess(Response<T> t) {
				Register r = (Register)t.getMode();
				if(r != null){
					user.setSid(r.getSid());
					getUserInfo(user);
				}
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public <T> T onJson(String data) {
				GenericModel genericModel = JsonClient.client().parseOuterJson(data);
				if(genericModel == null){
					return null;
				}
				return (T) JsonClient.client().parseRegister(genericModel.getData());
			}
			
			@Override
			public void onFailure(int code, String msg,Throwable e) {
			}
		}).build().http();
	}
	
	/**
	 * 登录或者注册
	 * @param user
	 */
	public void doLoginOrRegister(final User user){
		// Caches the user at once, then requests profile info, which caches it again with the
		// parsed fields. It moves to HomeActivity without waiting for that reply.
		if( user != null){
			addCash(user);
			getUserInfo(user);
			RedirectTool.forwardAndFinish(HomeActivity.class);
		}
	}

	/**
	 * 退出登录
	 */
	public void exitLogin() {
		// The logout reply is ignored. Memory and the stored row are cleared right after sending,
		// not on the reply, and the "user" preference is left as is.
		if (mUser == null)
			return;
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", mUser.getAccount());
		map.put("sessionId", mUser.getSid());
		map = URLManager.getInstance().getLogout(map);
		new Request.Builder(URLManager.getInstance().getURL_ROOT())
				.setMap(map).setListener(new HttpResponseListener() {
					@Override
					public <T> void onSuccess(Response<T> response) {
					}

					@Override
					public <T> T onJson(String data) {
						return null;
					}

					@Override
					public void onFailure(int code, String msg, Throwable e) {
					}
				}).build().http();
		// Cleared only after the request map, which reads mUser, has been built.
		mUser = null;
		DBEngine.getInstace().dao().delete(User.class, null, null);
		RedirectTool.forwardAndFinish(LoginActivity.class);
	}
	
	/**
	 * Not guarded by mLock and not cleared by clearCash or destroy.
	 */
	private Location location = null;

	public void initLocation(Location l) {
		// l must be non-null; the field keeps a copy, not the caller's object.
		this.location = (Location) l.copy();
	}
	
	public Location getLocation(){
		if( this.location == null){
			location = new Location("","");
		}
		return location;
	}
}
