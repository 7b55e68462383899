/*
 * Robolectric tests that drive the account screens through their views against a test server. They
 * check three kinds of result: what the app stores (cached and database user, shared preferences),
 * toasts and screen text, and the server's own answers over rpc. The cases cover registering,
 * password and third-party login, resetting and changing the password, the profile screen with
 * nickname, sex, bindings and avatar, the settings switches, feedback, and logging out.
 */
package com.brivetia.fms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.cash.CashCash;
import com.brivetia.fm.manager.SharedPreManager;
import com.brivetia.fm.model.User;
import com.brivetia.fm.mp3.MusicHelper;
import com.brivetia.fm.togglebutton.ToggleButton;
import com.brivetia.fm.view.dialog.SettingSexDialog;
import com.google.gson.JsonObject;
import com.selvobex.db.sqlite.lib.DBEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts, the profile, settings and feedback. */
public class AccountJobsTest extends AppTest {

    /**
     * Reads the cached user's profile straight from the server with user.myInfo, so assertions
     * compare the server's copy and not the screen. A user must be cached, since getAccount is
     * called on the result.
     */
    static JsonObject profile() throws Exception {
        User u = UserCash.getCash().queryCash();
        return rpc("user.myInfo", "number", u.getAccount(), "sessionId", u.getSid()).getAsJsonObject("data");
    }

    /** Asks for a code on a screen with a code button, and types the one the server sent. */
    static void code(Activity a, String number) throws Exception {
        // The code held before the tap is kept, so the wait ends only when a newly issued code
        // differs from it; otherwise a code left from an earlier request would pass at once.
        String before = server().code(number);
        tap(a, R.id.btn_get_code);
        await("the code", () -> server().code(number) != null && !server().code(number).equals(before));
        type(a, R.id.et_code, server().code(number));
    }

    @Test
    public void registeringGetsACodeAndEndsLoggedInOnHome() throws Exception {
        // A new number goes through registration in order. A too-short password is refused, then a
        // wrong code, and a fresh code finally creates the account. The test then checks that Home
        // opens and looks at the stored user row, its status and the remembered number.
        // Registering the same number again is refused at the code step.
        String number = newNumber();
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.et_account, number);
        code(register, number);
        await("the sent note", () -> register.findViewById(R.id.tv_info).getVisibility() == View.VISIBLE);
        // The code button is expected to turn into a countdown whose text starts with 重新获取(.
        assertTrue(text(register, R.id.btn_get_code).startsWith("重新获取("));
        type(register, R.id.et_password, "12345");
        tap(register, R.id.btn_login);
        toast("密码长度或格式不对哦!");
        type(register, R.id.et_password, "secret12");
        // Whichever of 000000 and 111111 differs from the server's code is typed, so the
        // wrong-code case cannot pass by chance.
        type(register, R.id.et_code, "000000".equals(server().code(number)) ? "111111" : "000000");
        tap(register, R.id.btn_login);
        toast("验证码错误");
        // A fresh code is fetched for the real attempt, and code waits until it differs from the
        // one already held.
        code(register, number);
        tap(register, R.id.btn_login);
        started(HomeActivity.class);
        await("the profile", () -> UserCash.getCash().queryCash() != null && UserCash.getCash().queryCash().getNickName() != null);
        // Only the first stored User row is read; it must hold the new number with status 1.
        User stored = DBEngine.getInstace().dao().<User>queryAll(User.class).get(0);
        assertEquals(number, stored.getAccount());
        assertEquals(1, stored.getStatus());
        assertEquals(number, SharedPreManager.getInstance().getString("user", ""));

