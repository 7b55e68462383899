/*
 * Shares a titled link with text and an image to QQ, QZone, WeChat, WeChat Moments or Sina Weibo
 * through ShareAction. Every share method builds the same content and differs only in the target
 * platform. init hands an app id and key pair for WeChat, Sina Weibo and QQ/QZone to
 * PlatformConfig. Results go to the single UMShareListener set with addOnShareListener, which is
 * read at the moment each share starts.
 */
package com.brivetia.fm.manager;

import android.app.Activity;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class UMShareManager {

    public static String QQ = "QQ";
    public static String QQ_ZONE = "QZONE";

    private  static UMShareManager manager = null;

    public void init(){
        // Registers the WeChat pair; the next two calls do the same for Sina Weibo and for
        // QQ/QZone, which share one pair.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
//微信 appid appsecret
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
//新浪微博 appkey appsecret
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

//QQ和Qzone appid appkey

    }

    /**
     * Read by every share method when it builds its ShareAction; it stays null until
     * addOnShareListener runs, and a later change does not affect shares already started.
     */
    UMShareListener shareListener = null;

    public void qq(Activity activity, String title, String content, String openUrl, String imag){
        // imag goes to UMImage unchanged, together with the activity, and the result is attached
        // as the media.
        UMImage image = new UMImage(activity, imag);

        // The with-calls fill one ShareAction, and share() starts it; title, text, target URL and
        // image are the same for every platform method.
        new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                .setCallback(shareListener)
                .withText(content)
                .withMedia(image)
                .withTargetUrl(openUrl)
                .withTitle(title)
                .share();
    }

    public void qqZone(Activity activity, String title, String content, String openUrl, String imag){
        UMImage image = new UMImage(activity, imag);

        // QZONE is the only difference from qq().
        new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(shareListener)
                .withText(content)
                .withMedia(image)
                .withTargetUrl(openUrl)
                .withTitle(title)
                .share();
    }

    public void weiXin(Activity activity,String title, String content, String openUrl, String imag){
        UMImage image = new UMImage(activity, imag);

        // WEIXIN sends to a single WeChat chat; weixinFriend uses WEIXIN_CIRCLE instead.
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)
                .withText(content)
                .withMedia(image)
                .withTargetUrl(openUrl)
                .withTitle(title)
                .share();
    }

    public void sina(Activity activity,String title, String content, String openUrl, String imag){
        UMImage image = new UMImage(activity, imag);

        // Same content as the others, sent to SINA.
        new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                .setCallback(shareListener)
                .withText(content)
                .withMedia(image)
                .withTargetUrl(openUrl)
                .withTitle(title)
                .share();
    }

    public void weixinFriend(Activity activity,String title, String content, String openUrl, String imag){
        UMImage image = new UMImage(activity, imag);

        // WEIXIN_CIRCLE is the only difference from weiXin().
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .withText(content)
                .withMedia(image)
                .withTargetUrl(openUrl)
                .withTitle(title)
                .share();
    }

    public void addOnShareListener(UMShareListener shareListener) {
        // Replaces any earlier listener for all later shares.
        this.shareListener = shareListener;
    }

    /**
     * Creates the one instance lazily, using double-checked locking on the class; init does not
     * run here.
     */
    public static UMShareManager manager(){
        if(manager == null){
            synchronized (UMShareManager.class) {
                if(manager == null){
                    manager = new UMShareManager();
                }
            }
        }

        return manager;
    }
}
