/*
 * Starts and removes third-party OAuth authorizations for Sina Weibo, QQ and WeChat through
 * UMShareAPI. Every outcome goes to the single UMAuthListener set with addOnShareListener. Each
 * call fetches the UMShareAPI for the given activity and keeps it in mShareAPI. The hosting
 * activity forwards its onActivityResult here, so the result of an authorization screen reaches
 * the SDK.
 */
package com.brivetia.fm.manager;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

public class UMLoginManager {

    public static String QQ = "QQ";
    public static String QQ_ZONE = "QZONE";

    private  static UMLoginManager manager = null;

    /**
     * Overwritten on every call with the instance for the activity passed in.
     */
    private UMShareAPI mShareAPI = null;

    /**
     * Shared by all six authorization calls; each call passes whatever this holds at that moment,
     * which is null until addOnShareListener runs.
     */
    UMAuthListener umAuthListener;

    //新浪微博登录
    public void sinaLogin(Activity activity){
        mShareAPI = UMShareAPI.get(activity);
        // doOauthVerify starts authorization with the chosen platform; the result comes back
        // through umAuthListener.
        mShareAPI.doOauthVerify(activity, SHARE_MEDIA.SINA, umAuthListener);
    }

    //QQ登录
    public void qqLogin(Activity activity){
        mShareAPI = UMShareAPI.get(activity);
        mShareAPI.doOauthVerify(activity, SHARE_MEDIA.QQ, umAuthListener);
    }

    //微信登录
    public void weixinLogin(Activity activity){
        mShareAPI = UMShareAPI.get(activity);
        mShareAPI.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    //删除QQ授权相关信息
    public void delQQ(Activity activity){
        mShareAPI = UMShareAPI.get(activity);
        // deleteOauth removes the stored authorization for one platform and reports through the
        // same listener.
        mShareAPI.deleteOauth(activity, SHARE_MEDIA.QQ, umAuthListener);
    }

    //删除微信登录信息
    public void delWeixin(Activity activity){
        mShareAPI = UMShareAPI.get(activity);
        mShareAPI.deleteOauth(activity, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    //删除新浪微博登录信息
    public void delSina(Activity activity){
        mShareAPI = UMShareAPI.get(activity);
        mShareAPI.deleteOauth(activity, SHARE_MEDIA.SINA, umAuthListener);
    }

    /**
     * Passes the request code, result code and data through to the SDK; the two log lines under
     * tag auth come before and after that call.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mShareAPI = UMShareAPI.get(activity);
        Log.d("auth", "on activity re 2");
        mShareAPI.onActivityResult(requestCode, resultCode, data);
        Log.d("auth", "on activity re 3");
    }



    /**
     * Replaces any earlier listener, so only the most recent one hears later results.
     */
    public void addOnShareListener(UMAuthListener umAuthListener) {
        this.umAuthListener = umAuthListener;
    }

    /**
     * Creates the one instance lazily, using double-checked locking on the class.
     */
    public static UMLoginManager manager(){
        if(manager == null){
            synchronized (UMLoginManager.class) {
                if(manager == null){
                    manager = new UMLoginManager();
                }
            }
        }

        return manager;
    }
}
