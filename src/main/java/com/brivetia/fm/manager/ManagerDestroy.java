/*
 * Tears down the manager singletons, either all four or the one whose class is passed, matched by
 * its fully qualified name. A null or unknown class does nothing.
 */
package com.brivetia.fm.manager;

public class ManagerDestroy {

	public static void destroyAll(){
		// Each getInstance call here builds its manager if none exists yet, and that manager is
		// then destroyed at once.
		ActivityManager.getInstance().destory();

		SharedPreManager.getInstance().destory();

		URLManager.getInstance().destory();

		CashManager.getInstance().destory();
	}
	
	public static void destroyManager(Class<?> clzz){
		if(clzz != null){
			if("com.brivetia.fm.manager.ActivityManager".equals(clzz.getName())){
				ActivityManager.getInstance().destory();
			}else if ("com.brivetia.fm.manager.SharedPreManager".equals(clzz.getName())){
				SharedPreManager.getInstance().destory();
			}else if("com.brivetia.fm.manager.URLManager".equals(clzz.getName())){
				URLManager.getInstance().destory();
			}else if("com.brivetia.fm.manager.CashManager".equals(clzz.getName())){
				CashManager.getInstance().destory();
			}
		}
	}
}
