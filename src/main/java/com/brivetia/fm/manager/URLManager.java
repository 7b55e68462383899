/*
 * Holds the server address and turns each backend action into request parameters. A lazily created
 * singleton picks the host and port in its constructor. getURL_ROOT and getURL_ROOT2 build base
 * URLs from the static HOST and PORT. Each action method passes the caller's map and a method-name
 * string to UrlSafeCatch and returns its result. getInstance must create the instance before HOST
 * is set for a URL, and after destory() HOST stays null until getInstance builds a new instance.
 * getLogonThird and getAd write extra entries into the caller's map, so that map must be mutable.
 */
package com.brivetia.fm.manager;

import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.safe.UrlSafeCatch;

import java.util.Map;

/**
 * 获取各个要访问的URl
 */
public class URLManager {
	
	 /**
	  * Read only in the constructor; while false, the outer host is used and PORT keeps its
	  * system-property value.
	  */
	 private static boolean isInnerNet = false;
	
	private static URLManager INSTANCE = null;
	
	/**
	 * Read once when the class loads, so changing the fm.host property later has no effect.
	 */
	private static final String HOST_outer = System.getProperty("fm.host", "203.0.113.1");//找对应的IP，系统属性 fm.host 可改
	
	private static String HOST = HOST_outer;
	private static String HOST_inner = "192.168.0.10";//找对应的IP
	
	/**
	 * Integer.getInteger falls back to 8310 when fm.port is missing or not a number; the
	 * constructor's outer branch resets only HOST, so PORT keeps whatever value it was last given.
	 */
	private static int PORT = Integer.getInteger("fm.port", 8310);//系统属性 fm.port 可改
	
	private static int PORT_inner = 80;
	
	private URLManager(){
		if(isInnerNet){
			HOST = HOST_inner;
			PORT = PORT_inner;
		}else{
			// destory() drops HOST, so each new instance sets it again.
			HOST = HOST_outer;
		}
	};
	
	/**
	 * Creates the instance on first use under the class lock; the second null check stops two
	 * threads that both saw null from each building one.
	 */
	public static URLManager getInstance(){
		if(INSTANCE == null){
			synchronized (URLManager.class) {
				if(INSTANCE == null){
					INSTANCE = new URLManager();
				}
			}
		}
		return INSTANCE;
	}
	
	public void destory(){
		HOST = null;
		INSTANCE = null;
	}
	
	public String getURL_ROOT(){
		return "http://"+ HOST +":"+PORT+"/fm" + "/router";
	}
	
	@Deprecated
	public String getURL_ROOT2(){
		return "http://"+ HOST +":"+PORT+"/fm";
	}
	
	/**
	 * Uses catchGetUrl and returns a String, as uploadImg does, while the other action methods use
	 * catchMapUrl and return a map.
	 */
	public String getMessageCode(Map<String,String> p){//验证码
		return UrlSafeCatch.catchGetUrl(p, "user.check");
	}
	
	public Map<String,String> getRegister(Map<String,String> p){//注册
		return UrlSafeCatch.catchMapUrl(p, "user.regist");
	}
	
	public Map<String,String> getLogin(Map<String,String> p){//登陆
		return UrlSafeCatch.catchMapUrl(p, "user.logon");
	}
	
	/**
	 * Adds imei, longitude, latitude and channel to p before building, so these replace any values
	 * the caller put under the same keys.
	 */
	public Map<String, String> getLogonThird(Map<String, String> p){//第三方登录
		p.put("imei", Config.getImei());
		p.put("longitude", UserCash.getCash().getLocation().getLongitude());
		p.put("latitude", UserCash.getCash().getLocation().getLatitude());
		p.put("channel", Config.channel);
		return UrlSafeCatch.catchMapUrl(p, "user.logonThird");
	}
	
	public Map<String,String> getLogout(Map<String,String> p){//退出
		return UrlSafeCatch.catchMapUrl(p, "user.logout");
	}
	
	/**
	 * Always sets equipment to "1", overriding any caller value.
	 */
	public Map<String,String> getAd(Map<String,String> p){//广告
		p.put("equipment", "1");
		return UrlSafeCatch.catchMapUrl(p, "main.title");
	}
	
	public Map<String,String> uploadAd(Map<String,String> p){//广告
		return UrlSafeCatch.catchMapUrl(p, "main.titleClick");
	}
	
	public Map<String,String> initApp(Map<String,String> p){//初始化app
		return UrlSafeCatch.catchMapUrl(p, "user.imei");
	}
	
	public Map<String,String> getRecommend(Map<String,String> p){//获取推荐
		return UrlSafeCatch.catchMapUrl(p, "main.recommend");
	}
	
	
	public Map<String,String> getKind(Map<String,String> p){//获取分类
		return UrlSafeCatch.catchMapUrl(p, "main.musicType");
	}
	
	public Map<String,String> getKindList(Map<String,String> p){//根据分类获取列表
		return UrlSafeCatch.catchMapUrl(p, "main.musicByType");
	}
	
	/**
	 * Sends the same method name as uploadCancelCollectionOrDownload, so the two differ only in
	 * the entries the caller puts in p.
	 */
	public Map<String,String> uploadMusicAction(Map<String,String> p){//上传音乐操作
		return UrlSafeCatch.catchMapUrl(p, "main.musicUpload");
	}
	
	public Map<String,String> getUserInfo(Map<String, String> p) {//获取用户信息
		return UrlSafeCatch.catchMapUrl(p, "user.myInfo");
	}
	
	public Map<String,String> updateUserInfo(Map<String, String> p) {//更新用户信息
		return UrlSafeCatch.catchMapUrl(p, "user.updateInfo");
	}

	public Map<String,String> getAdvance(Map<String, String> p) {//反馈
		return UrlSafeCatch.catchMapUrl(p, "user.suggeste");
	}
	
	public Map<String,String> uploadCancelCollectionOrDownload(Map<String, String> p) {//上传取消、收藏、下载
		return UrlSafeCatch.catchMapUrl(p, "main.musicUpload");
	}
	
	public Map<String, String> updatePwd(Map<String, String> p){//更新密码
		return UrlSafeCatch.catchMapUrl(p, "user.updatePwd");
	}
	
	public Map<String, String> aboutUs(Map<String, String> p){//关于我们
		return UrlSafeCatch.catchMapUrl(p, "main.aboutus");
	}
	
	
	public Map<String, String> update(Map<String, String> p){//检查跟新
		return UrlSafeCatch.catchMapUrl(p, "main.version");
	}

	public String uploadImg(Map<String, String> p){//上传图片
		return UrlSafeCatch.catchGetUrl(p, "uploadImg");
	}
	
	public Map<String,String> getCollection(Map<String, String> p) {//获取收藏
		return UrlSafeCatch.catchMapUrl(p, "user.myLove");
	}
	
	public Map<String,String> cancelCollection(Map<String, String> p) {//取消收藏
		return UrlSafeCatch.catchMapUrl(p, "user.myLoveCancel");
	}
	
}
