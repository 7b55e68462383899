/*
 * Opens every activity declared in the app's manifest and checks that each shows one view from its
 * own layout, listed in views. Each activity gets a key_common extra: a URL array for
 * GuideActivity, a Type for KindListActivity and an Ad for the rest. WBShareActivity is opened but
 * not checked. The final count must equal the map's size, so every entry in views must match an
 * activity that was opened, and a manifest activity with no entry fails when its id is unboxed.
 */
package com.brivetia.fms;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.brivetia.fm.model.Ad;
import com.brivetia.fm.model.Type;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ScreensTest extends AppTest {

    @Test
    public void everyActivityInTheManifestOpensWithItsLayout() throws Exception {
        Map<Class<?>, Integer> views = new HashMap<>();
        views.put(StartActivity.class, R.id.bg_big);
        views.put(GuideActivity.class, R.id.vp_guide);
        views.put(HomeActivity.class, R.id.vp_home);
        views.put(LoginActivity.class, R.id.tv_forget_pwd);
        views.put(RegisterActivity.class, R.id.btn_get_code);
        views.put(ForgetPwdActivity.class, R.id.et_code);
        views.put(InputPhoneActivity.class, R.id.rl_password);
        views.put(PlayActivity.class, R.id.seek_bar);
        views.put(PlayListActivity.class, R.id.list_view);
        views.put(KindListActivity.class, R.id.pull_refresh_List_view);
        views.put(AdShowActivity.class, R.id.tv_content);
        views.put(MyDownloadActivity.class, R.id.tv_song_num);
        views.put(OtherSettingActivity.class, R.id.tb_auto_play);
        views.put(AdvanceActivity.class, R.id.et_content);
        views.put(AboutActivity.class, R.id.tv_sersion);
        views.put(UserInfoActivity.class, R.id.rl_weibo);
        views.put(SettingUpdateNickNameActivity.class, R.id.et_nick);
        views.put(UpdatePasswordActivity.class, R.id.et_password1);
        // The kind and ad give the screens that read key_common something to show.
        Type kind = new Type();
        kind.setId(1);
        kind.setName("情感");
        Ad ad = new Ad();
        ad.setName("新节目上线");
        ad.setContent("<p>内容</p>");
        ad.setKey("example.org");
        // Counts only the activities whose view was checked, to compare with the map at the end.
        int opened = 0;
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.brivetia.fms", PackageManager.GET_ACTIVITIES).activities) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("key_common", type == GuideActivity.class ? new String[]{"http://127.0.0.1/a.png"} : type == KindListActivity.class ? kind : ad);
            Activity activity = open(type, intent);
            // WBShareActivity has no entry in views, so it is opened without a layout check.
            if (type != WBShareActivity.class) {
                assertNotNull(type.getSimpleName(), activity.findViewById(views.get(type)));
                opened++;
            }
        }
        assertEquals(views.size(), opened);
    }
}
