/*
 * Tests collecting, the collection tab, downloads, my downloads, sharing and clearing. Each test
 * drives the app through its screens and checks the caches, the database, the files and the
 * backend's own record. Most tests begin with playing, which plays a track and opens the play
 * screen; the current track in MusicCash is then the subject. The backend is asked directly
 * through rpc with this device's IMEI and an empty number, so its answers are per device.
 */
package com.brivetia.fms;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivetia.fm.adapter.BaseListAdapter;
import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.CashCash;
import com.brivetia.fm.cash.CollectionCash;
import com.brivetia.fm.cash.DownloadCash;
import com.brivetia.fm.manager.ActivityManager;
import com.brivetia.fm.manager.MusicOprationManager;
import com.brivetia.fm.model.DbCollectionMusic;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.mp3.MusicCash;
import com.brivetia.fm.mp3.MusicHelper;
import com.brivetia.fm.service.DownloadService;
import com.brivetia.fm.view.dialog.ShareDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvobex.db.sqlite.lib.DBEngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Collecting, the collection tab, downloading, my downloads, sharing and clearing. */
public class CollectJobsTest extends AppTest {

    /** Whether the backend lists this track in this device's collection. */
    static boolean collectedOnServer(int id) throws Exception {
        // Only the first page of up to 100 entries is checked, so a track beyond it counts as not
        // collected.
        for (JsonElement e : rpc("user.myLove", "number", "", "imei", Config.getImei(), "page", "1", "pageSize", "100").getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("musicId").getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    /** The backend's counter of this track, as its kind list reports it. */
    static int counter(int kind, int id, String name) throws Exception {
        // Only the first ten tracks of the kind are searched; a track outside them fails with an
        // AssertionError instead of returning a count.
        for (JsonElement e : rpc("main.musicByType", "id", "" + kind, "page", "1", "pageSize", "10").getAsJsonArray("data")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("id").getAsInt() == id) {
                return m.get(name).getAsInt();
            }
        }
        throw new AssertionError("no track " + id);
    }

    /** Plays the first track of the first kind and opens the play screen. */
    static PlayActivity playing() throws Exception {
        // Uses the PlayJobsTest helpers: the list of kind 0, and the row at position 1 of it.
        PlayJobsTest.playRow(PlayJobsTest.rows(PlayJobsTest.kindList(0)), 1);
        return open(PlayActivity.class);
    }

    static void menu(ListView list, int position, int slot) {
        // With a null convertView the adapter builds a fresh row view bound to that position, and
        // clicking its slot runs the same handler as the row shown in the list.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(slot).performClick();
    }

    @Test
    public void collectingStoresReportsAndShowsItAndUncollectingUndoesIt() throws Exception {
        PlayActivity play = playing();
        Music m = MusicCash.getCash().getCurrentIndexMusic();
        tap(play, R.id.tv_collection);
        // The local cache and the database change at once on the tap, while the report to the
        // server comes later, hence the await below.
        assertTrue(CollectionCash.getCash().isCollection(m.getId()));
        assertTrue(DBEngine.getInstace().dao().<DbCollectionMusic>queryAll(DbCollectionMusic.class).contains(m));
        assertEquals(R.drawable.bofang_like_icon, shadowOf(play.findViewById(R.id.tv_collection).getBackground()).getCreatedFromResId());
        await("the server's collection", () -> collectedOnServer(m.getId()));

        tap(play, R.id.tv_collection);
        assertFalse(CollectionCash.getCash().isCollection(m.getId()));
        assertTrue(DBEngine.getInstace().dao().queryAll(DbCollectionMusic.class).isEmpty());
        await("the server to drop it", () -> !collectedOnServer(m.getId()));

        // Marks track 103 on the backend for this device so that load can be shown to pick up a
        // collection the app did not make; the cancel below removes it, because the backend
        // outlives the test.
        rpc("main.musicUpload", "id", "103", "usdMethod", "4", "imei", Config.getImei(), "number", "");
        CollectionCash.getCash().load();
        await("the server's collection at start", () -> CollectionCash.getCash().isCollection(103));
        rpc("user.myLoveCancel", "id", "103", "imei", Config.getImei(), "number", "");
    }

    @Test
    public void theCollectionTabListsCountsPlaysAndOffersItsMenu() throws Exception {
        PlayActivity play = playing();
        Music m = MusicCash.getCash().getCurrentIndexMusic();
        tap(play, R.id.tv_collection);
        HomeActivity home = open(HomeActivity.class);
        ((ViewPager) home.findViewById(R.id.vp_home)).setCurrentItem(2);
        // Gives the pager time to build the collection page before its list is read.
        settle(200);
        ListView list = (ListView) home.findViewById(R.id.list_view);
        int count = CollectionCash.getCash().get().size();
        await("the collection", () -> list.getAdapter().getCount() == count);
        assertEquals("收藏 " + count, text(home, R.id.tv_song_num));
        int position = CollectionCash.getCash().get().indexOf(m);

        // The first click on the playing track's row pauses it, and the second plays it again, now
        // with the collection as the current type.
        list.performItemClick(null, position, 0);
        await("the playing track to pause", () -> !MusicHelper.getHelper().isPlaying());
        list.performItemClick(null, position, 0);
        await("playing from the collection", () -> MusicCash.getCash().getCurrentType() == MusicCash.TYPE_shoucang && MusicHelper.getHelper().isPlaying());
        // rl2 opens the share dialog, rl3 downloads, and rl1 removes the row, so the count drops
        // by one.
        menu(list, position, R.id.rl2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        menu(list, position, R.id.rl3);
        await("the download", () -> DownloadCash.getCash().hasDownload(m.getId()));
        menu(list, position, R.id.rl1);
        await("the row to go", () -> list.getAdapter().getCount() == count - 1);
        assertEquals("收藏 " + (count - 1), text(home, R.id.tv_song_num));
    }

    @Test
    public void downloadingWritesTheFileOnceStoresAndReportsIt() throws Exception {
        PlayActivity play = playing();
        Music m = MusicCash.getCash().getCurrentIndexMusic();
        // The backend's download counter is read before the tap; one download should raise it by
        // exactly one.
        int before = counter(1, m.getId(), "download");
        tap(play, R.id.tv_download);
        await("the download", () -> DownloadCash.getCash().hasDownload(m.getId()));
        File file = new File(Config.MP3_SAVE_PATH, m.getName() + ".mp3");
        assertTrue(file.length() > 0);
        assertEquals(1, DBEngine.getInstace().dao().queryAll(com.brivetia.fm.model.DbDownLoadMusic.class).size());
        await("the report", () -> counter(1, m.getId(), "download") == before + 1);

        // A second tap must only toast; an unchanged modification time shows the file was not
        // written again.
        long written = file.lastModified();
        tap(play, R.id.tv_download);
        toast("已下载过了哦！");
        assertEquals(written, file.lastModified());

        // With every activity gone, a download must be handed to DownloadService, which shows as
        // the next started service.
        ActivityManager.getInstance().destory();
        MusicOprationManager.download(m);
        assertEquals("with no screen open", DownloadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(App.CONNECTIVITY_SERVICE);
        // With no active network, tapping download must only show the no-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(play, R.id.tv_download);
        toast("哎呀，你的网络不给力哦！");
    }

    @Test
    public void myDownloadsListPlayCollectShareAndDeleteButNotWhilePlaying() throws Exception {
        PlayActivity play = playing();
        Music m = MusicCash.getCash().getCurrentIndexMusic();
        tap(play, R.id.tv_download);
        await("the download", () -> DownloadCash.getCash().hasDownload(m.getId()));
        MyDownloadActivity downloads = open(MyDownloadActivity.class);
        ListView list = (ListView) downloads.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("下载 1", text(downloads, R.id.tv_song_num));

        list.performItemClick(null, 0, 0);
        await("the playing track to pause", () -> !MusicHelper.getHelper().isPlaying());
        list.performItemClick(null, 0, 0);
        await("playing from the downloads", () -> MusicCash.getCash().getCurrentType() == MusicCash.TYPE_download && MusicHelper.getHelper().isPlaying());
        // Playing from the downloads must use a path to a file on the device.
        assertTrue("played from the device", new File(MusicCash.getCash().getCurrentPlayMusicUrl()).isFile());
        menu(list, 0, R.id.rl3);
        // Deleting the playing track is refused with a toast.
        toast("无法删除正在播放的歌曲~");
        menu(list, 0, R.id.rl1);
        assertTrue(CollectionCash.getCash().isCollection(m.getId()));
        menu(list, 0, R.id.rl2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        // The row must mark the track as playing before the click pauses it, after which delete is
        // allowed.
        await("the row to show it plays", () -> ((BaseListAdapter.ListAdapterItem<?>) list.getAdapter().getItem(0)).isPlay);
        list.performItemClick(null, 0, 0);
        await("the pause", () -> !MusicHelper.getHelper().isPlaying());
        File file = new File(Config.MP3_SAVE_PATH, m.getName() + ".mp3");
        menu(list, 0, R.id.rl3);
        // Equal counts right after delete show the adapter told the list of the change at once,
        // before the row is actually gone.
        assertEquals("the list is told of the deleted row at once", list.getAdapter().getCount(), list.getCount());
        await("the row to go", () -> list.getAdapter().getCount() == 0);
        assertFalse(file.exists());
        assertTrue(DBEngine.getInstace().dao().queryAll(com.brivetia.fm.model.DbDownLoadMusic.class).isEmpty());
    }

    @Test
    public void eachShareTargetSharesTheTrackAndTheSuccessClosesTheDialog() throws Exception {
        PlayActivity play = playing();
        // The names follow the order of the dialog's targets, so index i taps the i-th target and
        // expects its success toast.
        String[] names = {"QQ", "QZONE", "WEIXIN", "WEIXIN_CIRCLE"};
        for (int i = 0; i < names.length; i++) {
            tap(play, R.id.ll_share);
            Dialog share = ShadowDialog.getLatestDialog();
            // The targets are the children of the first child of the first view inside the
            // dialog's content.
            ViewGroup row = (ViewGroup) ((ViewGroup) share.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
            ((ViewGroup) row.getChildAt(0)).getChildAt(i).performClick();
            toast(names[i] + "分享成功~");
            assertFalse(share.isShowing());
        }
    }

    @Test
    public void clearingShowsTheSizeAsksAndDeletesDownloadsAndCache() throws Exception {
        PlayActivity play = playing();
        tap(play, R.id.tv_download);
        Music m = MusicCash.getCash().getCurrentIndexMusic();
        await("the download and the cache", () -> DownloadCash.getCash().hasDownload(m.getId()) && !CashCash.getCash().getCashMusics().isEmpty());
        OtherSettingActivity settings = open(OtherSettingActivity.class);
        // The size is shown as 0.00MB when empty before clearing, but as 0MB after it, so each
        // check matches its own text.
        assertFalse(text(settings, R.id.tv_cash).equals("0.00MB"));
        tap(settings, R.id.rl_clear_cash);
        // button1 confirms the clear in the dialog that the tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals("0MB", text(settings, R.id.tv_cash));
        assertEquals(0, new File(Config.MP3_SAVE_PATH).listFiles().length);
        assertEquals(0, new File(Config.MP3_CASH).listFiles().length);
        assertTrue(DownloadCash.getCash().list().isEmpty() && CashCash.getCash().list().isEmpty());
    }
}
