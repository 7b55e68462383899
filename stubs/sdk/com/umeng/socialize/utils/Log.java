// Stand-in for the UMeng social SDK (sign-in and sharing), which no registry serves: its logger.
package com.umeng.socialize.utils;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