        RegisterActivity again = open(RegisterActivity.class);
        type(again, R.id.et_account, number);
        tap(again, R.id.btn_get_code);
        toast("该手机号码注册过了");
    }

    /**
     * A wrong password leaves the login button text unchanged. After a real login the cached user
     * is cleared, and opening Home must log in again. Ending that session on the server then makes
     * a nickname save lead to LoginActivity.
     */
    @Test
    public void loggingInEndsOnHomeAndALaterStartLogsInAgain() throws Exception {
        String number = account("secret12");
        LoginActivity wrong = open(LoginActivity.class);
        type(wrong, R.id.et_account, number);
        type(wrong, R.id.et_password, "secret13");
        tap(wrong, R.id.btn_login);
        toast("密码错误");
        assertEquals("登 录", text(wrong, R.id.btn_login));

        login(number, "secret12");
        String firstSession = UserCash.getCash().queryCash().getSid();
        UserCash.getCash().clearCash();
        open(HomeActivity.class);
        // A different sid shows that opening Home performed a new login instead of reusing the
        // first session.
        await("the login at start", () -> UserCash.getCash().queryCash() != null && !firstSession.equals(UserCash.getCash().queryCash().getSid()));

        // The session ends only on the server, so the app still holds a sid the server refuses.
        rpc("user.logout", "number", number, "sessionId", UserCash.getCash().queryCash().getSid());
        SettingUpdateNickNameActivity nick = open(SettingUpdateNickNameActivity.class);
        type(nick, R.id.et_nick, "小明");
        tap(nick, R.id.tv_title_right);
        started(LoginActivity.class);
    }

    /**
     * A new weixin identity goes to InputPhoneActivity with platform 1, binds a new number with a
     * code and a password, and lands on Home; tapping weixin again goes straight to Home. A qq
     * identity with platform 2 bound to an existing account gets no password row and logs in as
     * that account with only the code.
     */
    @Test
    public void aNewThirdPartyAccountBindsAPhoneAndThenLogsInDirectly() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.iv_weixin_login);
        Intent bind = started(InputPhoneActivity.class);
        assertEquals(1, bind.getIntExtra("platform", 0));
        assertTrue(bind.getStringExtra("unionid").startsWith("weixin-"));
        InputPhoneActivity input = open(InputPhoneActivity.class, bind);
        String number = newNumber();
        type(input, R.id.et_account, number);
        code(input, number);
        await("the password row", () -> input.findViewById(R.id.rl_password).getVisibility() == View.VISIBLE);
        type(input, R.id.et_password, "secret12");
        tap(input, R.id.btn_login);
        started(HomeActivity.class);
        await("the login", () -> UserCash.getCash().queryCash() != null);
        assertEquals(1, UserCash.getCash().queryCash().getPlatform());

        // The same login screen is tapped again; the weixin identity is now bound, so HomeActivity
        // is expected with no phone screen in between.
        tap(login, R.id.iv_weixin_login);
        started(HomeActivity.class);

        String existing = account("secret12");
        tap(login, R.id.iv_qq_login);
        Intent qq = started(InputPhoneActivity.class);
        assertEquals(2, qq.getIntExtra("platform", 0));
        assertTrue(qq.getStringExtra("unionid").startsWith("qq-"));
        InputPhoneActivity second = open(InputPhoneActivity.class, qq);
        type(second, R.id.et_account, existing);
        tap(second, R.id.btn_get_code);
        // This number has never had a code, so waiting for any non-null code is enough here
        // instead of using code.
        await("the code for the registered number", () -> server().code(existing) != null);
        assertEquals(View.INVISIBLE, second.findViewById(R.id.rl_password).getVisibility());
        type(second, R.id.et_code, server().code(existing));
        tap(second, R.id.btn_login);
        await("the bound login", () -> UserCash.getCash().queryCash() != null && existing.equals(UserCash.getCash().queryCash().getAccount()));
    }

    /**
     * A reset with a code must show the success toast, finish the screen, remember the number, and
     * let the server accept the new password (codeFlag 1). An unregistered number is refused at
     * the code step.
     */
    @Test
    public void aForgottenPasswordIsResetWithACode() throws Exception {
        String number = account("secret12");
        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        type(forget, R.id.et_account, number);
        code(forget, number);
        type(forget, R.id.et_password, "newsecret");
        tap(forget, R.id.btn_login);
        toast("密码重置成功！");
        assertTrue(forget.isFinishing());
        assertEquals(number, SharedPreManager.getInstance().getString("user", ""));
        assertEquals(1, rpc("user.logon", "number", number, "pwd", "newsecret").get("codeFlag").getAsInt());

        ForgetPwdActivity unknown = open(ForgetPwdActivity.class);
        type(unknown, R.id.et_account, newNumber());
        tap(unknown, R.id.btn_get_code);
        toast("该手机号码尚未注册");
    }

    /**
     * First checks that, logged out, the nickname screen and the sex dialog only close. Logged in,
     * the profile shows the account and unset fields. Each change is then checked both on screen
     * and in the server profile: nickname, then sex, then the three bindings.
     */
    @Test
    public void theProfileShowsAndChangesNicknameSexAndBindings() throws Exception {
        SettingUpdateNickNameActivity loggedOut = open(SettingUpdateNickNameActivity.class);
        type(loggedOut, R.id.et_nick, "小明");
        tap(loggedOut, R.id.tv_title_right);
        assertTrue("logged out, the nickname screen only closes", loggedOut.isFinishing());
        Dialog noSex = new SettingSexDialog(open(UserInfoActivity.class));
        noSex.show();
        noSex.findViewById(R.id.cb_sex_nan).performClick();
        assertFalse("logged out, the sex dialog only closes", noSex.isShowing());

        String number = account("secret12");
        login(number, "secret12");
        UserInfoActivity info = open(UserInfoActivity.class);
        assertEquals(number, text(info, R.id.tv_account));
        assertEquals("未填写", text(info, R.id.nick_name));
        assertEquals("未绑定", text(info, R.id.tv_qq));

        SettingUpdateNickNameActivity nick = open(SettingUpdateNickNameActivity.class);
        type(nick, R.id.et_nick, "小明");
        tap(nick, R.id.tv_title_right);
        await("the nickname", () -> nick.isFinishing());
        assertEquals("小明", profile().get("nickname").getAsString());
        info = open(UserInfoActivity.class);
        assertEquals("小明", text(info, R.id.nick_name));

        tap(info, R.id.rl_sex);
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.cb_sex_nv).performClick();
        await("the dialog to close", () -> !sex.isShowing());
        assertEquals("女", text(info, R.id.tv_sex));
        assertEquals("女", profile().get("gender").getAsString());

        // info is reassigned above, so a lambda cannot capture it; this effectively final copy is
        // what the wait reads.
        UserInfoActivity shown = info;
        // rows, keys and names are parallel arrays. Index i gives the row to tap and its text
        // view, the profile key that holds the bound nickname, and the prefix that nickname starts
        // with.
        int[][] rows = {{R.id.rl_weixin, R.id.tv_weixin}, {R.id.rl_qq, R.id.tv_qq}, {R.id.rl_weibo, R.id.tv_weibo}};
        String[] keys = {"wxNickName", "qqNickname", "xlNickName"};
        String[] names = {"weixin_", "qq_", "sina_"};
        for (int i = 0; i < rows.length; i++) {
            int[] row = rows[i];
            tap(info, row[0]);
            await("the binding", () -> !text(shown, row[1]).equals("未绑定"));
            assertTrue(text(info, row[1]).startsWith(names[i]));
            assertEquals(text(info, row[1]), profile().get(keys[i]).getAsString());
        }
    }

    /**
     * Sets the avatar twice, first from a camera result and then from a gallery pick. Each time
     * the test waits for the cached icon URL to change, then matches it with the server's
     * headImage.
     */
    @Test
    public void anAvatarFromTheCameraOrTheGalleryIsUploadedAndShown() throws Exception {
        String number = account("secret12");
        login(number, "secret12");
        HomeActivity home = open(HomeActivity.class);
        ((ViewPager) home.findViewById(R.id.vp_home)).setCurrentItem(3);
        settle(200);
        tap(home, R.id.iv_user_icon);
        // button1 of the dialog shown after the icon tap leads to the camera and button2 to the
        // gallery, as the asserted intent actions show.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3498db);
        // The result carries a 120 by 120 single-colour bitmap in the data extra, the way a
        // thumbnail capture returns its picture.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        await("the uploaded avatar", () -> UserCash.getCash().queryCash().getUsrIconUrl().contains("/fm/files/upload/"));
        String first = profile().get("headImage").getAsString();
        assertEquals(UserCash.getCash().queryCash().getUsrIconUrl(), first);

        // The picture is written to a real file, and Gallery serves that path under the gallery
        // authority, so the picked content URI resolves to a readable file.
        File picture = new File(Config.IMAGE_SAVE_PATH, "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Uri picked = Uri.parse("content://gallery/images/1");
        tap(home, R.id.iv_user_icon);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        await("the second avatar", () -> !UserCash.getCash().queryCash().getUsrIconUrl().equals(first));
        assertEquals(UserCash.getCash().queryCash().getUsrIconUrl(), profile().get("headImage").getAsString());
    }

    /** The gallery app's side of a pick: one picture, by its path. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Static, so it can be set before setupContentProvider and then read by the provider
         * instance that Robolectric creates.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row holding path. addRow with one value needs a projection of
            // exactly one column.
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Changes the password in three tries: a too-short new one, then a wrong old one, then a valid
     * pair. Only after the last try does the cache hold the new password, with the server
     * accepting it (codeFlag 1) and refusing the old one (codeFlag 0).
     */
    @Test
    public void thePasswordIsChangedAndOnlyTheNewOneLogsIn() throws Exception {
        String number = account("secret12");
        login(number, "secret12");
        UpdatePasswordActivity change = open(UpdatePasswordActivity.class);
        type(change, R.id.et_password, "secret12");
        type(change, R.id.et_password1, "new");
        tap(change, R.id.tv_title_right);
        toast("密码长度或格式错误");
        type(change, R.id.et_password, "wrongold");
        type(change, R.id.et_password1, "newsecret");
        tap(change, R.id.tv_title_right);
        toast("原密码错误");
        // et_password1 still holds newsecret from the previous try, so only the old password is
        // corrected.
        type(change, R.id.et_password, "secret12");
        tap(change, R.id.tv_title_right);
        toast("修改成功~");
        assertEquals("newsecret", UserCash.getCash().queryCash().getPassword());
        assertEquals(1, rpc("user.logon", "number", number, "pwd", "newsecret").get("codeFlag").getAsInt());
        assertEquals(0, rpc("user.logon", "number", number, "pwd", "secret12").get("codeFlag").getAsInt());
    }

    /**
     * Turns on carrier-network play after confirming its dialog, turns off auto caching and turns
     * on auto play, and checks each in shared preferences. Home's recommend tab must then start
     * playing by itself and keep at most one cache entry. Moving to the next track on a mobile
     * network must not raise the carrier question.
     */
    @Test
    public void settingsAreStoredAndFollowedByThePlayerAndTheRecommendTab() throws Exception {
        OtherSettingActivity settings = open(OtherSettingActivity.class);
        ToggleButton carrier = (ToggleButton) settings.findViewById(R.id.tb_wifi_auto_play);
        carrier.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(Config.setting.wifi_play);
        settings.findViewById(R.id.tb_wifi_auto_cash).performClick();
        settings.findViewById(R.id.tb_auto_play).performClick();
        assertTrue(SharedPreManager.getInstance().getBoolean("wifi_play", false));
        assertEquals(false, SharedPreManager.getInstance().getBoolean("wifi_auto_cash", true));
        assertTrue(SharedPreManager.getInstance().getBoolean("auto_play", false));

        HomeActivity home = open(HomeActivity.class);
        PlayJobsTest.recommend(home);
        await("the auto play", () -> MusicHelper.getHelper().isPlaying());
        settle(1000);
        assertTrue("no caching of the list", CashCash.getCash().list().size() <= 1);
        PlayJobsTest.mobileNetwork();
        Dialog before = ShadowDialog.getLatestDialog();
        tap(home, R.id.btn_next);
        // The latest dialog is the same object before and after the tap, so no new dialog
        // appeared.
        assertEquals("no question once carrier play is on", before, ShadowDialog.getLatestDialog());
    }

    /**
     * Empty feedback is refused with a toast. Filled feedback is thanked, stored on the server as
     * the number, a colon and the text, and closes the screen.
     */
    @Test
    public void feedbackIsSentAndKept() throws Exception {
        String number = account("secret12");
        login(number, "secret12");
        AdvanceActivity advance = open(AdvanceActivity.class);
        tap(advance, R.id.tv_title_right);
        toast("没有输入反馈内容哦！");
        type(advance, R.id.et_content, "希望增加更多节目");
        tap(advance, R.id.tv_title_right);
        toast("感谢您的反馈");
        assertTrue(server().feedback().contains(number + ": 希望增加更多节目"));
        assertTrue(advance.isFinishing());
    }

    @Test
    public void loggingOutEndsTheSessionAndOpensTheLoginScreen() throws Exception {
        String number = account("secret12");
        ActivityController<OtherSettingActivity> shown = Robolectric.buildActivity(OtherSettingActivity.class).setup();
        OtherSettingActivity settings = shown.get();
        assertEquals("立即登录", text(settings, R.id.tv_login));
        login(number, "secret12");
        String sid = UserCash.getCash().queryCash().getSid();
        // The button text is asserted after pause().resume(), so the already-open screen is
        // expected to reread the login state on resume.
        shown.pause().resume();
        assertEquals("退出登录", text(settings, R.id.tv_login));
        tap(settings, R.id.tv_login);
        started(LoginActivity.class);
        shown.pause().resume();
        assertEquals("立即登录", text(settings, R.id.tv_login));
        assertNull(UserCash.getCash().queryCash());
        assertTrue(DBEngine.getInstace().dao().queryAll(User.class).isEmpty());
        // The old sid is kept so the server check can show that this exact session is refused
        // after logout (codeFlag 0).
        await("the session to end", () -> rpc("user.myInfo", "number", number, "sessionId", sid).get("codeFlag").getAsInt() == 0);
    }
}
