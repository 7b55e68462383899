/*
 * Puts the library views in a bare Activity, without any app screen, and drives them through their
 * public calls and synthetic touches. host gives a view fixed 720 by 1000 bounds, and drag turns a
 * vertical swipe into a DOWN, MOVE and UP sequence. Each test records listener calls in a list and
 * compares that list at the end, so both the order and the count of callbacks are checked.
 */
package com.brivetia.fms;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brivetia.fm.niftydialog.NiftyDialogBuilder;
import com.brivetia.fm.togglebutton.ToggleButton;
import com.brivetia.fm.view.GridViewWithHeaderAndFooter;
import com.brivetia.pulltorefresh.lib2.PullToRefreshBase;
import com.brivetia.pulltorefresh.lib2.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

/** The library views the screens are built from. */
public class WidgetsTest extends AppTest {

    /**
     * Builds its own set-up Activity, then calls measure and layout directly with exact 720 by
     * 1000 specs. The view has real bounds as soon as this returns, which touch handling and
     * position lookups need.
     */
    static Activity host(View content) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setContentView(content, new FrameLayout.LayoutParams(720, 1000));
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 720, 1000);
        return a;
    }

    /**
     * Sends ten MOVE events 10 ms apart, each a tenth of the way, then UP at 120 ms, always at x
     * 100. For example, 100 to 500 steps 40 px at a time: 140, 180, up to 500.
     */
    static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullingAtEitherEndCallsTheListener() {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        PullToRefreshListView ptr = new PullToRefreshListView(a, Robolectric.buildAttributeSet().build());
        List<String> calls = new ArrayList<>();
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });
        ptr.getRefreshableView().setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        host(ptr);
        assertEquals("the list holds the pull header row", 1, ptr.getRefreshableView().getHeaderViewsCount());
        // A 5 px drag stays below the pull threshold.
        drag(ptr, 100, 105);
        assertEquals("a small move is no pull", 0, calls.size());
        drag(ptr, 100, 500);
        // The second full pull comes while the first refresh is still running, so it must not call
        // the listener again.
        drag(ptr, 100, 500);
        assertEquals("no second refresh until the first completes", List.of("down"), calls);
        ptr.onRefreshComplete();
        // With only two rows the list fits inside 1000 px, so it is at its top and its bottom at
        // once. After onRefreshComplete, an upward drag from 900 to 400 therefore triggers the
        // pull-up call.
        drag(ptr, 900, 400);
        assertEquals(List.of("down", "up"), calls);
    }

    @Test
    public void headerGridReportsPositionsInItsAdapter() {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        GridViewWithHeaderAndFooter grid = new GridViewWithHeaderAndFooter(a, Robolectric.buildAttributeSet().build());
        grid.setNumColumns(2);
        View header = new View(a);
        grid.addHeaderView(header);
        grid.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new String[]{"k0", "k1", "k2"}));
        List<Integer> clicked = new ArrayList<>();
        grid.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        host(grid);
        // With 2 columns, the header fills one row of 2 cells, and the 3 items follow: 2 + 3 = 5.
        assertEquals(5, grid.getAdapter().getCount());
        // Position 0 is a header cell and reaches no listener. Positions 2 and 4 are reported as 0
        // and 2, because the 2 header cells are subtracted. Once the header is removed, position 1
        // is reported as 1.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 0);
        grid.performItemClick(null, 4, 0);
        grid.removeHeaderView(header);
        grid.performItemClick(null, 1, 0);
        assertEquals("the header's cells are not items", List.of(0, 2, 1), clicked);
    }

    @Test
    public void toggleTellsItsListenerOfEveryChange() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ToggleButton toggle = new ToggleButton(a, Robolectric.buildAttributeSet().build());
        List<Boolean> states = new ArrayList<>();
        toggle.setOnToggleChanged(states::add);
        // toggleOn and toggleOff report like clicks do. Each of the four calls flips the state, so
        // the listener sees on, off, on, off.
        toggle.toggleOn();
        toggle.toggleOff();
        toggle.performClick();
        toggle.performClick();
        assertEquals(List.of(true, false, true, false), states);
    }

    @Test
    public void dialogButtonsRunTheirActionsOnOneDialogPerActivity() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(a);
        // getInstance hands back the same builder for the same Activity, and a different one for
        // another Activity (checked at the end).
        assertSame(dialog, NiftyDialogBuilder.getInstance(a));
        List<String> pressed = new ArrayList<>();
        dialog.withTitle("提示").withMessage("确定?").withButton1Text("确定").withButton2Text("取消")
                .setButton1Click(v -> pressed.add("1")).setButton2Click(v -> pressed.add("2")).show();
        // The message view is hidden by hand here to check that a later withMessage shows it
        // again.
        dialog.findViewById(R.id.message).setVisibility(View.GONE);
        ((Button) dialog.findViewById(R.id.button1)).performClick();
        ((Button) dialog.findViewById(R.id.button2)).performClick();
        assertEquals(List.of("1", "2"), pressed);
        dialog.dismiss();
        // After dismiss, button1 reads GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.button1).getVisibility());
        dialog.withMessage("again");
        assertEquals("a new message shows even after a caller hid it", View.VISIBLE, dialog.findViewById(R.id.message).getVisibility());
        assertNotSame(dialog, NiftyDialogBuilder.getInstance(Robolectric.buildActivity(Activity.class).setup().get()));
    }
}
