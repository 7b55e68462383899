// Stand-in for the UMeng social SDK (sign-in and sharing), which no registry serves: sign-in with one account per platform and device.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Authorising always succeeds. The profile is an account made from the platform and this device's
 * id, so a device keeps one account per platform. Callbacks come on the main thread after the call
 * returns; a null listener is allowed.
 */
public class UMShareAPI {

    private static UMShareAPI instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    private void complete(final UMAuthListener listener, final SHARE_MEDIA platform, final int action, final Map<String, String> data) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(platform, action, data);
                }
            }
        });
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(listener, platform, 0, new HashMap<String, String>());
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String account = platform.name().toLowerCase() + "-" + (device == null ? "device" : device);
        Map<String, String> info = new HashMap<String, String>();
        info.put("unionid", account);
        info.put("nickname", platform.name().toLowerCase() + "_" + Integer.toHexString(account.hashCode()));
        info.put("headimgurl", "");
        complete(listener, platform, 2, info);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(listener, platform, 1, new HashMap<String, String>());
    }

    /** Nothing here waits for another activity's result, so every result is ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
