/*
 * Drives the app's screens end to end on the Robolectric runtime: the recommended list, the kinds
 * grid, a kind's list, the player bar, the play screen, the play queue and the offline cache.
 * Helpers find a screen's list, wait until it fills, tap covers or rows, and wait until
 * MusicHelper plays the expected track. Each test chains these helpers, so a kind's list is always
 * reached from the home screen's kinds grid. Player state lives in MusicCash, MusicHelper,
 * CashCash and CollectionCash, which the tests read to check what the screens did.
 */
package com.brivetia.fms;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivetia.fm.adapter.BaseListAdapter;
import com.brivetia.fm.adapter.SelectionListViewAdapter;
import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.CashCash;
import com.brivetia.fm.cash.CollectionCash;
import com.brivetia.fm.cash.TypeCash;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.MusicOprationManager;
import com.brivetia.fm.model.DbCashMusic;
import com.brivetia.fm.model.DbCollectionMusic;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.model.Type;
import com.brivetia.fm.mp3.MusicCash;
import com.brivetia.fm.mp3.MusicHelper;
import com.brivetia.fm.view.GridViewWithHeaderAndFooter;
import com.brivetia.fm.view.MusicFloatBottom;
import com.brivetia.fm.view.PinnedSectionListView;
import com.brivetia.pulltorefresh.lib.PullToRefreshGridView;
import com.brivetia.pulltorefresh.lib.PullToRefreshListView;
import com.selvobex.db.sqlite.lib.DBEngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recommended music, kinds, a kind's list, the play controls, the play screen, the queue and the offline cache. */
public class PlayJobsTest extends AppTest {

