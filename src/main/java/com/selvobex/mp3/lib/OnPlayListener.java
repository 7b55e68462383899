package com.selvobex.mp3.lib;

/**
 * Every callback gets the URL the player currently holds.
 */
public interface OnPlayListener {
   /**播放器开始播放时回调*/
   void startPlay(String url);
   /** 播放完毕回调 */
   void onCompletion(String url);
   /**回调进度 获取总的时间 和 当前播放进度*/
   void progress(String url, long currentProgress , long maxProgress) ;
   /**播放异常回调*/
   void onError(String url,Throwable e,String erroMsg);
   
   /**成功回调*/
   void onSuccess(String url);
}
