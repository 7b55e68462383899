/*
 * Sets up app-wide singletons at startup and tears them down on exit. onCreate prepares share
 * support, the font, stored settings, the HTTP engine, the image loader, the play service, the
 * database and the event engine. It then loads the collection, download and cache lists, after
 * DBEngine.init, because their load methods query its dao. The static get accessor returns the
 * instance captured in the constructor, so classes such as Config can reach a Context. quitApp
 * stops both services, destroys the engines and ends the process. initApp sends device and user
 * details to the server.
 */
package com.brivetia.fm.app;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import com.brivetia.fm.cash.CashCash;
import com.brivetia.fm.cash.CollectionCash;
import com.brivetia.fm.cash.DownloadCash;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.manager.ManagerDestroy;
import com.brivetia.fm.manager.UMShareManager;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.mp3.PlayService;
import com.brivetia.fm.service.DownloadService;
import com.brivetia.fm.view.MusicFloatBottom;
import com.selvobex.db.sqlite.lib.DBEngine;
import com.selvobex.events.EventEngine;
import com.selvobex.net.lib.HttpEngine;
import com.selvobex.net.lib.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {

	public Typeface typeface = null;
	
	/**
	 * Set together with app in the constructor; get re-syncs app to this value whenever the two
	 * differ.
	 */
	private static App appContract;
	
	private static App app;
	
	public App (){
		appContract = this;
		app = this;
	}
	
	/**
	 * Stops services first, then destroys network, managers, the floating view, the database and
	 * the event engine; the statics are cleared and System.exit(0) ends the process, so no code
	 * after this call runs.
	 */
	public void quitApp(){
		get().stopService(new Intent(this,DownloadService.class));
		this.stopService(new Intent(this,PlayService.class));
		HttpEngine.getEngine().destroy();
		ManagerDestroy.destroyAll();
		MusicFloatBottom.getInstance().destroy();
		DBEngine.getInstace().destroy();
		EventEngine.getEngine().destroy();
		app = null;
		appContract = null;
		System.exit(0);
	}
	
	/**
	 * If app is null or differs from appContract, it is replaced by appContract, so appContract is
	 * always the value returned; after quitApp both are null and this returns null.
	 */
	public static App get(){
		if(app == null)
			app = appContract;
		else if(app != appContract){
			app = appContract;
		}
		
		return app;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		UMShareManager.manager().init();
		
		typeface = Typeface.createFromAsset(get().getAssets(), "blkchcry.ttf");
		// Copies the three stored flags from SharedPreManager into Config.setting before any
		// service reads them.
		Config.setting.init();
		HttpEngine.getEngine().init(this, 10000);
		initImageLoader();
		startService(new Intent(this,PlayService.class));
		DBEngine.getInstace().init(this, null, 1);
		EventEngine.getEngine().startEngine();
		CollectionCash.getCash().load();
		DownloadCash.getCash().load();
		CashCash.getCash().load();
	}
	
	public boolean isLogin(){
		return UserCash.getCash().queryCash() != null;
	}
	
	/**
	 * Returns the package versionName; the literal 1.0.0 is returned only when the package manager
	 * cannot find this package.
	 */
	public String  getVersionName(){
		PackageManager pckManager = getPackageManager();
		String version = "1.0.0";
        try {
            PackageInfo packInfo = pckManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		return version;
	}
	/**
	 * The disk cache is 50 * 1024 * 1024 = 52,428,800 bytes, thread priority is NORM_PRIORITY - 2
	 * = 3, and LIFO loads the most recently queued image first.
	 */
	public void initImageLoader(){
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheSize(50 * 1024 * 1024);
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		ImageLoader.getInstance().init(config.build());
	}
	
	/**
	 * The number is the logged-in account, or an empty string when there is no user or account;
	 * URLManager.initApp transforms the map before it is posted to the root URL with no listener
	 * attached.
	 */
	public void initApp(){
		Map<String, String> map = new HashMap<String, String>();
		if(UserCash.getCash().queryCash() != null && UserCash.getCash().queryCash().getAccount() != null){
			map.put("number", UserCash.getCash().queryCash().getAccount());
		}else{
			map.put("number", "");
		}
		map.put("imei", Config.getImei());
		map.put("latitude", UserCash.getCash().getLocation().getLatitude());
		map.put("longitude", UserCash.getCash().getLocation().getLongitude());
		map.put("channel", Config.channel);
		map = URLManager.getInstance().initApp(map);
		new Request.Builder(URLManager.getInstance().getURL_ROOT())
		.setMap(map)
		.build().http();
	}
}