    static SelectionListViewAdapter recommend(HomeActivity home) throws Exception {
        // The pull-to-refresh wrapper holds the real list, whose adapter is only usable once the
        // page has rows, hence the wait for a non-null adapter with a positive count.
        PinnedSectionListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_List_view)).getRefreshableView();
        await("the recommended list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return (SelectionListViewAdapter) list.getAdapter();
    }

    static List<Music> tracks(SelectionListViewAdapter adapter) {
        List<Music> musics = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item wraps its content in the field t; only the Music items are
            // collected, so the day headers are skipped.
            Object t = ((SelectionListViewAdapter.SelectionLisViewItem<?>) adapter.getItem(i)).t;
            if (t instanceof Music) {
                musics.add((Music) t);
            }
        }
        return musics;
    }

    /** Taps the cover of the n-th track, as a finger does. */
    static Music tapTrack(SelectionListViewAdapter adapter, int n) {
        // seen counts Music items only, so n indexes tracks and ignores the headers between them.
        int seen = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object t = ((SelectionListViewAdapter.SelectionLisViewItem<?>) adapter.getItem(i)).t;
            if (t instanceof Music && ++seen == n) {
                // A fresh view is built for that item, and its cover gets a down and an up at the
                // same point 50 ms apart.
                View cover = adapter.getView(i, null, null).findViewById(R.id.iv_image);
                long now = SystemClock.uptimeMillis();
                cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
                cover.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
                return (Music) t;
            }
        }
        throw new AssertionError("no track " + n);
    }

    static void playing(Music m) throws Exception {
        // Both must hold at once: the player is running and the queue's current track has m's id.
        await(m.getName() + " to play", () -> MusicHelper.getHelper().isPlaying() && MusicCash.getCash().getCurrentIndexMusic().getId() == m.getId());
    }

    /** Taps a row of a kind's list and waits for its track to play. */
    static Music playRow(ListView rows, int position) throws Exception {
        Music m = row(rows, position);
        // Even with a null view, performItemClick runs the list's item click listener for the
        // position.
        rows.performItemClick(null, position, 0);
        playing(m);
        return m;
    }

    static void mobileNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(App.CONNECTIVITY_SERVICE);
        // Makes the active network a connected mobile one, on which the play screen asks before
        // moving to another track.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void pull(View ptr, boolean down) {
        // A pull down drags from y 100 to 600, a pull up from 900 to 100.
        WidgetsTest.drag(ptr, down ? 100 : 900, down ? 600 : 100);
    }

    @Test
    public void recommendedMusicIsShownByDayAndATappedTrackPlaysOnThePlayScreen() throws Exception {
        HomeActivity home = open(HomeActivity.class);
        SelectionListViewAdapter adapter = recommend(home);
        List<Music> shown = tracks(adapter);
        assertEquals(10, shown.size());
        Set<String> days = new HashSet<>();
        for (Music m : shown) {
            days.add(com.brivetia.fm.tools.TimeTool.formatYear_Month_Day(Long.parseLong(m.getCreateTime())));
        }
        // The rows beyond the ten tracks are day headers, one for each distinct day among their
        // create times.
        assertEquals("a section per day", days.size(), adapter.getCount() - shown.size());
        // Row 0 is a header, and its view type is a pinned one.
        assertTrue(adapter.isItemViewTypePinned(adapter.getItemViewType(0)));
        // The first page is also written to the Music table, all ten tracks.
        assertEquals("stored for later", 10, DBEngine.getInstace().dao().queryAll(Music.class).size());

        // Tapping the fourth track's cover starts PlayActivity, plays that track and puts its name
        // on the home screen's bar.
        Music tapped = tapTrack(adapter, 3);
        started(PlayActivity.class);
        playing(tapped);
        await("the bar to show it", () -> text(home, R.id.tv_music_name).equals(tapped.getName()));
    }

    @Test
    public void pullingUpLoadsTheNextPageAndPullingDownLoadsTheFirstAgain() throws Exception {
        HomeActivity home = open(HomeActivity.class);
        SelectionListViewAdapter adapter = recommend(home);
        View ptr = home.findViewById(R.id.pull_refresh_List_view);
        ListView list = ((PullToRefreshListView) ptr).getRefreshableView();
        // The list is moved to its last row before the pull up, and to its first row before the
        // pull down.
        list.setSelection(adapter.getCount() - 1);
        settle(100);
        pull(ptr, false);
        // Page 2 brings one more track, making eleven.
        await("page 2", () -> tracks(adapter).size() == 11);
        list.setSelection(0);
        settle(100);
        pull(ptr, true);
        settle(1500);
        // Reloading page 1 leaves eleven, so tracks already shown are not added a second time.
        assertEquals("page 1 again adds nothing twice", 11, tracks(adapter).size());
    }

    @Test
    public void withTheServerUnreachableTheMusicStoredBeforeIsShown() throws Exception {
        // Four tracks are parsed and stored before the home screen opens.
        for (Music m : JsonClient.client().parserRecommend(rpc("main.recommend", "page", "1", "pageSize", "4").get("data").toString())) {
            DBEngine.getInstace().dao().add(m);
        }
        // With the server unreachable, the home list fills from the stored rows and shows exactly
        // those four.
        unreachable(() -> {
            HomeActivity home = open(HomeActivity.class);
            assertEquals(4, tracks(recommend(home)).size());
            return null;
        });
    }

    @Test
    public void kindsAreShownStoredAndOpenTheirList() throws Exception {
        HomeActivity home = open(HomeActivity.class);
        GridViewWithHeaderAndFooter grid = kinds(home);
        // The three kinds are stored in the Type table as well as shown.
        assertEquals(3, DBEngine.getInstace().dao().queryAll(Type.class).size());
        // Grid positions 0 and 1 are the banner rows, so position 3 is the second kind, index 1 in
        // TypeCash's list.
        grid.performItemClick(null, 2 + 1, 0);
        // The kind travels as a Serializable extra under key_common.
        Type kind = (Type) started(KindListActivity.class).getSerializableExtra("key_common");
        assertEquals(TypeCash.getCash().list().get(1).getId(), kind.getId());
        assertEquals("音乐", kind.getName());
    }

    /** The kinds tab's grid once the two banner rows and the three kinds are in it. */
    static GridViewWithHeaderAndFooter kinds(HomeActivity home) throws Exception {
        GridViewWithHeaderAndFooter grid = ((PullToRefreshGridView) home.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        // A count of 2 + 3 means both banner rows and all three kinds are in the grid.
        await("the kinds", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2 + 3);
        return grid;
    }

    /** Opens the n-th kind's list from the kinds tab. */
    static KindListActivity kindList(int n) throws Exception {
        HomeActivity home = open(HomeActivity.class);
        GridViewWithHeaderAndFooter grid = kinds(home);
        // Adding 2 skips the banner rows, so n counts kinds from 0.
        grid.performItemClick(null, 2 + n, 0);
        // The activity is opened with the intent the grid click started.
        KindListActivity list = open(KindListActivity.class, started(KindListActivity.class));
        ListView rows = rows(list);
        await("the kind's list", () -> rows.getAdapter().getCount() > 1);
        return list;
    }

    static ListView rows(KindListActivity list) {
        return ((com.brivetia.pulltorefresh.lib2.PullToRefreshListView) list.findViewById(R.id.pull_refresh_List_view)).getRefreshableView();
    }

    @SuppressWarnings("unchecked")
    static Music row(ListView rows, int position) {
        return ((BaseListAdapter.ListAdapterItem<Music>) rows.getAdapter().getItem(position)).music;
    }

    @Test
    public void aKindsListPagesAndPlaysFromItself() throws Exception {
        KindListActivity list = kindList(0);
        ListView rows = rows(list);
        assertEquals("情感", text(list, R.id.tv_title_center));
        // One leading row plus the kind's five tracks.
        assertEquals(1 + 5, rows.getAdapter().getCount());
        View ptr = list.findViewById(R.id.pull_refresh_List_view);
        rows.setSelection(rows.getCount() - 1);
        settle(100);
        pull(ptr, false);
        settle(1500);
        pull(ptr, true);
        settle(1500);
        // Neither pull changes the count: this kind has no page 2, and reloading page 1 adds no
        // duplicates.
        assertEquals("no page 2, and page 1 once", 1 + 5, rows.getAdapter().getCount());

        // Playing a row caches its track, makes the queue the kind's five tracks and tags the
        // queue TYPE_fenlei.
        Music second = playRow(rows, 2);
        await("the played track in the cache", () -> CashCash.getCash().getCashMusics().contains(second));
        assertEquals(MusicCash.TYPE_fenlei, MusicCash.getCash().getCurrentType());
        assertEquals(5, MusicCash.getCash().getCurrentList().size());
    }

    @Test
    public void theBarAndThePlayScreenDriveThePlayerAndAskFirstOnAMobileNetwork() throws Exception {
        KindListActivity list = kindList(0);
        // Row 2 is read before row 1 plays, so second is the track after first in the queue.
        Music second = row(rows(list), 2), first = playRow(rows(list), 1);

        // ll_start toggles: the first tap pauses and the second resumes the same track.
        tap(list, R.id.ll_start);
        await("the pause", () -> !MusicHelper.getHelper().isPlaying());
        tap(list, R.id.ll_start);
        playing(first);
        // btn_next on the bar moves to row 2's track, and tv_last on the play screen moves back to
        // row 1's.
        tap(list, R.id.btn_next);
        playing(second);
        PlayActivity play = open(PlayActivity.class);
        tap(play, R.id.tv_last);
        playing(first);

        mobileNetwork();
        // On the mobile network, tv_next opens a confirmation dialog instead of moving.
        tap(play, R.id.tv_next);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.message)).getText().toString().startsWith("使用运营商网络"));
        settle(300);
        // The current track stays put while the dialog is unanswered.
        assertEquals("nothing moves before the answer", first.getId(), MusicCash.getCash().getCurrentIndexMusic().getId());
        // Confirming with button1 plays the next track and sets Config.setting.wifi_play to true.
        ask.findViewById(R.id.button1).performClick();
        playing(second);
        assertTrue(Config.setting.wifi_play);
    }

    @Test
    public void thePlayScreenShowsTheTrackFollowsThePlayerAndItsButtonsAct() throws Exception {
        KindListActivity list = kindList(1);
        Music first = playRow(rows(list), 1);
        tap(list, R.id.rl);
        Intent fromBar = started(PlayActivity.class);
        // Opening the play screen from the bar passes five view ids under transition:ids.
        assertEquals(5, fromBar.getIntArrayExtra("transition:ids").length);
        PlayActivity play = open(PlayActivity.class, fromBar);
        View name = play.findViewById(R.id.tv_name);
        // The name view animates from the bar's place, and the wait holds until its translation is
        // 0 and its scale is 1.
        await("the bar's name to move into place", () -> name.getTranslationY() == 0 && name.getScaleX() == 1);
        assertEquals(first.getName(), text(play, R.id.tv_name));
        assertEquals(first.getAuthor(), text(play, R.id.tv_person));
        // tv_type shows the kind the list came from, the same name as the grid's second kind.
        assertEquals("音乐", text(play, R.id.tv_type));
        SeekBar seek = (SeekBar) play.findViewById(R.id.seek_bar);
        // Progress above 1 shows that the seek bar follows playback.
        await("the seek bar to move", () -> seek.getProgress() > 1);

        tap(play, R.id.ll_list_play);
        started(PlayListActivity.class);
        tap(play, R.id.ll_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.brivetia.fm.view.dialog.ShareDialog);
        // MusicFloatBottom keeps the current cover. After moving to the next track, the bitmap
        // taken here must not be recycled while it is still on show.
        await("the cover", () -> MusicFloatBottom.getInstance().getCurrentBitmap() != null);
        Bitmap cover = MusicFloatBottom.getInstance().getCurrentBitmap();
        tap(play, R.id.tv_next);
        await("the next track's name", () -> !text(play, R.id.tv_name).equals(first.getName()));
        assertFalse("the cover still on show is not recycled", cover.isRecycled());
        // ll_close finishes the play screen.
        tap(play, R.id.ll_close);
        await("the way back and the close", play::isFinishing);
    }

    @Test
    public void theQueueMarksThePlayingRowPlaysATappedOneAndFollowsTheCollection() throws Exception {
        KindListActivity list = kindList(0);
        Music third = row(rows(list), 3);
        playRow(rows(list), 1);
        PlayListActivity queue = open(PlayListActivity.class);
        ListView rows = (ListView) queue.findViewById(R.id.list_view);
        // The queue lists the kind's five tracks, and its title names the kind.
        await("the queue", () -> rows.getAdapter().getCount() == 5);
        assertEquals("分类 - 情感", text(queue, R.id.tv_title_center));
        TextView playingName = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_line1);
        // Row 0 is the playing track, drawn in the selected title color.
        assertEquals(queue.getResources().getColor(R.color.color_HomeActivity_title_select), playingName.getCurrentTextColor());
        // Queue position 2 is the third track, the one shown at row 3 of the kind's list.
        rows.performItemClick(null, 2, 0);
        playing(third);
        await("the row to show it plays", () -> ((BaseListAdapter.ListAdapterItem<?>) rows.getAdapter().getItem(2)).isPlay);
        // Tapping the playing row a second time pauses it.
        rows.performItemClick(null, 2, 0);
        await("the pause", () -> !MusicHelper.getHelper().isPlaying());

        // btn_collection toggles the current track's place in the collection; here it adds the
        // track, and in the collection queue below it removes it.
        tap(queue, R.id.btn_collection);
        settle(300);
        HomeActivity home = open(HomeActivity.class);
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.vp_home)).setCurrentItem(2);
        settle(100);
        ListView collection = (ListView) home.findViewById(R.id.list_view);
        await("the collection tab", () -> collection.getAdapter() != null && collection.getAdapter().getCount() == CollectionCash.getCash().list().size());
        // Playing from the collection switches the queue type to TYPE_shoucang.
        collection.performItemClick(null, 0, 0);
        await("the collection queue", () -> MusicCash.getCash().getCurrentType() == MusicCash.TYPE_shoucang);
        PlayListActivity collected = open(PlayListActivity.class);
        ListView collectedRows = (ListView) collected.findViewById(R.id.list_view);
        int count = MusicCash.getCash().getCurrentList().size();
        await("the collection queue's rows", () -> collectedRows.getAdapter().getCount() == count);
        tap(collected, R.id.btn_collection);
        // Removing the current track from the collection drops its row from the open collection
        // queue.
        await("the uncollected row to go", () -> collectedRows.getAdapter().getCount() == count - 1);
    }

    @Test
    public void tracksAreCachedOnWifiPlayedFromTheCacheAndDroppedAfterADay() throws Exception {
        HomeActivity home = open(HomeActivity.class);
        SelectionListViewAdapter adapter = recommend(home);
        // All ten recommended tracks are downloaded into the cache. Each entry's full path is its
        // file name under Config.MP3_CASH, and each file is not empty.
        await("the Wi-Fi cache", () -> CashCash.getCash().getCashMusics().size() == 10);
        for (DbCashMusic cached : CashCash.getCash().getCashMusics()) {
            assertEquals(new File(Config.MP3_CASH, cached.getFileName()).getPath(), cached.getFullPath());
            assertTrue(new File(cached.getFullPath()).length() > 0);
        }
        Music tapped = tapTrack(adapter, 0);
        playing(tapped);
        // A cached track plays from its local file rather than from its URL.
        assertTrue("played from the cache", MusicCash.getCash().getCurrentPlayMusicUrl().startsWith(Config.MP3_CASH));

        // An extra entry dated 25 hours back, with its own id and an empty file, is stored.
        // Reloading the cache must delete that file and keep only the ten current entries.
        DbCashMusic old = new DbCashMusic(tapped);
        old.setId(999);
        old.setTime("" + (System.currentTimeMillis() - 25L * 3600 * 1000));
        old.setFullPath(Config.MP3_CASH + "old.mp3");
        new FileOutputStream(old.getFullPath()).close();
        DBEngine.getInstace().dao().add(old);
        CashCash.getCash().load();
        await("the old entry to go", () -> !new File(old.getFullPath()).exists());
        assertFalse(CashCash.getCash().getCashMusics().contains(old));
        assertEquals(10, CashCash.getCash().getCashMusics().size());
    }
}
