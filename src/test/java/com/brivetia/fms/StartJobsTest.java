/*
 * Each test opens a screen with open and then checks what the app did: the next activity it
 * started, view state looked up by id, values in SharedPreManager, TypeCash or UserCash, or
 * counters read from server(). server() is also the source of every URL the tests build. Network
 * results arrive later, so the tests wait for them with await on a condition instead of asserting
 * straight away. Robolectric shadows supply started intents, stopped services and the latest
 * dialog.
 */
package com.brivetia.fms;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.TypeCash;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.manager.SharedPreManager;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.Ad;
import com.brivetia.fm.view.GridViewWithHeaderAndFooter;
import com.selvobex.events.EventEngine;
import com.selvobex.events.EventQueue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The splash, the guide, Home, the ad banner, about, the update check and quitting. */
public class StartJobsTest extends AppTest {

    /**
     * On a first launch init_app is not yet set, so StartActivity saves the splash image for the
     * next launch and starts GuideActivity, passing the guide image URLs in key_common.
     */
    @Test
    public void splashFetchesItsImageForTheNextLaunchAndOpensTheGuideFirst() throws Exception {
        open(StartActivity.class);
        File splash = new File(Config.IMAGE_OPEN_LOG_SAVE_PATH_FILE);
        // A length above zero means the image file was written with some content; a missing or
        // empty file keeps the wait going.
        await("the splash image", () -> splash.length() > 0);
        String[] pages = started(GuideActivity.class).getStringArrayExtra("key_common");
        assertEquals(3, pages.length);
        assertTrue(pages[0].endsWith("/fm/files/img/guide1.png"));

        // Before init_app is set, a second launch must not reach HomeActivity.
        unreachable(() -> {
            open(StartActivity.class);
            return started(HomeActivity.class);
        });

        // Setting init_app directly skips the guide, so this launch has to show the image saved by
        // the first run and go to Home.
        SharedPreManager.getInstance().putBoolean("init_app", true);
        StartActivity again = open(StartActivity.class);
        assertTrue("the saved image is the background", again.findViewById(R.id.bg_big).getBackground() instanceof BitmapDrawable);
        started(HomeActivity.class);
    }

