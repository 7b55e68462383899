// Stand-in for the UMeng social SDK (sign-in and sharing), which no registry serves: the Weibo callback screen, which has nothing to receive here.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