    /**
     * The two URLs point at the local server's port so the guide can load real images.
     */
    @Test
    public void guideShowsAPagePerImageAndIsNotShownAgain() throws Exception {
        String[] images = {"http://127.0.0.1:" + server().port() + "/fm/files/img/guide1.png", "http://127.0.0.1:" + server().port() + "/fm/files/img/guide2.png"};
        GuideActivity guide = open(GuideActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("key_common", images));
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(2, pages.getAdapter().getCount());
        // The guide builds one page and one indicator dot per URL, so two images give two of each.
        assertEquals(2, ((LinearLayout) guide.findViewById(R.id.ll_layout_points)).getChildCount());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.btn_use).getVisibility());
        // Index 1 is the last of the two pages, and the use button shows only there.
        pages.setCurrentItem(1);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_use).getVisibility());
        tap(guide, R.id.btn_use);
        started(HomeActivity.class);

        // Nothing here sets init_app by hand, so reaching Home straight away shows that finishing
        // the guide recorded it.
        open(StartActivity.class);
        started(HomeActivity.class);
    }

    @Test
    public void homeSwitchesItsFourTabsByBarAndBySwipe() throws Exception {
        HomeActivity home = open(HomeActivity.class);
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.ll_top_layout);
        assertEquals(4, bar.getChildCount());
        assertEquals("我的", ((TextView) bar.getChildAt(3).findViewById(R.id.tv_action_bar_item)).getText().toString());
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home);
        // Tapping bar item 2 must move the pager to page 2.
        bar.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Emptying the kinds cache before the swipe lets the later wait prove that showing tab 1
        // fetched the kinds again, rather than reusing the old list.
        TypeCash.getCash().list().clear();
        pager.setCurrentItem(1);
        // Only the selected tab's view_line underline is visible.
        assertEquals(View.VISIBLE, bar.getChildAt(1).findViewById(R.id.view_line).getVisibility());
        assertEquals(View.INVISIBLE, bar.getChildAt(2).findViewById(R.id.view_line).getVisibility());
        await("the kinds tab to load again", () -> TypeCash.getCash().list().size() == 3);
        assertEquals("a device with no fix gives no position", "", UserCash.getCash().getLocation().getLongitude());
    }

    @Test
    public void adBannerReportsATapOpensTheAdAndCloses() throws Exception {
        HomeActivity home = open(HomeActivity.class);
        GridViewWithHeaderAndFooter grid = PlayJobsTest.kinds(home);
        settle(100);
        ViewPager banner = (ViewPager) home.findViewById(R.id.view_pager);
        assertEquals("only ads still on show", 2, banner.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.ll_points)).getChildCount());
        // The count for ad id 1 is read before the tap, so the wait expects exactly one more
        // report whatever earlier tests sent to the same server.
        int before = server().clicks(1);
        banner.getChildAt(0).performClick();
        // The started intent carries the tapped Ad as a serializable extra. The test reopens
        // AdShowActivity with that same extra to check the screen built from it.
        Ad ad = (Ad) started(AdShowActivity.class).getSerializableExtra("key_common");
        await("the click report", () -> server().clicks(1) == before + 1);

        AdShowActivity show = open(AdShowActivity.class, new Intent(home, AdShowActivity.class).putExtra("key_common", ad));
        assertEquals("新节目上线", text(show, R.id.tv_title_center));
        assertTrue(text(show, R.id.tv_content).contains("晚安电台"));
        tap(show, R.id.iv_image);
        // Tapping the image must start an ACTION_VIEW intent whose data is the ad's link.
        Intent link = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://example.org/ad/1", link.getDataString());

        tap(home, R.id.iv_close);
        // In GridViewWithHeaderAndFooter a header fills a whole row of cells (WidgetsTest: 2
        // columns, 1 header and 3 items count 5). A count of 3 here therefore means no banner row
        // is left.
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void aboutShowsTheVersionAndTheServersLinesAndKeepsThem() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        assertEquals("V1.0.0", text(about, R.id.tv_sersion));
        // The version comes from the app itself, but the two description lines come from the
        // server and appear only after the reply.
        await("the about lines", () -> text(about, R.id.tv_descrip1).equals("时光电台"));
        assertEquals("765432", text(about, R.id.tv_descript2));
        // The lines are also written to SharedPreManager under describe1 and describe2.
        assertEquals("时光电台", SharedPreManager.getInstance().getString("describe1", ""));
        assertEquals("765432", SharedPreManager.getInstance().getString("describe2", ""));
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // Opening Home alone triggers the version check; no other action is taken before the
        // dialog appears.
        open(HomeActivity.class);
        await("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // button1 is the dialog's confirm button, which starts the download.
        dialog.findViewById(R.id.button1).performClick();
        Intent[] install = new Intent[1];
        // getNextStartedActivity removes each intent it returns. Each poll therefore drains one
        // intent, keeps it only if it is ACTION_VIEW, and skips anything else. The one-element
        // array lets the lambda store its result.
        await("the installer", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
                install[0] = i;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals(new File(Config.APK_SAVE_PATH, "TimeFM.apk"), apk);
        // Matching the served file's length shows the whole APK was written to disk.
        assertEquals(new File("stubs/server/files/apk/TimeFM.apk").length(), apk.length());
    }

    @Test
    public void aSecondBackWithinHalfASecondQuits() throws Exception {
        HomeActivity home = open(HomeActivity.class);
        // The queue's private thread is taken by reflection before quitting, so the test can later
        // wait for it to end.
        Field queue = EventQueue.class.getDeclaredField("thread");
        queue.setAccessible(true);
        Thread checker = (Thread) queue.get(EventQueue.getInstance());
        // The first back returns true: the key is consumed and the app keeps running.
        assertTrue("the first back only asks", home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        SecurityManager before = System.getSecurityManager();
        // Any exitVM permission check is turned into an exception. The app's System.exit then
        // reaches this catch instead of ending the test JVM, and the message carries the exit
        // status, here 0.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
                if (perm.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit " + perm.getName());
                }
            }
        });
        try {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the app did not end");
        } catch (SecurityException expected) {
            assertEquals("exit exitVM.0", expected.getMessage());
        } finally {
            // The previous manager is restored even when the assertion fails, so later tests can
            // exit normally.
            System.setSecurityManager(before);
        }
        assertEquals(null, App.get());
        // Each getNextStoppedService call removes one entry, so these two lines also fix the
        // order: DownloadService is stopped before PlayService.
        assertEquals("com.brivetia.fm.service.DownloadService", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals("com.brivetia.fm.mp3.PlayService", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The join is bounded at 2000 ms so a thread that never ends fails the next assertion
        // instead of hanging the test.
        checker.join(2000);
        assertFalse("the event checker ends", checker.isAlive());
        EventEngine.getEngine().onResume(event -> { });
        assertEquals("a later start reaches the server", "http://127.0.0.1:" + server().port() + "/fm/router", URLManager.getInstance().getURL_ROOT());
    }
}
